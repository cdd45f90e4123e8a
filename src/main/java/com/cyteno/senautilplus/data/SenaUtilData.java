/*
 * Holds the app-wide state for the WDS screens, plus static helpers that reshape text, version
 * numbers and device addresses. The version parsers read hex, five-part dotted and "v1.2rc3"-style
 * text into a SenaUtilSenaDeviceVersion's four fields, and getVersionStringFrom turns those fields
 * back into text. The constructor uses the owner's resources to build parallel language name and
 * code tables, and it sets up empty guide lists. Code lookups then store an index in wdsLanguage
 * or in a wifi mode's hsLanguage, and the name and code getters read that index back. The guide
 * getters choose a list by device type and pick the entry whose language matches the app language.
 */
package com.cyteno.senautilplus.data;

import com.cyteno.senaaccessories.MainActivity;
import com.cyteno.senaaccessories.R;

import java.util.ArrayList;

public class SenaUtilData {

	public static final String KEY_WDS_MULTI_SUPPORT = "KeyWDSMultiSupport";

	public static final String KEY_QUICK_START_GUIDE_URL_WDS = "KeyQuickStartGuideURLWDS";
	public static final String KEY_QUICK_START_GUIDE_URL_WC = "KeyQuickStartGuideURLWC";
	public static final String KEY_QUICK_START_GUIDE_URL_WA = "KeyQuickStartGuideURLWA";

	public static final String KEY_VERSION_XML = "KeyVersionXML";

	public static final String KEY_HS_PRODUCT_ID_UPDATE_BT = "KeyHSProductIDUpdateBT";
	public static final String KEY_WDS_TYPE_UPDATE_BT = "KeyWDSTypeUpdateBT";
	public static final String KEY_WDS_TYPE_UPDATE_WDS = "KeyWDSTypeUpdateWDS";

	public static final int SUP_ENABLED = 1;
	public static final int SUP_DISABLED = 0;

	/**
	 * progressBarStatus holds one of these three values, and the constructor starts it at
	 * PROGRESS_BAR_ACTION_DISABLED.
	 */
	public static final int PROGRESS_BAR_NONE = 0;
	public static final int PROGRESS_BAR_ACTION_ENABLED = 1;
	public static final int PROGRESS_BAR_ACTION_DISABLED = 2;

	public static final int WDS_TYPE_WDS = 0;
	public static final int WDS_TYPE_WC = 1;
	public static final int WDS_TYPE_WA = 2;
	public static final int WDS_TYPE_WAN = 3;
	public static final int WDS_TYPE_WAN2 = 4;
	public static final int WDS_TYPE_NONE = -1;


	/**
	 * Each WDS_LANGUAGE_* value is an index into both wdsLanguageName and wdsLanguageCode, so all
	 * three must keep the same order.
	 */
	public static final int WDS_LANGUAGE_ENGLISH = 0;
	public static final int WDS_LANGUAGE_FRENCH = 1;
	public static final int WDS_LANGUAGE_SPANISH = 2;
	public static final int WDS_LANGUAGE_ITALIAN = 3;
	public static final int WDS_LANGUAGE_GERMAN = 4;
	public static final int WDS_LANGUAGE_KOREAN = 5;
	public static final int WDS_LANGUAGE_JAPANESE = 6;
	public static final int WDS_LANGUAGE_DUTCH = 7;
	public static final int WDS_LANGUAGE_RUSSIAN = 8;
	public static final int WDS_LANGUAGE_CHINESE = 9;
	public static final int WDS_LANGUAGE_FINNISH = 10;

	public static final int SUP_INDEX_NOT_AVAILABLE = -1;
	public static final int SUP_INDEX_PRODUCT_KEY = -2;

	/**
	 * Turns each literal four-character sequence of backslash, r, backslash, n (escaped text, not
	 * real control characters) into one newline. Null or empty input returns null rather than "".
	 */
	public static String replaceCRLF(String input) {
		if (input == null || input.length() < 1) {
			return null;
		}

		final String crlf = "\\r\\n";

		String output = "";
		int previousPosition = 0;
		int position;

		try {
			do {
				position = input.indexOf(crlf, previousPosition);
				if (position == -1) {
					output += input.substring(previousPosition);
					break;
				}

				// Here the sequence starts exactly where copying would resume, so there is nothing
				// to copy. Skipping it with no newline makes a leading sequence vanish and
				// collapses runs: text a, two sequences, then b becomes "a", newline, "b".
				if (previousPosition == position) {
					previousPosition += crlf.length();
					continue;
				}

				output += input.substring(previousPosition, position);
				output += "\n";
				previousPosition = position + crlf.length();
			} while (true);
		} catch (Exception e) {
			;
		}

		return output;
	}

