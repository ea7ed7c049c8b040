/*
 * Holds mobile cell identifiers as plain public int fields.
 */
package net.ixleria.lib.net.bean;

public class SCellObj {
    public int MCCMNC;
    public int MCC;
    public int MNC;
    public int LAC;
    public int CID;
}
