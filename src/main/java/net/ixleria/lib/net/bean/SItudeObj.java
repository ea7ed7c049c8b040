/*
 * Holds a latitude and a longitude, both kept as strings.
 */
package net.ixleria.lib.net.bean;

public class SItudeObj {
    public String latitude;
    public String longitude;
}
