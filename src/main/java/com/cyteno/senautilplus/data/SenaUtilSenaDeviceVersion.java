/*
 * Parses version strings such as "1.2", "1.2.3" or "1.2rc3", optionally prefixed with v or V, into
 * four int fields, and matches or orders two such versions. Parsing resets the fields first and
 * writes them only after every part parses, so malformed input leaves the zero state that isEmpty
 * reports. The static compare parses two strings and calls the instance compare with the secondary
 * part included, where RC sorts below a plain version, which sorts below a patch.
 */
package com.cyteno.senautilplus.data;

public class SenaUtilSenaDeviceVersion
{
	/**
	 * Returns the sign-bearing difference from the instance compare. If either string is null it
	 * returns 0, so null counts as equal to any version.
	 */
	public static int compare(String string1, String string2)
	{
		//---------------------------
		if(string1 == null || string2 == null)
		{
			//---------------------------
			return 0;
		}

		//---------------------------
		return new SenaUtilSenaDeviceVersion(string1).compare(new SenaUtilSenaDeviceVersion(string2), true);
	}

	/**
	 * Parsing this string gives the empty version, because the secondary text "0.0.0" fails
	 * Integer.parseInt.
	 */
	public static final String SUP_DEVICE_VERSION_INFO_STRING_NONE = "0.0.0.0.0";

	/**
	 * Kind of the number after minor: NONE for none, RC for an "rc" suffix, PATCH for a third
	 * dotted part. compare remaps RC to -1, giving the order RC < NONE < PATCH.
	 */
	public static final int SUP_DEVICE_VERSION_SECONDARY_TYPE_NONE = 0;
	public static final int SUP_DEVICE_VERSION_SECONDARY_TYPE_RC = 1;
	public static final int SUP_DEVICE_VERSION_SECONDARY_TYPE_PATCH = 2;

	public int versionMajor;
	public int versionMinor;
	public int versionSecondaryType;
    public int versionSecondary;

    public SenaUtilSenaDeviceVersion()
    {
	    initialize();
    }

    public SenaUtilSenaDeviceVersion(String string)
    {
	    initialize(string);
    }

	public void initialize()
	{
		//---------------------------
		versionMajor = 0;
		versionMinor = 0;
		versionSecondaryType = SUP_DEVICE_VERSION_SECONDARY_TYPE_NONE;
		versionSecondary = 0;
	}

	/**
	 * Examples: "V1.2rc3" gives 1, 2, RC, 3; "1.2.3" gives 1, 2, PATCH, 3; "1.2" gives 1, 2, NONE,
	 * 0.
	 */
	public void initialize(String string)
	{
		//---------------------------
		initialize();

		//---------------------------] // condition check [
		if(string == null || string.length() < 1)
		{
			return;
		}

		//---------------------------
		String inputNew = new String(string);

		//---------------------------
		if(inputNew.length() < 1)
		{
			return;
		}

		//---------------------------
		if(inputNew.charAt(0) == 'v' || inputNew.charAt(0) == 'V')
		{
			//---------------------------
			inputNew = inputNew.substring(1);
		}

		//---------------------------
		if(inputNew.length() < 3)
		{
			// After the prefix is stripped, a string needs at least digit, dot, digit, so "v12"
			// stays empty.
			return;
		}

		//---------------------------
		int index1 = inputNew.indexOf('.');

		if(index1 == -1)
		{
			return;
		}

		//---------------------------
		String majorString = inputNew.substring(0, index1);
		// Holds the minor part and any secondary part.
		String tokenString = inputNew.substring((index1 + 1));

		//---------------------------
		String minorString = null;
		String secondaryString = null;

		int secondaryType = SUP_DEVICE_VERSION_SECONDARY_TYPE_NONE;

		// The case-sensitive "rc" is searched before a second dot, so "1.2.3rc1" gives minor text
		// "2.3", which fails to parse.
		int indexRC = tokenString.indexOf("rc");

		if(indexRC == -1)
		{
			int indexP = tokenString.indexOf('.');

			if(indexP == -1)
			{
				minorString = tokenString;
				secondaryString = "0";

				secondaryType = SUP_DEVICE_VERSION_SECONDARY_TYPE_NONE;
			}
			else
			{
				minorString = tokenString.substring(0, indexP);
				secondaryString = tokenString.substring(indexP + 1);

				secondaryType = SUP_DEVICE_VERSION_SECONDARY_TYPE_PATCH;
			}
		}
		else
		{
			minorString = tokenString.substring(0, indexRC);
			// For "1.2rc" this is an empty string, which Integer.parseInt rejects.
			secondaryString = tokenString.substring(indexRC + 2);

			secondaryType = SUP_DEVICE_VERSION_SECONDARY_TYPE_RC;
		}

		//---------------------------
		int major;
		int minor;
		int secondary;

		//---------------------------
		try
		{
			major = Integer.parseInt(majorString);
			minor = Integer.parseInt(minorString);
			secondary = Integer.parseInt(secondaryString);
		}
		catch(Exception e)
		{
			// Returning before the fields are assigned keeps the zeros from initialize() rather
			// than a partial result.
			return;
		}

		//---------------------------
		versionMajor = major;
		versionMinor = minor;
		versionSecondaryType = secondaryType;
		versionSecondary = secondary;
	}

