/*
 * Checks the data helpers the app's screens rely on. These cover version parsing and ordering, the
 * unit's hex and five-field version formats, the escape, comma and file-name text helpers, and
 * colon-less addresses. They also cover language codes, guide-list choice by unit type and
 * language, and headset product lookups. It runs under Robolectric because the language, guide and
 * drawable tests build a MainActivity for its resources and context. The small helpers v, fields
 * and parsed let each version case fit on one assertion line.
 */
package com.cyteno.senaaccessories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.Resources;

import com.cyteno.senautilplus.data.SenaUtilData;
import com.cyteno.senautilplus.data.SenaUtilDocument;
import com.cyteno.senautilplus.data.SenaUtilSenaDeviceVersion;
import com.cyteno.senautilplus.data.SenaUtilWDSWifiMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 15: the rules of SenaUtilData's helpers and SenaUtilSenaDeviceVersion (and the product
 * lookups of SenaUtilWDSWifiMode and MainActivity.getFileNameFromURL that rest on them).
 */
@RunWith(RobolectricTestRunner.class)
public class DataHelpersTest {

    private static SenaUtilSenaDeviceVersion v(String s) {
        return new SenaUtilSenaDeviceVersion(s);
    }

    /** "major.minor.type.secondary" of a version, for short assertions. */
    private static String fields(SenaUtilSenaDeviceVersion v) {
        return v.versionMajor + "." + v.versionMinor + "." + v.versionSecondaryType + "." + v.versionSecondary;
    }

    private static String parsed(String s) {
        SenaUtilSenaDeviceVersion version = new SenaUtilSenaDeviceVersion("9.9.9");
        // The "false " prefix lets one string assertion check both the return value and the
        // untouched fields.
        return SenaUtilData.getVersionFromString(version, s) ? fields(version) : "false " + fields(version);
    }

    @Test
    public void versionStringsParseToTheSameFieldsBothWays() {
        // Valid forms: plain (type NONE), patch (type 2), rc (type 1), leading v or V.
        String[][] valid = {{"1.2", "1.2.0.0"}, {"v1.2.3", "1.2.2.3"}, {"V10.20rc7", "10.20.1.7"}, {"0.0", "0.0.0.0"}};
        for (String[] c : valid) {
            // Each valid form must give the same four fields through the constructor and through
            // getVersionFromString.
            assertEquals(c[0], c[1], fields(v(c[0])));
            assertEquals(c[0], c[1], parsed(c[0]));
        }
        // Failures: the constructor leaves every field zero, getVersionFromString leaves the version as it was.
        String[] invalid = {null, "", "v", "v1", "12", "123", "1.2RC3", "1.2rc", "1.x", "N/A", "1.2rc3.4",
                SenaUtilSenaDeviceVersion.SUP_DEVICE_VERSION_INFO_STRING_NONE};
        for (String s : invalid) {
            // A failed constructor parse leaves every field zero, which isEmpty reports as true.
            assertTrue(s, v(s).isEmpty());
            assertEquals(s, "false 9.9.2.9", parsed(s));
        }
        // A failed re-parse resets, it never keeps an earlier value.
        SenaUtilSenaDeviceVersion version = v("1.2.3");
        // Re-initialising an already parsed version with bad text must zero it, not keep 1.2.2.3.
        version.initialize("1.2RC3");
        assertTrue(version.isEmpty());
        assertFalse(v("0.0.1").isEmpty());
    }

