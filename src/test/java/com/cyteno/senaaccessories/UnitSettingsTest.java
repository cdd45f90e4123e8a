package com.cyteno.senaaccessories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;

/** Job 5: the unit's settings page (right arrow on the dashboard). */
public class UnitSettingsTest extends UnitTestSupport {
    /**
     * language=en gives the starting English, and autoupdate=0 means the first tap turns auto
     * update on.
     */
    private static final String GARAGE = "unit name=Garage address=127.0.0.2 headset=3132 language=en autoupdate=0";

    @Test
    public void settingsChangeTheUnitAndTheNameKeepsItsRule() throws Exception {
        openDashboard(GARAGE);
        openSettings();
        MainActivity a = activity;
        assertEquals("English", text(a.tvWDSAPModeWifiModeSettingsVoicePromptLanguage));
        assertEquals("Garage", text(a.tvWDSAPModeWifiModeSettingsWifiSettings));

        a.ivWDSAPModeWifiModeSettingsAutoFirmwareUpdate.performClick();
        // The change goes to the unit first, so the test waits until the page is settled again and
        // the switch is selected.
        runUntil("auto update on", () -> settled() && a.ivWDSAPModeWifiModeSettingsAutoFirmwareUpdate.isSelected());
        // The unit answers SUCCESS|1 only if a set_autoupdate request with value 1 reached it.
        assertEquals("SUCCESS|1", unitSays("autoupdate"));

        a.llWDSAPModeWifiModeSettingsVoicePromptLanguage.performClick();
        AlertDialog languages = (AlertDialog) dialog();
        // The test expects the second item (index 1) to be French, stored on the unit as fr.
        shadowOf(languages).clickOnItem(1);
        languages.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil("French", () -> settled() && text(a.tvWDSAPModeWifiModeSettingsVoicePromptLanguage).equals("French"));
        assertEquals("SUCCESS|fr", unitSays("language"));

        // Multi support is only checked as a preference read back from storage; no unit command is
        // queried for it.
        a.ivWDSAPModeWifiModeSettingsWDSMultiSupport.performClick();
        assertTrue(a.ivWDSAPModeWifiModeSettingsWDSMultiSupport.isSelected());
        assertTrue(preferences().getBoolean("KeyWDSMultiSupport", false));

        a.llWDSAPModeWifiModeSettingsWifiSettings.performClick();
        // Lets the name dialog appear before it is fetched.
        idle(100);
        AlertDialog name = (AlertDialog) dialog();
        EditText field = (EditText) shadowOf(name).getView();
        String error = a.getString(R.string.wds_apmode_wifimode_settings_wifi_settings_error);
        // The first name is three characters and the second twenty-one; the third has a leading
        // space and an underscore. The test expects each to be refused.
        for (String wrong : new String[] {"Gar", "Twenty-one characters", " -ab_c"}) {
            field.setText(wrong);
            name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // A refused name must leave the same dialog as the latest one, with the error appended
            // at the end of its message.
            assertSame(wrong, name, dialog());
            assertTrue(wrong, shadowOf(name).getMessage().toString().endsWith(error));
        }
        // Leading and trailing spaces are given on purpose; the test expects the app to store the
        // trimmed 20-character name.
        field.setText(" Big-Shed number 2-34 ");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(name.isShowing());
        runUntil("the new name", () -> settled() && text(a.tvWDSAPModeWifiModeSettingsWifiSettings).equals("Big-Shed number 2-34"));
        assertEquals("SUCCESS|Big-Shed number 2-34", unitSays("ssid"));
        // The test expects no toast, since showing one would mean the app reported a failure.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressExplainsASettingAndTheDescriptionArrowOpensOrSwitches() throws Exception {
        openDashboard(GARAGE);
        openSettings();
        MainActivity a = activity;
        // The two arrays are parallel: a long press on settings[i] must show the text of infos[i].
        View[] settings = {a.tvWDSAPModeWifiModeSettingsAutoFirmwareUpdateTitle, a.llWDSAPModeWifiModeSettingsVoicePromptLanguage,
            a.tvWDSAPModeWifiModeSettingsWDSMultiSupportTitle, a.llWDSAPModeWifiModeSettingsWifiSettings};
        int[] infos = {R.string.wds_apmode_wifimode_settings_auto_firmware_update_info,
            R.string.wds_apmode_wifimode_settings_voice_prompt_language_info,
            R.string.wds_apmode_wifimode_settings_wds_multi_support_info,
            R.string.wds_apmode_wifimode_settings_wifi_settings_info_wds};
        for (int i = 0; i < settings.length; i++) {
            // A longtap holds the finger down for 1000 ms before lifting.
            Phone.touch(settings[i], "longtap");
            AlertDialog info = (AlertDialog) dialog();
            assertEquals(a.getString(infos[i]), shadowOf(info).getMessage().toString());
            info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }

        Phone.touch(a.ivWDSSettingDescriptionRight, "tap");
        AlertDialog description = (AlertDialog) dialog();
        assertEquals(a.getString(R.string.dialog_message_setting_description), shadowOf(description).getMessage().toString());
        description.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A swipe on the arrow opens no dialog; instead it hides the right arrow and shows the
        // left one.
        Phone.touch(a.ivWDSSettingDescriptionRight, "swipe");
        assertNull(dialog());
        assertTrue(a.ivWDSSettingDescriptionLeft.isShown());
        assertFalse(a.ivWDSSettingDescriptionRight.isShown());
    }

    private boolean settled() {
        // 11 is the WDS step that openSettings also waits for on the settings page.
        return settled(11, activity.llWDSAPModeWifiModeSettings);
    }

    /** The unit's own answer to a read command: what the app's request changed there. */
    private static String unitSays(String command) throws Exception {
        try (InputStream in = new URL("http://127.0.0.2:2050/" + command).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }
}
