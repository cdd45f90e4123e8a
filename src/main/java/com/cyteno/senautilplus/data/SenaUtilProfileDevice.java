package com.cyteno.senautilplus.data;

/**
 * A device registered under one profile email. caseSent is true once the device entry counts as
 * sent to the profile server.
 */
public class SenaUtilProfileDevice {

	public String deviceBDAddress;
	public String deviceName;
	public boolean caseSent;

}