	/**
	 * Deletes every comma, so "1,234,567" gives "1234567"; null or empty input returns null.
	 * Adjacent commas go through the equal-position branch, which gives the same result because
	 * nothing is inserted in their place.
	 */
	public static String removeComma(String input) {
		if (input == null || input.length() < 1) {
			return null;
		}

		String output = "";
		int previousPosition = 0;
		int position;

		try {
			do {
				position = input.indexOf(',', previousPosition);
				if (position == -1) {
					output += input.substring(previousPosition);
					break;
				}

				if (previousPosition == position) {
					previousPosition += 1;
					continue;
				}

				output += input.substring(previousPosition, position);
				previousPosition = position + 1;
			} while (true);
		} catch (Exception e) {
			;
		}

		return output;
	}

	/**
	 * The caller must pass a non-null version, and an empty one yields null. With major 1, minor 2
	 * and secondary 3: type 0 gives "1.2" (the secondary is ignored), type 1 gives "1.2rc3" and
	 * type 2 gives "1.2.3". Any other nonzero type appends the secondary with no separator, giving
	 * "1.23".
	 */
	public static String getVersionStringFrom(SenaUtilSenaDeviceVersion version) {
		if (version.isEmpty()) {
			return null;
		}

		String string = version.versionMajor + "." + version.versionMinor;
		// secondary type: 0 = none, 1 = release candidate, 2 = dotted
		if (version.versionSecondaryType != 0) {
			if (version.versionSecondaryType == 2) {
				string += ".";
			} else if (version.versionSecondaryType == 1) {
				string += "rc";
			}
			string += version.versionSecondary;
		}

		return string;
	}

	/**
	 * Needs exactly eight hex digits: four for a combined major/minor number, two for the
	 * secondary type and two for the secondary number. The combined value is split in decimal, so
	 * "000C0105" gives 0x0C = 12, which is major 1 and minor 2, plus type 1 and secondary 5.
	 * getVersionStringFrom prints that as "1.2rc5", and minor always comes out as one digit from 0
	 * to 9.
	 */
	public static boolean getVersionFromHexString(SenaUtilSenaDeviceVersion version, String hexString) {
		if (hexString == null || hexString.length() != 8) {
			return false;
		}

		int versionMajorMinor;
		int versionMajor, versionMinor;
		int versionSecondaryType;
		int versionSecondary;

		try {
			versionMajorMinor = Integer.parseInt(hexString.substring(0, 4), 16);
			versionMajor = versionMajorMinor / 10;
			versionMinor = versionMajorMinor % 10;
			versionSecondaryType = Integer.parseInt(hexString.substring(4, 6), 16);
			versionSecondary = Integer.parseInt(hexString.substring(6), 16);
		} catch (Exception e) {
			return false;
		}

		// The fields are written only after every part has parsed, as in the other two parsers, so
		// a false result leaves the passed version unchanged.
		version.versionMajor = versionMajor;
		version.versionMinor = versionMinor;
		version.versionSecondaryType = versionSecondaryType;
		version.versionSecondary = versionSecondary;

		return true;
	}

	/**
	 * Reads decimal dotted text of at least nine characters with exactly five parts. The first
	 * four parts become major, minor, type and secondary, and the fifth only counts toward the
	 * five. "1.2.1.3.0" gives 1.2rc3. split drops trailing empty parts, so "1.2.1.3." has four
	 * parts and fails.
	 */
	public static boolean getVersionFromInfoVersionString(SenaUtilSenaDeviceVersion version, String verInfo) {
		if (verInfo == null || verInfo.length() < 9) {
			return false;
		}

		String[] parts;
		int versionMajor, versionMinor;
		int versionSecondaryType;
		int versionSecondary;

		try {
			parts = verInfo.split("\\.");
			if (parts.length != 5) {
				return false;
			}

			versionMajor = Integer.parseInt(parts[0]);
			versionMinor = Integer.parseInt(parts[1]);
			versionSecondaryType = Integer.parseInt(parts[2]);
			versionSecondary = Integer.parseInt(parts[3]);
		} catch (Exception e) {
			return false;
		}

		version.versionMajor = versionMajor;
		version.versionMinor = versionMinor;
		version.versionSecondaryType = versionSecondaryType;
		version.versionSecondary = versionSecondary;

		return true;
	}

