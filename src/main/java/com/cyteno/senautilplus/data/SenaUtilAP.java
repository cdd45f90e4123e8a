package com.cyteno.senautilplus.data;

/**
 * One access point from the unit's scan reply (request 101). The handler fills one record per
 * "-" line and adds it to SenaUtilData.scannedAPs when the record's QUALITY line arrives.
 */
public class SenaUtilAP {

	public String bdAddress;
	public String ssid;
	public String protocol;
	public String frequency;
	public boolean encryption;
	public String bitrates;
	public String quality;

}
