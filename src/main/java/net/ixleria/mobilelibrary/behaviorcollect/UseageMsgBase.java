/*
 * Contract for a usage record: a numeric message id and serialized bytes.
 */
package net.ixleria.mobilelibrary.behaviorcollect;

public abstract class UseageMsgBase
{
	public abstract int getMsgId();
	public abstract byte[] toBytes();
}