	public void copyWith(SenaUtilSenaDeviceVersion compared)
	{
		this.versionMajor = compared.versionMajor;
		this.versionMinor = compared.versionMinor;

		this.versionSecondaryType = compared.versionSecondaryType;
		this.versionSecondary = compared.versionSecondary;
	}

	/**
	 * True for null, empty or malformed input, and also for a literal "0.0".
	 */
	public boolean isEmpty()
	{
		//---------------------------
		if(versionMajor != 0)
		{
			return false;
		}

		if(versionMinor != 0)
		{
			return false;
		}

		if(versionSecondaryType != SUP_DEVICE_VERSION_SECONDARY_TYPE_NONE)
		{
			return false;
		}

		if(versionSecondary != 0)
		{
			return false;
		}

		//---------------------------
		return true;
	}

	/**
	 * "1.2rc1" and "1.2.5" match when includeSecondary is false and differ when it is true. A null
	 * argument throws.
	 */
	public boolean equalsWith(SenaUtilSenaDeviceVersion compared, boolean includeSecondary)
	{
		//---------------------------] Major [
		if(versionMajor != compared.versionMajor)
		{
			return false;
		}

		//---------------------------] Minor [
		if(versionMinor != compared.versionMinor)
		{
			return false;
		}

		//---------------------------] Secondary [
		if(includeSecondary)
		{
			if(versionSecondaryType != compared.versionSecondaryType)
			{
				return false;
			}

			if(versionSecondary != compared.versionSecondary)
			{
				return false;
			}
		}

		//---------------------------
		return true;
	}

	/**
	 * Returns this minus base for the first unequal component, so only the sign orders; 1.4
	 * against 1.2 returns 2.
	 */
	public int compare(SenaUtilSenaDeviceVersion base, boolean includeSecondary)
	{
		//---------------------------] Major [
		if(versionMajor != base.versionMajor)
		{
			return (versionMajor - base.versionMajor);
		}

		//---------------------------] Minor [
		if(versionMinor != base.versionMinor)
		{
			return (versionMinor - base.versionMinor);
		}

		//---------------------------] Secondary [
		if(!includeSecondary)
		{
			return 0;
		}

	    //--------------------------- RC sorts before a plain or patch version
		int secondaryType1 = versionSecondaryType;

		if(secondaryType1 == SUP_DEVICE_VERSION_SECONDARY_TYPE_RC)
		{
			secondaryType1 = -1;
		}

		int secondaryType2 = base.versionSecondaryType;

		if(secondaryType2 == SUP_DEVICE_VERSION_SECONDARY_TYPE_RC)
		{
			secondaryType2 = -1;
		}

		// 1.2rc5 against 1.2 gives -1 - 0 = -1; 1.2.3 against 1.2 gives 2 - 0 = 2.
		if(secondaryType1 != secondaryType2)
		{
			return (secondaryType1 - secondaryType2);
		}

		//---------------------------
		if(versionSecondaryType != SUP_DEVICE_VERSION_SECONDARY_TYPE_NONE)
		{
			if(versionSecondary != base.versionSecondary)
			{
				return (versionSecondary - base.versionSecondary);
			}
		}

		//---------------------------
		return 0;
	}
}