	/**
	 * Accepts an optional leading 'v' or 'V', and the text after the first dot decides the type.
	 * If it contains "rc" the type is 1 ("v1.2rc3" gives 1, 2, 1, 3). Otherwise a second dot gives
	 * type 2 ("1.2.3" gives 1, 2, 2, 3), and anything else gives type 0 with secondary 0 ("1.2").
	 */
	public static boolean getVersionFromString(SenaUtilSenaDeviceVersion version, String verString) {
		if (verString == null || verString.length() < 1) {
			return false;
		}

		String versionString;

		String parts[];

		String versionMajorString;
		int versionMajor, versionMinor;
		int versionSecondaryType;
		int versionSecondary;

		int position;

		try {
			versionString = new String(verString);
			if (versionString.length() < 1) {
				return false;
			}

			if (versionString.charAt(0) == 'v' || versionString.charAt(0) == 'V') {
				versionString = versionString.substring(1);
			}

			// After the prefix is stripped, at least three characters are required; the shortest
			// accepted form is "1.2".
			if (versionString.length() < 3) {
				return false;
			}

			position = versionString.indexOf('.');
			if (position == -1) {
				return false;
			}

			versionMajorString = versionString.substring(0, position);
			versionString = versionString.substring(position + 1);

			// "rc" is searched for before a second dot, so "1.2.3rc4" puts "2.3" in the minor
			// slot, parseInt throws and the method returns false.
			position = versionString.indexOf("rc");
			if (position == -1) {
				position = versionString.indexOf('.');
				if (position == -1) {
					versionSecondaryType = 0;
					parts = new String[2];
					parts[0] = versionString;
					parts[1] = "0";
				} else {
					versionSecondaryType = 2;
					parts = new String[2];
					parts[0] = versionString.substring(0, position);
					parts[1] = versionString.substring(position + 1);
				}
			} else {
				versionSecondaryType = 1;
				parts = new String[2];
				parts[0] = versionString.substring(0, position);
				parts[1] = versionString.substring(position + "rc".length());
			}

			versionMajor = Integer.parseInt(versionMajorString);
			versionMinor = Integer.parseInt(parts[0]);
			versionSecondary = Integer.parseInt(parts[1]);
		} catch (Exception e) {
			return false;
		}

		version.versionMajor = versionMajor;
		version.versionMinor = versionMinor;
		version.versionSecondaryType = versionSecondaryType;
		version.versionSecondary = versionSecondary;

		return true;
	}

	/**
	 * Strips every ':', so "00:11:22:33:44:55" becomes "001122334455". Unlike the other helpers,
	 * null or empty input returns "" rather than null.
	 */
	public static String getPureAddress(String address) {
		String pureAddress = "";
		char c;

		if (address == null || address.length() < 1) {
			return pureAddress;
		}

		for (int i = 0; i < address.length(); i++) {
			c = address.charAt(i);
			if (c != ':') {
				pureAddress += c;
			}
		}

		return pureAddress;
	}

	/**
	 * Reverses getPureAddress and returns null unless the input is exactly twelve hex digits. A
	 * colon is inserted before each even index after 0, and the result is uppercased, so
	 * "001122aabbcc" becomes "00:11:22:AA:BB:CC".
	 */
	public static String getAddressFromPureAddress(String pureAddress) {
		String letter;

		String delimiter = ":";

		if (pureAddress == null) {
			return null;
		}

		if (pureAddress.length() != 12) {
			return null;
		}

		// only validates that the address is hexadecimal
		try {
			// Twelve hex digits make at most 48 bits, so the value always fits in a long; only a
			// non-hex character makes this throw.
			Long.parseLong(pureAddress, 16);
		} catch (Exception e) {
			return null;
		}

		letter = "";
		for (int i = 0; i < pureAddress.length(); i++) {
			if (i > 0 && (i % 2) == 0) {
				letter += delimiter;
			}

			letter += pureAddress.charAt(i);
		}


		return letter.toUpperCase();
	}

	/**
	 * Supplies string resources to the constructor and the app language to the guide lookups, so
	 * it must be non-null.
	 */
	MainActivity owner;

