package com.cyteno.senautilplus.data;

import java.util.ArrayList;

/**
 * One profile email. caseSent is true once the profile server has confirmed the registration;
 * devices starts empty and is never null.
 */
public class SenaUtilProfileEmail {

	public String email;
	public boolean caseSent;
	public ArrayList<SenaUtilProfileDevice> devices;

	public SenaUtilProfileEmail() {
		email = null;
		caseSent = false;
		devices = new ArrayList<SenaUtilProfileDevice>();
	}

}
