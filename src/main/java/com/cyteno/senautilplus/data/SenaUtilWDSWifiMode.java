/*
 * Holds public fields describing a device: an IP address, an SSID, two pairs of current and latest
 * version strings, a product ID and a few int settings. Two static lookups turn a product ID into
 * a drawable and a display name through parallel chains of string matches over the same IDs in the
 * same order, and the instance getters pass hsProductID to them. The language checks combine the
 * product ID with the version strings, which SenaUtilSenaDeviceVersion parses. supportUnitLanguage
 * gates by ID, and for one ID also by a minimum version. updateUnitLanguage additionally requires
 * the current version to be at least the latest one.
 */
package com.cyteno.senautilplus.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cyteno.senaaccessories.R;

/**
 * All fields are public and mutable. initialize() restores their defaults and can reset an
 * instance for reuse.
 */
public class SenaUtilWDSWifiMode
{
	/**
	 * Loads the drawable from the given Context's resources on each call. IDs match exactly except
	 * "42100B", "42300B" and "42301B", which ignore case. Null and unmatched IDs fall through to
	 * the same default drawable that most matched IDs also return, so an unknown ID gets an image
	 * rather than null. Only a few IDs select a different drawable. A new ID must be added here
	 * and in getHSProductNameFromHSProductID to stay consistent.
	 */
	public static Drawable getHSProductDrawableFromHSProductID(Context activity, String hsProductID)
	{
		//---------------------------
		if(hsProductID != null)
		{
			// The four- and six-character forms share this branch. Each branch tests a different
			// value, so the order of branches does not change any result.
			if(hsProductID.equals("4210") || hsProductID.equals("421000"))
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_20s_evo);
			}
			else if(hsProductID.equals("421010"))
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_20s_evo);
			}

			//---------------------------
			else if(hsProductID.equals("5530")) // 10S
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("5510"))
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("5570"))
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("5580"))
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("5610"))
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("5611"))
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("5612"))
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("5620"))
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("5621"))
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("6210"))
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("4510"))
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("5520")) // 10R
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("5524"))
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("4310")) // Momentum
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("4330")) // Momentum Pro
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("4410")) // Momentum INC
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("4430")) // Momentum INC Pro
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("5526")) // Momentum Lite
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("5550")) // Savage
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("3030")) // X1
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("3040")) // X1 Pro
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("3050")) // R1
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("3060")) // R1 Pro
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
            else if(hsProductID.equals("3118")) // Tufftalk M
	        {
		        //---------------------------
		        return activity.getResources().getDrawable(R.drawable.wds_firmware_update_tufftalk_m);
	        }
            else if(hsProductID.equals("5710")) // Tufftalk
			{
				//---------------------------
                return activity.getResources().getDrawable(R.drawable.wds_firmware_update_tufftalk_m);
			}
			else if(hsProductID.equals("5720")) // Tufftalk Lite
			{
				//---------------------------
                return activity.getResources().getDrawable(R.drawable.wds_firmware_update_tufftalk_m);
			}

			//---------------------------
			else if(hsProductID.equalsIgnoreCase("42100B"))
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_20s_evo);
			}
			else if(hsProductID.equalsIgnoreCase("42300B"))
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_20s_evo);
			}
			else if(hsProductID.equalsIgnoreCase("42301B"))
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_20s_evo);
			}
			else if(hsProductID.equals("5532")) // Boom Audio 10S
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("5522")) // Boom Audio 10R
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
            else if(hsProductID.equals("5910")) // KLIM Krios
            {
                //---------------------------
                return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
            }
            else if(hsProductID.equals("5920")) // Polaris Slingshot
            {
                //---------------------------
                return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
            }

			//---------------------------
			else if(hsProductID.equals("3110")) // 30K
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("3146")) // 33i
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("3112")) // Boom Audio 30K
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
            else if(hsProductID.equals("3114")) // Boom Audio N02
            {
                //---------------------------
                return activity.getResources().getDrawable(R.drawable.wds_firmware_update_momentum_evo);
            }
            else if(hsProductID.equals("3116")) // Momentum EVO
            {
                //---------------------------
                return activity.getResources().getDrawable(R.drawable.wds_firmware_update_momentum_evo);
            }

			//---------------------------
			else if(hsProductID.equals("5414")) // SF4
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("5412")) // SF2
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("5410")) // SF1
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("5418")) // SFR
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("5416")) // LSE
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}

			//---------------------------
			else if(hsProductID.equals("6018")) // B901 S
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("6012")) // B901L R
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("6014")) // B901 R
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("6016")) // B901 K
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("6026")) // B901 X
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}

			//---------------------------
			else if(hsProductID.equals("5623"))
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("5622"))
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}
			else if(hsProductID.equals("5624"))
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
			}

			//---------------------------
			else if(hsProductID.equals("3132")) // 50S
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_50s);
			}
			else if(hsProductID.equals("3134")) // 50R
			{
				//---------------------------
				return activity.getResources().getDrawable(R.drawable.wds_firmware_update_50r);
			}
		}

		//---------------------------
		return activity.getResources().getDrawable(R.drawable.wds_firmware_update_30k);
	}

	/**
	 * Uses the same IDs and matching rules as the drawable lookup, but returns null for a null or
	 * unknown ID, so callers need a null check. It is the only one of the two lookups that tells
	 * known IDs from unknown ones.
	 */
	public static String getHSProductNameFromHSProductID(String hsProductID)
	{
		//---------------------------
		if(hsProductID != null)
		{
			// Some IDs share a name. "4210" and "421000" return the same string, and so do
			// "42100B" and "42300B".
			if(hsProductID.equals("4210") || hsProductID.equals("421000"))
			{
				//---------------------------
				return "20S";
			}
			else if(hsProductID.equals("421010"))
			{
				//---------------------------
				return "20S EVO";
			}

			//---------------------------
			else if(hsProductID.equals("5530"))
			{
				//---------------------------
				return "10S";
			}
			else if(hsProductID.equals("5510"))
			{
				//---------------------------
				return "10C";
			}
			else if(hsProductID.equals("5570"))
			{
				//---------------------------
				return "10C EVO";
			}
			else if(hsProductID.equals("5580"))
			{
				//---------------------------
				return "10C Pro";
			}
			else if(hsProductID.equals("5610"))
			{
				//---------------------------
				return "10U GT-Air";
			}
			else if(hsProductID.equals("5611"))
			{
				//---------------------------
				return "10U Neotec";
			}
			else if(hsProductID.equals("5612"))
			{
				//---------------------------
				return "10U J-Cruise";
			}
			else if(hsProductID.equals("5620"))
			{
				//---------------------------
				return "10U C3/C3Pro";
			}
			else if(hsProductID.equals("5621"))
			{
				//---------------------------
				return "10U Arai";
			}
			else if(hsProductID.equals("6210"))
			{
				//---------------------------
				return "10Upad";
			}
			else if(hsProductID.equals("4510"))
			{
				//---------------------------
				return "SRL Neotec2";
			}
			else if(hsProductID.equals("5520"))
			{
				//---------------------------
				return "10R";
			}
			else if(hsProductID.equals("5524"))
			{
				//---------------------------
				return "Cavalry";
			}
			else if(hsProductID.equals("4310"))
			{
				//---------------------------
				return "Momentum";
			}
			else if(hsProductID.equals("4330"))
			{
				//---------------------------
				return "Momentum Pro";
			}
			else if(hsProductID.equals("4410"))
			{
				//---------------------------
				return "Momentum INC";
			}
			else if(hsProductID.equals("4430"))
			{
				//---------------------------
				return "Momentum INC Pro";
			}
			else if(hsProductID.equals("5526"))
			{
				//---------------------------
				return "Momentum Lite";
			}
			else if(hsProductID.equals("5550"))
			{
				//---------------------------
				return "Savage";
			}
			else if(hsProductID.equals("3030"))
			{
				//---------------------------
				return "X1";
			}
			else if(hsProductID.equals("3040"))
			{
				//---------------------------
				return "X1 Pro";
			}
			else if(hsProductID.equals("3050"))
			{
				//---------------------------
				return "R1";
			}
			else if(hsProductID.equals("3060"))
			{
				//---------------------------
				return "R1 Pro";
			}
            else if(hsProductID.equals("3118"))
            {
                //---------------------------
                return "Tufftalk M";
            }
            else if(hsProductID.equals("5710"))
            {
                //---------------------------
                return "Tufftalk";
            }
            else if(hsProductID.equals("5720"))
            {
                //---------------------------
                return "Tufftalk Lite";
            }
			else if(hsProductID.equalsIgnoreCase("42100B"))
			{
				//---------------------------
				return "Boom Audio 20S";
			}
			else if(hsProductID.equalsIgnoreCase("42300B"))
			{
				//---------------------------
				return "Boom Audio 20S";
			}
			else if(hsProductID.equalsIgnoreCase("42301B"))
			{
				//---------------------------
				return "Boom Audio 20S EVO";
			}
			else if(hsProductID.equals("5532"))
			{
				//---------------------------
				return "Boom! Audio 10S";
			}
			else if(hsProductID.equals("5522"))
			{
				//---------------------------
				return "Boom! Audio N01 10R";
			}
            else if(hsProductID.equals("5910"))
            {
                //---------------------------
                return "KLIM Krios";
            }
            else if(hsProductID.equals("5920"))
            {
                //---------------------------
                return "Polaris Slingshot";
            }

			//---------------------------
			else if(hsProductID.equals("3110"))
			{
				//---------------------------
				return "30K";
			}
            else if(hsProductID.equals("3146"))
            {
                //---------------------------
                return "33i";
            }
			else if(hsProductID.equals("3112"))
            {
                //---------------------------
                return "Boom! Audio 30K";
            }
            else if(hsProductID.equals("3114"))
            {
                //---------------------------
                return "Boom! Audio N02";
            }
			else if(hsProductID.equals("3116"))
            {
                //---------------------------
                return "Momentum EVO";
            }

			//---------------------------
			else if(hsProductID.equals("5414"))
			{
				//---------------------------
				return "SF4";
			}
			else if(hsProductID.equals("5412"))
			{
				//---------------------------
				return "SF2";
			}
			else if(hsProductID.equals("5410"))
			{
				//---------------------------
				return "SF1";
			}
			else if(hsProductID.equals("5418"))
			{
				//---------------------------
				return "SFR";
			}
			else if(hsProductID.equals("5416"))
			{
				//---------------------------
				return "LSE-01";
			}

			//---------------------------
			else if(hsProductID.equals("6018"))
			{
				//---------------------------
				return "B901 S";
			}
			else if(hsProductID.equals("6012"))
			{
				//---------------------------
				return "B901L R";
			}
			else if(hsProductID.equals("6014"))
			{
				//---------------------------
				return "B901 R";
			}
			else if(hsProductID.equals("6016"))
			{
				//---------------------------
				return "B901 K";
			}
			else if(hsProductID.equals("6026"))
			{
				//---------------------------
				return "B901 X";
			}

			//---------------------------
			else if(hsProductID.equals("5623"))
			{
				//---------------------------
				return "SC10U";
			}
			else if(hsProductID.equals("5622"))
			{
				//---------------------------
				return "SC1A";
			}
			else if(hsProductID.equals("5624"))
			{
				//---------------------------
				return "SC1S";
			}

			//---------------------------
			else if(hsProductID.equals("3132"))
			{
				//---------------------------
				return "50S";
			}
			else if(hsProductID.equals("3134"))
			{
				//---------------------------
				return "50R";
			}
		}

		//---------------------------
		return null;
	}

	/**
	 * initialize() sets this to -1, while the other int fields start at 0.
	 */
	public int type;
	public String ipAddress;
	public String ssid;
	/**
	 * Version strings in a form SenaUtilSenaDeviceVersion parses, such as "v2.1" or "2.1.3", and
	 * null until set. In this class only hsVersionCurrent and hsVersionLatest are read.
	 */
	public String wdsVersionCurrent;
	public String wdsVersionLatest;
	public String hsVersionCurrent;
	public String hsVersionLatest;
	/**
	 * Key for both lookups and for supportUnitLanguage. While it is null, the name lookup returns
	 * null, the drawable lookup returns the default, and supportUnitLanguage returns false.
	 */
	public String hsProductID;
	public int hsLanguage;
	public int securityLevel;

	/**
	 * Delegates with this instance's hsProductID, so a null or unknown ID still yields the default
	 * drawable.
	 */
	public Drawable getHSProductDrawable(Context activity)
	{
		return getHSProductDrawableFromHSProductID(activity, hsProductID);
	}

	/**
	 * May return null, for a null or unlisted hsProductID.
	 */
	public String getHSProductName()
	{
		return getHSProductNameFromHSProductID(hsProductID);
	}

	public SenaUtilWDSWifiMode()
	{
		initialize();
	}

	/**
	 * Resets type to -1, every String field to null, and hsLanguage and securityLevel to 0.
	 */
	public void initialize()
	{
		this.type = -1;
		this.ipAddress = null;
		this.ssid = null;
		this.wdsVersionCurrent = null;
		this.wdsVersionLatest = null;
		this.hsVersionCurrent = null;
		this.hsVersionLatest = null;
		this.hsProductID = null;
		this.hsLanguage = 0;
		this.securityLevel = 0;
	}

	/**
	 * True for "3116", "3146", "3132" and "3134" whatever the version. For "3110" it is true only
	 * when hsVersionCurrent reaches major.minor 2.1, ignoring the secondary part. Any other ID
	 * gives false.
	 */
	public boolean supportUnitLanguage()
	{
		// Supported hsProductID: 3110 (from version 2.1), 3116, 3146, 3132, 3134

		try
		{
			// A null hsProductID throws here, and the catch below turns that into false.
			if(!hsProductID.equals("3110"))
			{
				if(hsProductID.equals("3116"))
				{
					return true;
				}

				if(hsProductID.equals("3146"))
				{
					return true;
				}

				if(hsProductID.equals("3132") || hsProductID.equals("3134"))
				{
					return true;
				}

				// Reached by every ID except the four above and "3110".
				return false;
			}

			//-------------------------- [condition check]
			if(hsVersionCurrent == null || hsVersionCurrent.length() < 1)
			{
				// A missing or empty version cannot meet the minimum, so "3110" fails early.
				return false;
			}

			//--------------------------
			SenaUtilSenaDeviceVersion currentVersion = new SenaUtilSenaDeviceVersion(hsVersionCurrent);
			// Parses to major 2, minor 1, type NONE.
			SenaUtilSenaDeviceVersion requiredVersion = new SenaUtilSenaDeviceVersion("2.1");

			// With includeSecondary false, "2.1rc1" and "2.1.7" both compare as 2.1 and pass.
			// "2.0.9" gives 0 - 1 = -1 and fails, and "3.0" passes on major alone. An unparseable
			// current version becomes 0.0 and fails.
			if(currentVersion.compare(requiredVersion, false) >= 0)
			{
				return true;
			}
		}
		catch(Exception e)
		{
			//--------------------------
		}

		//--------------------------
		return false;
	}

	/**
	 * Returns true only when the language is supported and the current version is equal to or
	 * newer than the latest, with the secondary part compared. False covers an unsupported ID, a
	 * missing version, or a current version older than the latest.
	 */
	public boolean updateUnitLanguage()
	{
		//--------------------------
		if(supportUnitLanguage() == false)
		{
			return false;
		}

		//--------------------------
		if(hsVersionCurrent == null || hsVersionLatest == null)
		{
			// This check also means the static compare never sees null here. On null that compare
			// would return 0, which would count as true.
			return false;
		}

		//--------------------------
		if(SenaUtilSenaDeviceVersion.compare(hsVersionCurrent, hsVersionLatest) >= 0)
		{
			// Current "2.1rc2" against latest "2.1" gives RC (-1) minus NONE (0) = -1, so false.
			// "2.1.1" against "2.1" gives 2, so true. A latest string that fails to parse becomes
			// 0.0, which any current version of 0.0 or above meets.
			return true;
		}

		//--------------------------
		return false;
	}
}