	public int versionXML;

	public SenaUtilProfile profile;

	public int progressBarStatus;

	public String quickStartGuideURLWDS = null;
    public String quickStartGuideURLWC = null;
    public String quickStartGuideURLWA = null;

	public ArrayList<SenaUtilDocument> quickStartGuideURLsWDS;
	public ArrayList<SenaUtilDocument> quickStartGuideURLsWC;
	public ArrayList<SenaUtilDocument> quickStartGuideURLsWA;

	public String wdsSSID;
	public boolean wdsAutoUpdate;

	public int wdsLanguage;
	public String[] wdsLanguageName;
	public String[] wdsLanguageCode;

	// for scan AP
	public ArrayList<SenaUtilAP> scannedAPs;

	public int apIndexSelected;
	public boolean wdsDoPing;
	public int wdsUpdateStepCurrent, wdsUpdateStepsCount;

	public String apPassword;

	public int[] warningPageDeviceMenuIndex = new int[] { -1, -1, -1 };
	public int[] warningPageDeviceMenuCategoryIndex = new int[] { -1, -1, -1 };

	public static final int WDS_WIFIMODE_DASHBOARD_FROM_SETTING = 1;
	public static final int WDS_WIFIMODE_DASHBOARD_FROM_LIST = 2;

	public int wdsWifiModeDashboardFromWhere;

	public String wdsWifiModeTarget;
	/**
	 * Index into wdsWifiModes that getCurrentHSLanguageName passes on; it must point at an
	 * existing entry.
	 */
	public int wdsWifiModeSelectedIndex;
	public ArrayList<SenaUtilWDSWifiMode> wdsWifiModes;

	public boolean wdsMultiSupport;

	public int wdsTypeUpdateBT;
	public String hsProductIDUpdateBT;
	public int wdsTypeUpdateWDS;

	public static final int[] WDS_UPDATE_BT_STEPS = {
		2, 3, 4, 21, 20, 22, 30
	};

	public static final int[] WDS_UPDATE_CRADLE_STEPS = {
		1, 10
	};

	public static final int[] WDS_UPDATE_CRADLE_STEPS_WAN2 = {
		1, 10, 40, 41
	};

	public static final int WDS_UPDATE_STATUS_UNKNOWN = -1;
	public static final int WDS_UPDATE_STATUS_IDLE = 0;
	public static final int WDS_UPDATE_STATUS_UPDATE_APP = 1;
	public static final int WDS_UPDATE_STATUS_UPDATE_BT = 2;
	public static final int WDS_UPDATE_STATUS_UPDATE_CRADLE = 3;
	public static final int WDS_UPDATE_STATUS_IDLE_UPDATE_BT_ERROR = 4;

	public int wdsUpdateStatus;
	public int wdsUpdateStatusExpected;
	public int wdsUpdateStepProgress;

	public boolean wdsUpdateBtErrorDialogOpened;

	/**
	 * Reads string resources from owner, so it fails if owner is null. It starts wdsLanguage at
	 * English and both update types at WDS_TYPE_NONE.
	 */
	public SenaUtilData(MainActivity owner) {
		this.owner = owner;

		versionXML = 0;

		profile = new SenaUtilProfile();

		progressBarStatus = PROGRESS_BAR_ACTION_DISABLED;

		quickStartGuideURLWDS = null;
        quickStartGuideURLWC = null;
        quickStartGuideURLWA = null;

		// The guide lists are still null here, so this call allocates fresh empty lists rather
		// than clearing old ones.
		initializeQuickStartGuideAndManualURLs();

		wdsSSID = "";
		wdsAutoUpdate = true;

		wdsLanguage = WDS_LANGUAGE_ENGLISH;
		// Names come from localized resources while codes are fixed, and entry i of each array
		// matches WDS_LANGUAGE_* value i (0 for English through 10 for Finnish). A new language
		// needs an entry in both arrays and a constant at the same position.
		wdsLanguageName = new String[] {
			owner.getResources().getString(R.string.wds_apmode_wifimode_settings_voice_prompt_language_english),
			owner.getResources().getString(R.string.wds_apmode_wifimode_settings_voice_prompt_language_french),
			owner.getResources().getString(R.string.wds_apmode_wifimode_settings_voice_prompt_language_spanish),
			owner.getResources().getString(R.string.wds_apmode_wifimode_settings_voice_prompt_language_italian),
			owner.getResources().getString(R.string.wds_apmode_wifimode_settings_voice_prompt_language_german),
			owner.getResources().getString(R.string.wds_apmode_wifimode_settings_voice_prompt_language_korean),
			owner.getResources().getString(R.string.wds_apmode_wifimode_settings_voice_prompt_language_japanese),
			owner.getResources().getString(R.string.wds_apmode_wifimode_settings_voice_prompt_language_dutch),
			owner.getResources().getString(R.string.wds_apmode_wifimode_settings_voice_prompt_language_russian),
			owner.getResources().getString(R.string.wds_apmode_wifimode_settings_voice_prompt_language_chinese),
			owner.getResources().getString(R.string.wds_apmode_wifimode_settings_voice_prompt_language_finnish),
		};

		wdsLanguageCode = new String[] {
			"en",
			"fr",
			"es",
			"it",
			"de",
			"ko",
			"ja",
			"nl",
			"ru",
			"zh",
			"fi",
		};

		// for scan AP
		scannedAPs = new ArrayList<SenaUtilAP>();

		wdsWifiModes = new ArrayList<SenaUtilWDSWifiMode>();

		wdsTypeUpdateBT = WDS_TYPE_NONE;
		hsProductIDUpdateBT = null;
		wdsTypeUpdateWDS = WDS_TYPE_NONE;
	}

