/*
 * Builds the two records that begin a newly created day file: a header with the format version and
 * creation time, and the device metadata.
 */
package net.ixleria.mobilelibrary.behaviorcollect;

public class Util
{

	public static UseageMsgBase getFileHeader(int ver, long date)
	{
		FileHeaderMsg fileHeader = new FileHeaderMsg();
		fileHeader.setVer(ver);
		fileHeader.setDate(date);
		return fileHeader;
	}
	
	public static UseageMsgBase getDeviceMeta(String devId, String app_Ver, String user_id)
	{
		DeviceMetaMsg devMeta = new DeviceMetaMsg();
		devMeta.setDevId(devId);
		// The given version replaces DeviceMetaMsg's default, even when it is null.
		devMeta.setApp_Ver(app_Ver);
		devMeta.setUser_id(user_id);
		return devMeta;
	}
}
