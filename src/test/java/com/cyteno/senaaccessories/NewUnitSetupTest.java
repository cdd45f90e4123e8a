package com.cyteno.senaaccessories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;

/** Job 8: a new unit's setup, from the first page to the dashboard of the unit on the network. */
public class NewUnitSetupTest extends AppTestSupport {

    /** A unit in setup mode (its own access point, at the phone's Wi-Fi gateway) and nothing else. */
    private static final String SETUP_UNIT = "unit name=Porch address=127.0.0.4 type=2 joined=no join_seconds=0.2\n"
            + "ap ssid=Home encryption=on password=secret123\n"
            + "ap ssid=GuestNet encryption=off\n";

    /**
     * Waits until the app shows WDS step modeWDS with the bottom button reading button, ready for a
     * tap, and still does after half a second (a person's reaction time).
     */
    private void step(int modeWDS, String button) throws InterruptedException {
        BooleanSupplier shown = () -> activity.modeWDS == modeWDS && activity.actionEnabled()
                && activity.btWDS.getVisibility() == View.VISIBLE && activity.btWDS.getText().toString().equals(button);
        runUntil("step " + modeWDS + " (" + button + ")", shown);
        for (int i = 0; i < 5; i++) {
            idle(100);
            Thread.sleep(10);
        }
        runUntil("step " + modeWDS + " (" + button + ")", shown);
    }

    /** Starts on the first page: no unit is on the phone's network. */
    private void startOnFirstPage() throws Exception {
        startUnits(SETUP_UNIT);
        acceptTermsBefore();
        startApp();
        step(0, "New unit setup");
    }

    private void tapRow(String ssid) {
        int index = -1;
        for (int i = 0; i < activity.data.scannedAPs.size(); i++) {
            if (activity.data.scannedAPs.get(i).ssid.equals(ssid)) {
                index = i;
            }
        }
        assertTrue(ssid + " listed", index >= 0);
        activity.lvWDSAPModeSelectAP.performItemClick(activity.lvWDSAPModeSelectAP.getChildAt(index), index, index);
        idle(10);
    }

    @Test
    public void setsUpANewUnitFromTheFirstPageToItsDashboard() throws Exception {
        startOnFirstPage();
        activity.btWDS.performClick();
        step(2, "Next");
        activity.btWDS.performClick();
        step(3, "Next");
        activity.btWDS.performClick();
        step(4, "Go to Wi-Fi settings");

        // The phone's Wi-Fi settings: the person joins the unit's own access point and comes back.
        activity.btWDS.performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(settings);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.intent.getAction());
        assertEquals(1002, settings.requestCode);
        Phone.joinWifi("Porch");
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        step(5, "Next");
        assertEquals("Your phone is connected to the unit.", activity.tvWDSAPModeWifiModeSuccessHeader.getText().toString());

        activity.btWDS.performClick();
        step(6, "Next");
        assertEquals("Porch", activity.tvWDSAPModeWifiModeSettingsWifiSettings.getText().toString());
        activity.btWDS.performClick();
        step(7, "Rescan");
        assertEquals(2, activity.lvWDSAPModeSelectAP.getAdapter().getCount());
        assertEquals("the scan's frequency", "2.437 GHz", activity.data.scannedAPs.get(0).frequency);

        activity.btWDS.performClick(); // Rescan: the list empties and fills again from the unit
        assertEquals(0, activity.lvWDSAPModeSelectAP.getAdapter().getCount());
        step(7, "Rescan");
        assertEquals(2, activity.lvWDSAPModeSelectAP.getAdapter().getCount());

        tapRow("Home");
        step(8, "Connect");
        activity.btWDS.performClick(); // no password: only the hint
        assertEquals("Enter the password for Home.", ShadowToast.getTextOfLatestToast());
        assertEquals(8, activity.modeWDS);

        activity.etWDSAPModeEnterPasswordPassword.setText("secret123");
        activity.btWDS.performClick();
        // The unit joins Home; the app finds it there after its 6 s wait.
        step(9, "Setup complete");
        assertEquals("The unit is now connected to the network.", activity.tvWDSAPModeWifiModeSuccessHeader.getText().toString());
        assertEquals("127.0.0.4", activity.data.wdsWifiModes.get(activity.data.wdsWifiModeSelectedIndex).ipAddress);

        activity.btWDS.performClick();
        runUntil("the unit's dashboard", () -> activity.modeWDS == 10
                && activity.flWDSWifiModeDashboard.getVisibility() == View.VISIBLE);
        assertEquals("Porch", activity.data.wdsSSID);
    }

    @Test
    public void cancelSetupReturnsToTheFirstPageAndAnOpenNetworkNeedsNoPassword() throws Exception {
        startOnFirstPage();
        activity.btWDS.performClick();
        step(2, "Next");
        activity.btWDS.performClick();
        step(3, "Next");
        activity.tvWDSAPModeChangeConnectedAPCancelSetup.performClick();
        step(0, "New unit setup");
        assertEquals(View.VISIBLE, activity.llWDSAPModeFirst.getVisibility());

        activity.btWDS.performClick();
        step(2, "Next");
        activity.btWDS.performClick();
        step(3, "Next");
        activity.btWDS.performClick();
        step(4, "Go to Wi-Fi settings");
        activity.btWDS.performClick();
        Phone.joinWifi("Porch");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        step(5, "Next");
        activity.btWDS.performClick();
        step(6, "Next");
        activity.btWDS.performClick();
        step(7, "Rescan");
        tapRow("GuestNet"); // no password page: the unit joins it at once
        step(9, "Setup complete");
        assertEquals("The unit is now connected to the network.", activity.tvWDSAPModeWifiModeSuccessHeader.getText().toString());
        activity.btWDS.performClick();
        runUntil("the unit's dashboard", () -> activity.modeWDS == 10
                && activity.flWDSWifiModeDashboard.getVisibility() == View.VISIBLE);
    }
}