	/**
	 * Matches the code exactly and case-sensitively, so "ko" gives 5, and stores the result in
	 * wdsLanguage. An unknown code stores -1, after which getWDSLanguageName and
	 * getWDSLanguageCode return null. code must be non-null.
	 */
	public int getWDSLanguageFromCode(String code) {
		int result;

		result = -1;
		for (int i = 0; i < wdsLanguageCode.length; i++) {
			if (code.equals(wdsLanguageCode[i])) {
				result = i;
				break;
			}
		}

		wdsLanguage = result;

		return wdsLanguage;
	}

	/**
	 * Does the same lookup but writes the result into the wifi mode at index, and an unknown code
	 * falls back to 0 (English) instead of -1. index must be valid for wdsWifiModes, or get throws
	 * IndexOutOfBoundsException.
	 */
	public int getHSLanguageFromCode(String code, int index) {
		int result;
		SenaUtilWDSWifiMode wdsWifiMode;

		wdsWifiMode = wdsWifiModes.get(index);
		wdsWifiMode.hsLanguage = 0;

		result = 0;
		for (int i = 0; i < wdsLanguageCode.length; i++) {
			if (code.equals(wdsLanguageCode[i])) {
				result = i;
				break;
			}
		}

		wdsWifiModes.get(index).hsLanguage = result;

		return wdsWifiModes.get(index).hsLanguage;
	}

	public String getWDSLanguageName() {
		if (wdsLanguage > -1 && wdsLanguage < wdsLanguageName.length) {
			return wdsLanguageName[wdsLanguage];
		}

		return null;
	}

	public String getCurrentHSLanguageName() {
		return getHSLanguageName(wdsWifiModeSelectedIndex);
	}

	/**
	 * index must point at an existing wifi mode; a stored language outside the name table gives
	 * null.
	 */
	public String getHSLanguageName(int index) {
		int language;

		language = wdsWifiModes.get(index).hsLanguage;
		if (language > -1 && language < wdsLanguageName.length) {
			return wdsLanguageName[language];
		}

		return null;
	}

	public String getWDSLanguageCode() {
		if (wdsLanguage > -1 && wdsLanguage < wdsLanguageCode.length) {
			return wdsLanguageCode[wdsLanguage];
		}

		return null;
	}

	/**
	 * Existing lists are cleared rather than replaced, so any code holding one of these list
	 * references sees it emptied.
	 */
	public void initializeQuickStartGuideAndManualURLs() {

		if (quickStartGuideURLsWDS == null) {
			quickStartGuideURLsWDS = new ArrayList<SenaUtilDocument>();
		} else {
			quickStartGuideURLsWDS.clear();
		}

		if (quickStartGuideURLsWC == null) {
			quickStartGuideURLsWC = new ArrayList<SenaUtilDocument>();
		} else {
			quickStartGuideURLsWC.clear();
		}

		if (quickStartGuideURLsWA == null) {
			quickStartGuideURLsWA = new ArrayList<SenaUtilDocument>();
		} else {
			quickStartGuideURLsWA.clear();
		}

	}