    @Test
    public void compareOrdersRcThenPlainThenPatchAndEqualsWithHonoursItsFlag() {
        // At equal major and minor, the expected order is rc below plain below patch. Within one
        // type, the secondary number decides numerically, so .2 is below .10.
        assertTrue(SenaUtilSenaDeviceVersion.compare("1.2rc5", "1.2") < 0);
        assertTrue(SenaUtilSenaDeviceVersion.compare("1.2", "1.2.1") < 0);
        assertTrue(SenaUtilSenaDeviceVersion.compare("1.2.1", "1.2rc9") > 0);
        assertTrue(SenaUtilSenaDeviceVersion.compare("1.2rc2", "1.2rc1") > 0);
        assertTrue(SenaUtilSenaDeviceVersion.compare("1.2.2", "1.2.10") < 0);
        assertTrue(SenaUtilSenaDeviceVersion.compare("2.0", "1.9") > 0);
        assertTrue("numeric, not text order", SenaUtilSenaDeviceVersion.compare("1.10", "1.9") > 0);
        assertTrue(SenaUtilSenaDeviceVersion.compare("v1.3", "1.2.9") > 0);
        assertEquals(0, SenaUtilSenaDeviceVersion.compare("v1.2", "1.2"));
        // A null on either side compares as equal rather than throwing.
        assertEquals(0, SenaUtilSenaDeviceVersion.compare(null, "9.9"));
        assertEquals(0, SenaUtilSenaDeviceVersion.compare("9.9", null));
        assertEquals("unparseable reads as 0.0", 0, SenaUtilSenaDeviceVersion.compare("N/A", "0.0"));
        assertTrue(SenaUtilSenaDeviceVersion.compare("N/A", "0.1") < 0);
        // Without the secondary part only major and minor count.
        assertEquals(0, v("1.2rc3").compare(v("1.2.5"), false));
        assertTrue(v("1.2rc3").compare(v("1.1.5"), false) > 0);

        assertTrue(v("1.2rc3").equalsWith(v("1.2.5"), false));
        assertFalse(v("1.2rc3").equalsWith(v("1.2.5"), true));
        // With the flag true, the type counts as well, so rc3 and patch 3 differ although their
        // numbers match.
        assertFalse("same number, other type", v("1.2rc3").equalsWith(v("1.2.3"), true));
        assertFalse(v("1.2.3").equalsWith(v("1.2.4"), true));
        assertTrue(v("v1.2.3").equalsWith(v("1.2.3"), true));
        assertFalse(v("1.2").equalsWith(v("1.3"), false));
        assertFalse(v("1.2").equalsWith(v("2.2"), false));
    }

    @Test
    public void unitVersionFormatsParseOrLeaveTheVersionUnchanged() {
        SenaUtilSenaDeviceVersion version = new SenaUtilSenaDeviceVersion();
        // The first four hex digits give a decimal number whose last digit is the minor and whose
        // rest is the major: 0x000C is 12, so 1.2. Then come two hex digits of type (02, patch)
        // and two of secondary (03).
        assertTrue(SenaUtilData.getVersionFromHexString(version, "000C0203"));
        assertEquals("1.2.2.3", fields(version));
        assertEquals("1.2.3", SenaUtilData.getVersionStringFrom(version));
        // 0x0065 is 101, so major 10 and minor 1. Type 01 is rc and secondary 0x0a is 10, which
        // prints as "10.1rc10".
        assertTrue(SenaUtilData.getVersionFromHexString(version, "0065010a"));
        assertEquals("minor is one digit: 0x65 = 101", "10.1.1.10", fields(version));
        assertEquals("10.1rc10", SenaUtilData.getVersionStringFrom(version));
        for (String bad : new String[] {null, "000C020", "000C02030", "000G0203"}) {
            assertFalse(bad, SenaUtilData.getVersionFromHexString(version, bad));
            assertEquals(bad, "10.1.1.10", fields(version));
        }

        // The five-field info form maps its first four fields to major, minor, type and secondary.
        assertTrue(SenaUtilData.getVersionFromInfoVersionString(version, "1.2.1.3.0"));
        assertEquals("1.2.1.3", fields(version));
        assertTrue("fifth field ignored", SenaUtilData.getVersionFromInfoVersionString(version, "3.4.2.5.x"));
        assertEquals("3.4.2.5", fields(version));
        for (String bad : new String[] {null, "1.2.1.3", "10.20.1.30", "1.2.1.3.0.0", "1.2.x.3.0", "10.2.1.3."}) {
            assertFalse(bad, SenaUtilData.getVersionFromInfoVersionString(version, bad));
            assertEquals(bad, "3.4.2.5", fields(version));
        }

        assertEquals("1.2", SenaUtilData.getVersionStringFrom(v("1.2")));
        // An all-zero version formats to null, not "0.0".
        assertNull(SenaUtilData.getVersionStringFrom(v("0.0")));
        // A type other than plain, rc or patch appends the secondary number directly after
        // major.minor: 3.4 with secondary 5 gives "3.45".
        version.versionSecondaryType = 5;
        assertEquals("other types: number without separator", "3.45", SenaUtilData.getVersionStringFrom(version));
    }

