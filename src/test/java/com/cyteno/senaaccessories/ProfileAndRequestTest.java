/*
 * Exercises the profile's email choice and one device request against a local web server and units
 * the tests start. The first test seeds two sent emails and opens the profile page from the
 * dashboard menu. It then checks when Submit is enabled and submits a new email and then an
 * earlier one, counting the check and register requests the web server logs. The second test turns
 * auto firmware update on from the settings page and confirms the change by asking the unit
 * directly. It then takes the unit offline so the next toggle fails and raises the failure toast.
 */
package com.cyteno.senaaccessories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.WebServer;

/**
 * Issue 3: the classes the app joins. The profile's email choice (SenaUtilProfile.addEmail) and
 * the registration it starts; a request (AsyncTaskWDSRequest) reaching a unit and its reply, or
 * its failure, reaching the handler.
 */
public class ProfileAndRequestTest extends AppTestSupport {

    /**
     * Only registration calls are counted, so the check request that comes before each one does
     * not change the total.
     */
    private long registerRequests() {
        return web.requests().stream().filter(r -> r.startsWith("/profile/register")).count();
    }

    @Test
    public void profileSubmitsOnlyANewEmailMakesItCurrentAndRegistersIt() throws Exception {
        acceptTermsBefore();
        preferences().edit().putInt("KeyProfileEmailIndex", 1)
                .putString("KeyProfileEmailEmail00", "first@example.com").putBoolean("KeyProfileEmailCaseSent00", true)
                .putString("KeyProfileEmailEmail01", "old@example.com").putBoolean("KeyProfileEmailCaseSent01", true)
                .commit();
        web = WebServer.start(8480);
        startUnits("unit name=Garage address=127.0.0.2\n"); // found at once: shorter than a search for none
        startApp();
        runUntil("the dashboard", () -> activity.modeWDS == 10 && activity.actionEnabled());
        activity.ivWDSSlideMenu.performClick();
        activity.llSlideMenuProfile.performClick();
        runUntil("the profile page", () -> activity.mode == 6 && activity.llProfilePage != null
                && activity.llProfilePage.getVisibility() == View.VISIBLE);

        EditText field = activity.etProfileEmail;
        Button submit = activity.btProfileSubmit;
        assertEquals("old@example.com", field.getText().toString());
        assertFalse(submit.isEnabled());
        String[][] cases = {{" old@example.com ", "false"}, {"   ", "false"}, {"", "false"},
                {"first@example.com", "true"}, {"Old@example.com", "true"}, {" new@example.com", "true"}};
        for (String[] c : cases) {
            field.setText(c[0]);
            assertEquals("'" + c[0] + "'", Boolean.parseBoolean(c[1]), submit.isEnabled());
        }

        submit.performClick();
        runUntil("the mail-sent dialog", () -> dialog() != null);
        AlertDialog sent = (AlertDialog) dialog();
        assertEquals(activity.getString(R.string.url_profile_confirm),
                ((TextView) sent.findViewById(android.R.id.message)).getText().toString());
        assertEquals(Arrays.asList("/profile/check?email=new%40example.com", "/profile/register?email=new%40example.com"),
                web.requests().stream().filter(r -> r.startsWith("/profile")).collect(Collectors.toList()));
        // The new email is appended after the two seeded entries, at index 2, and becomes current.
        assertEquals(2, activity.data.profile.emailIndex);
        assertEquals("new@example.com", activity.data.profile.emails.get(2).email);
        // Waits until the new entry is marked sent and the page has redrawn, with Submit disabled
        // because the field now holds the current email.
        runUntil("the page redrawn", () -> activity.data.profile.emails.get(2).caseSent && !submit.isEnabled());
        assertEquals("new@example.com", field.getText().toString());
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // An earlier email becomes current again without a second entry; it was sent before.
        field.setText("first@example.com");
        submit.performClick();
        runUntil("the earlier email current", () -> activity.data.profile.emailIndex == 0 && !submit.isEnabled());
        idle(500);
        assertEquals(3, activity.data.profile.emails.size());
        assertEquals(1, registerRequests());
        assertEquals(0, preferences().getInt("KeyProfileEmailIndex", -1));
        assertEquals("new@example.com", preferences().getString("KeyProfileEmailEmail02", null));
    }

    /**
     * Reads the unit's HTTP reply directly, without going through the app, so the test sees the
     * setting the unit now holds.
     */
    private static String ask(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        } finally {
            c.disconnect();
        }
    }

    @Test
    public void autoUpdateSetReachesTheUnitAndAFailedOneShowsTheToast() throws Exception {
        acceptTermsBefore();
        startUnits("unit name=Garage address=127.0.0.2 headset=3110 hs_version=2.1 autoupdate=0\n");
        startApp();
        runUntil("the dashboard", () -> activity.mode == 1 && activity.modeWDS == 10 && activity.actionEnabled());
        activity.ivWDSRight.performClick();
        runUntil("the settings page", () -> activity.modeWDS == 11 && activity.actionEnabled());
        ImageView toggle = activity.ivWDSAPModeWifiModeSettingsAutoFirmwareUpdate;
        assertFalse(toggle.isSelected());

        toggle.performClick();
        runUntil("the 110 reply", () -> toggle.isSelected() && activity.actionEnabled());
        assertEquals("SUCCESS|1", ask("http://127.0.0.2:2050/autoupdate"));
        // With the unit offline, the second toggle's request fails. The app shows the failure
        // toast and stays on the settings page, mode 11.
        units.setOnline("Garage", false);
        toggle.performClick();
        String failed = activity.getString(R.string.apply_device_setting_failed);
        runUntil("the failure toast", () -> failed.equals(ShadowToast.getTextOfLatestToast()) && activity.actionEnabled());
        assertEquals(11, activity.modeWDS);
    }
}