	/**
	 * Compares the app language string case-insensitively with each document's language and
	 * returns the first match. With no match it falls back to the last entry, and an empty list
	 * gives -1. Entries with a null language never match.
	 */
	public int getIndexQuickStartGuideURLWDS() {
		String language;

		language = MainActivity.getLanguageString(owner);
		for (int i = 0; i < quickStartGuideURLsWDS.size(); i++) {
			if (language.equalsIgnoreCase(quickStartGuideURLsWDS.get(i).language)) {
				return i;
			}
		}

		return quickStartGuideURLsWDS.size() - 1;
	}

	public int getIndexQuickStartGuideURLWC() {
		String language;

		language = MainActivity.getLanguageString(owner);
		for (int i = 0; i < quickStartGuideURLsWC.size(); i++) {
			if (language.equalsIgnoreCase(quickStartGuideURLsWC.get(i).language)) {
				return i;
			}
		}

		return quickStartGuideURLsWC.size() - 1;
	}

	public int getIndexQuickStartGuideURLWA() {
		String language;

		language = MainActivity.getLanguageString(owner);
		for (int i = 0; i < quickStartGuideURLsWA.size(); i++) {
			if (language.equalsIgnoreCase(quickStartGuideURLsWA.get(i).language)) {
				return i;
			}
		}

		return quickStartGuideURLsWA.size() - 1;
	}

	/**
	 * Only WDS_TYPE_WDS and WDS_TYPE_WC have their own lists; every other type value, including
	 * WAN, WAN2 and NONE, reads the WA list.
	 */
	public int getIndexQuickStartGuideURL(int type) {
		if (type == SenaUtilData.WDS_TYPE_WDS) {
			return getIndexQuickStartGuideURLWDS();
		} else if (type == SenaUtilData.WDS_TYPE_WC) {
			return getIndexQuickStartGuideURLWC();
		} else {
			return getIndexQuickStartGuideURLWA();
		}
	}

	public String getQuickStartGuideURLWDS() {
		int index;

		index = getIndexQuickStartGuideURLWDS();

		// The list must hold at least one entry: an empty list gives index -1, and get then throws
		// IndexOutOfBoundsException. The WC and WA getters below have the same requirement.
		return quickStartGuideURLsWDS.get(index).url;
	}

	public String getQuickStartGuideURLWC() {
		int index;

		index = getIndexQuickStartGuideURLWC();

		return quickStartGuideURLsWC.get(index).url;
	}

	public String getQuickStartGuideURLWA() {
		int index;

		index = getIndexQuickStartGuideURLWA();

		return quickStartGuideURLsWA.get(index).url;
	}

	public String getQuickStartGuideURL(int type) {
		if (type == SenaUtilData.WDS_TYPE_WDS) {
			return getQuickStartGuideURLWDS();
		} else if (type == SenaUtilData.WDS_TYPE_WC) {
			return getQuickStartGuideURLWC();
		} else {
			return getQuickStartGuideURLWA();
		}
	}

	/**
	 * Returns the size text of the document chosen by the same language rule that the URL getters
	 * use.
	 */
	public String getQuickStartGuideURLSizeWDS() {
		int index;

		index = getIndexQuickStartGuideURLWDS();

		return quickStartGuideURLsWDS.get(index).size;
	}

	public String getQuickStartGuideURLSizeWC() {
		int index;

		index = getIndexQuickStartGuideURLWC();

		return quickStartGuideURLsWC.get(index).size;
	}

	public String getQuickStartGuideURLSizeWA() {
		int index;

		index = getIndexQuickStartGuideURLWA();

		return quickStartGuideURLsWA.get(index).size;
	}

	public String getQuickStartGuideURLSize(int type) {
		if (type == SenaUtilData.WDS_TYPE_WDS) {
			return getQuickStartGuideURLSizeWDS();
		} else if (type == SenaUtilData.WDS_TYPE_WC) {
			return getQuickStartGuideURLSizeWC();
		} else {
			return getQuickStartGuideURLSizeWA();
		}
	}

	/**
	 * Returns null on every call.
	 */
	public String getCurrentVersionString() {
		return null;
	}

	public String getLatestVersionString() {
		return null;
	}

	/**
	 * Returns true on every call, without looking at any device data.
	 */
	public boolean isWASupported() {
		return true;
	}

	public boolean isWCSupported() {
		return true;
	}

}