    @Test
    public void textHelpersReplaceCrLfRemoveCommasAndTakeFileNames() {
        // replaceCRLF works on the escaped text backslash-r backslash-n, not on real CR and LF
        // characters. A run of them becomes one newline, and a leading one is dropped.
        assertEquals("a\nb", SenaUtilData.replaceCRLF("a\\r\\nb"));
        assertEquals("repeats collapse", "a\nb", SenaUtilData.replaceCRLF("a\\r\\n\\r\\nb"));
        assertEquals("leading one dropped", "b", SenaUtilData.replaceCRLF("\\r\\nb"));
        assertEquals("a\n", SenaUtilData.replaceCRLF("a\\r\\n"));
        assertEquals("real CR/LF untouched", "a\r\nb\\r", SenaUtilData.replaceCRLF("a\r\nb\\r"));
        assertNull(SenaUtilData.replaceCRLF(null));
        assertNull(SenaUtilData.replaceCRLF(""));

        // Empty input gives null, but input made only of commas gives the empty string.
        assertEquals("1234567", SenaUtilData.removeComma("1,234,567"));
        assertEquals("ab", SenaUtilData.removeComma(",a,,b,"));
        assertEquals("", SenaUtilData.removeComma(",,,"));
        assertNull(SenaUtilData.removeComma(""));
        assertNull(SenaUtilData.removeComma(null));

        // The result is the text after the last slash. It is null when nothing follows that slash
        // or there is no slash at all.
        assertEquals("qsg_wds_en_2.pdf", MainActivity.getFileNameFromURL("http://127.0.0.1:8480/guides/qsg_wds_en_2.pdf"));
        assertEquals("a.pdf", MainActivity.getFileNameFromURL("/a.pdf"));
        assertNull("trailing slash", MainActivity.getFileNameFromURL("http://127.0.0.1:8480/guides/"));
        assertNull("no slash", MainActivity.getFileNameFromURL("a.pdf"));
        assertNull(MainActivity.getFileNameFromURL(""));
        assertNull(MainActivity.getFileNameFromURL(null));
    }

    @Test
    public void addressesLoseAndRegainTheirColons() {
        // Colons are removed and letter case is kept. Null gives the empty string rather than
        // null.
        assertEquals("001A7Dda7113", SenaUtilData.getPureAddress("00:1A:7D:da:71:13"));
        assertEquals("", SenaUtilData.getPureAddress(null));
        assertEquals("", SenaUtilData.getPureAddress(":::"));

        // Exactly twelve hex digits are needed; they are upper-cased and split into pairs by
        // colons. Any other length, a non-hex digit or a colon gives null.
        assertEquals("00:1A:7D:DA:71:13", SenaUtilData.getAddressFromPureAddress("001a7dda7113"));
        assertEquals("FF:FF:FF:FF:FF:FF", SenaUtilData.getAddressFromPureAddress("ffffffffffff"));
        for (String bad : new String[] {null, "", "001a7dda711", "001a7dda71130", "001a7dda711g",
                "00:1a:7d:da:"}) {
            assertNull(bad, SenaUtilData.getAddressFromPureAddress(bad));
        }
    }

    @Test
    public void languageCodesMapToTheUnitsLanguageAndTheHeadsetFallsBackToEnglish() {
        // get() without setup() creates the activity without running its lifecycle; only its
        // resources and context are used.
        MainActivity owner = Robolectric.buildActivity(MainActivity.class).get();
        SenaUtilData data = new SenaUtilData(owner);
        Resources res = owner.getResources();
        String[] codes = {"en", "fr", "es", "it", "de", "ko", "ja", "nl", "ru", "zh", "fi"};
        int[] names = {R.string.wds_apmode_wifimode_settings_voice_prompt_language_english,
                R.string.wds_apmode_wifimode_settings_voice_prompt_language_french,
                R.string.wds_apmode_wifimode_settings_voice_prompt_language_spanish,
                R.string.wds_apmode_wifimode_settings_voice_prompt_language_italian,
                R.string.wds_apmode_wifimode_settings_voice_prompt_language_german,
                R.string.wds_apmode_wifimode_settings_voice_prompt_language_korean,
                R.string.wds_apmode_wifimode_settings_voice_prompt_language_japanese,
                R.string.wds_apmode_wifimode_settings_voice_prompt_language_dutch,
                R.string.wds_apmode_wifimode_settings_voice_prompt_language_russian,
                R.string.wds_apmode_wifimode_settings_voice_prompt_language_chinese,
                R.string.wds_apmode_wifimode_settings_voice_prompt_language_finnish};
        // Ties the code table to the language constants: index 0 is English, and the table runs up
        // to Finnish, the highest constant.
        assertEquals(SenaUtilData.WDS_LANGUAGE_FINNISH + 1, codes.length);
        for (int i = 0; i < codes.length; i++) {
            // Besides returning the index, the lookup stores it in wdsLanguage. The name and code
            // getters then read from that field.
            assertEquals(codes[i], i, data.getWDSLanguageFromCode(codes[i]));
            assertEquals(codes[i], data.wdsLanguage, i);
            assertEquals(codes[i], res.getString(names[i]), data.getWDSLanguageName());
            assertEquals(codes[i], data.getWDSLanguageCode());
        }
        assertEquals(SenaUtilData.WDS_LANGUAGE_KOREAN, data.getWDSLanguageFromCode("ko"));
        // Matching is case-sensitive, so "FR" is unknown. A miss returns -1 and stores it, so the
        // name and code getters return null afterwards.
        for (String unknown : new String[] {"FR", "xx", ""}) {
            assertEquals(unknown, -1, data.getWDSLanguageFromCode(unknown));
            assertNull(data.getWDSLanguageName());
            assertNull(data.getWDSLanguageCode());
        }
        try {
            data.getWDSLanguageFromCode(null);
            fail("a null code throws");
        } catch (NullPointerException expected) {
        }

        // Two modes are added so headset index 1 exists. The selected index makes the "current"
        // getter read that same headset.
        data.wdsWifiModes.add(new SenaUtilWDSWifiMode());
        data.wdsWifiModes.add(new SenaUtilWDSWifiMode());
        data.wdsWifiModeSelectedIndex = 1;
        assertEquals(SenaUtilData.WDS_LANGUAGE_DUTCH, data.getHSLanguageFromCode("nl", 1));
        assertEquals(res.getString(names[7]), data.getCurrentHSLanguageName());
        // Unlike the unit lookup, an unknown headset code falls back to English (0), not -1.
        assertEquals("unknown: English, not -1", 0, data.getHSLanguageFromCode("xx", 1));
        assertEquals(res.getString(names[0]), data.getHSLanguageName(1));
        // Only the headset at the given index is changed; headset 0 keeps its default language.
        assertEquals("only the given headset", 0, data.wdsWifiModes.get(0).hsLanguage);
    }

    private static SenaUtilDocument doc(String language, String url) {
        SenaUtilDocument d = new SenaUtilDocument();
        d.language = language;
        d.url = url;
        // The size is derived from the URL, so a size assertion also shows which entry was picked.
        d.size = url + " size";
        return d;
    }

    @Test
    public void guideListsFollowTheUnitTypeAndTheAppLanguage() {
        // The app language under the test runner is "en".
        SenaUtilData data = new SenaUtilData(Robolectric.buildActivity(MainActivity.class).get()); // language "en"
        data.quickStartGuideURLsWDS.add(doc("fr", "wds-fr"));
        data.quickStartGuideURLsWDS.add(doc("EN", "wds-EN"));
        data.quickStartGuideURLsWDS.add(doc("en", "wds-en"));
        data.quickStartGuideURLsWC.add(doc("fr", "wc-fr"));
        data.quickStartGuideURLsWC.add(doc("de", "wc-de"));
        data.quickStartGuideURLsWA.add(doc("en", "wa-en"));
        data.quickStartGuideURLsWA.add(doc("fr", "wa-fr"));

        // The match ignores case, and the first hit wins: "EN" at index 1 comes before "en" at
        // index 2.
        assertEquals("first match, any case", 1, data.getIndexQuickStartGuideURL(SenaUtilData.WDS_TYPE_WDS));
        assertEquals("wds-EN", data.getQuickStartGuideURL(SenaUtilData.WDS_TYPE_WDS));
        // With no entry for the app language, the last entry of the list is used.
        assertEquals("no match: the last", 1, data.getIndexQuickStartGuideURL(SenaUtilData.WDS_TYPE_WC));
        assertEquals("wc-de size", data.getQuickStartGuideURLSize(SenaUtilData.WDS_TYPE_WC));
        // Every type other than WDS and WC reads the WA list.
        for (int type : new int[] {SenaUtilData.WDS_TYPE_WA, SenaUtilData.WDS_TYPE_WAN, SenaUtilData.WDS_TYPE_WAN2,
                SenaUtilData.WDS_TYPE_NONE}) {
            assertEquals(0, data.getIndexQuickStartGuideURL(type));
            assertEquals("wa-en", data.getQuickStartGuideURL(type));
            assertEquals("wa-en size", data.getQuickStartGuideURLSize(type));
        }
        java.util.List<SenaUtilDocument> wcList = data.quickStartGuideURLsWC;
        // Initialising empties the lists in place rather than replacing them, so held references
        // stay valid. An empty list gives index -1.
        data.initializeQuickStartGuideAndManualURLs();
        assertSame("lists are reused", wcList, data.quickStartGuideURLsWC);
        assertEquals("empty list", -1, data.getIndexQuickStartGuideURL(SenaUtilData.WDS_TYPE_WC));
    }

    @Test
    public void headsetProductIdsGiveNameImageAndUnitLanguageSupport() {
        assertEquals("30K", SenaUtilWDSWifiMode.getHSProductNameFromHSProductID("3110"));
        assertEquals("20S", SenaUtilWDSWifiMode.getHSProductNameFromHSProductID("421000"));
        assertEquals("Boom Audio 20S", SenaUtilWDSWifiMode.getHSProductNameFromHSProductID("42100b"));
        assertEquals("Boom Audio 20S EVO", SenaUtilWDSWifiMode.getHSProductNameFromHSProductID("42301B"));
        // Only the 42100x and 4230xx IDs accept either letter case, as the two asserts above show.
        // Other IDs must match exactly, so a trailing space fails.
        assertNull("other IDs are case-sensitive", SenaUtilWDSWifiMode.getHSProductNameFromHSProductID("3110 "));
        assertNull(SenaUtilWDSWifiMode.getHSProductNameFromHSProductID("9999"));
        assertNull(SenaUtilWDSWifiMode.getHSProductNameFromHSProductID(null));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        Resources res = activity.getResources();
        // getDrawable returns a new Drawable each time. Comparing ConstantState objects checks
        // that both come from the same resource.
        Object k30 = res.getDrawable(R.drawable.wds_firmware_update_30k).getConstantState();
        assertSame(res.getDrawable(R.drawable.wds_firmware_update_50r).getConstantState(),
                SenaUtilWDSWifiMode.getHSProductDrawableFromHSProductID(activity, "3134").getConstantState());
        assertSame(res.getDrawable(R.drawable.wds_firmware_update_20s_evo).getConstantState(),
                SenaUtilWDSWifiMode.getHSProductDrawableFromHSProductID(activity, "42300b").getConstantState());
        // An unknown or null ID falls back to the 30K image rather than null.
        assertSame(k30, SenaUtilWDSWifiMode.getHSProductDrawableFromHSProductID(activity, "9999").getConstantState());
        assertSame(k30, SenaUtilWDSWifiMode.getHSProductDrawableFromHSProductID(activity, null).getConstantState());

        // Unit language: 3116/3146/3132/3134 always, 3110 from 2.1 (major.minor only), nothing else.
        String[][] support = {{"3116", null, "true"}, {"3134", "0.1", "true"}, {"3110", "2.1rc1", "true"},
                {"3110", "2.1.3", "true"}, {"3110", "2.0.9", "false"}, {"3110", "1.9", "false"}, {"3110", "N/A", "false"},
                {"3110", null, "false"}, {"3110", "", "false"}, {"5530", "9.9", "false"}, {null, "9.9", "false"}};
        // One mode is reused across the cases, and each case overwrites both fields.
        SenaUtilWDSWifiMode mode = new SenaUtilWDSWifiMode();
        for (String[] c : support) {
            mode.hsProductID = c[0];
            mode.hsVersionCurrent = c[1];
            // Product 3110 supports the unit language from version 2.1 on, judged by major and
            // minor only, so 2.1rc1 passes. A missing or unparseable version fails.
            assertEquals(c[0] + " " + c[1], Boolean.parseBoolean(c[2]), mode.supportUnitLanguage());
        }
        // Updating the unit language also needs the current version at least the latest, rc included.
        String[][] update = {{"3110", "2.1", "2.1", "true"}, {"3110", "2.1.1", "2.1", "true"},
                {"3110", "2.1rc2", "2.1", "false"}, {"3116", "1.0", null, "false"}, {"3116", null, "1.0", "false"},
                {"5530", "2.0", "1.0", "false"}};
        for (String[] c : update) {
            mode.hsProductID = c[0];
            mode.hsVersionCurrent = c[1];
            mode.hsVersionLatest = c[2];
            // Updating also needs the current version at or above the latest with rc counted, so
            // 2.1rc2 against 2.1 fails. A null on either version fails too.
            assertEquals(c[0] + " " + c[1] + " " + c[2], Boolean.parseBoolean(c[3]), mode.updateUnitLanguage());
        }
    }
}
