package com.cyteno.senaaccessories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;

/** Jobs 6 and 7: the headset and the unit (cradle) firmware updates, from the dashboard. */
public class FirmwareUpdateTest extends AppTestSupport {

    /** Starts the app on these units and waits for the dashboard of the unit found. */
    private void openDashboard(String units) throws Exception {
        startUnits(units);
        acceptTermsBefore();
        startApp();
        runUntil("the dashboard", this::dashboardShown);
    }

    private boolean dashboardShown() {
        return activity.modeWDS == 10 && activity.flWDSWifiModeDashboard.getVisibility() == View.VISIBLE
                && activity.actionEnabled();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** The open dialog's message must hold this text; then the given button is pressed. */
    private void answer(String message, int button) {
        AlertDialog shown = (AlertDialog) dialog();
        assertNotNull("a dialog saying: " + message, shown);
        String said = ((TextView) shown.findViewById(android.R.id.message)).getText().toString();
        assertTrue(said, said.contains(message));
        shown.getButton(button).performClick();
        idle(10);
    }

    /** A person's pause of about two seconds before the next tap; the app's requests land meanwhile. */
    private static void pause() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            idle(100);
            Thread.sleep(10);
        }
    }

    private boolean updatedPageShown() {
        return activity.modeWDS == 13 && activity.actionEnabled()
                && activity.tvWDSAPModeWifiModeSuccessHeader != null
                && activity.tvWDSAPModeWifiModeSuccessHeader.getText().toString().equals("The update is complete.")
                && activity.btWDS.getText().toString().equals("Confirm");
    }

    @Test
    public void headsetUpdateRunsThroughTheProgressPageToTheUpdatedPage() throws Exception {
        openDashboard("unit name=Garage address=127.0.0.2 headset=3110 hs_version=2.0 hs_latest=2.1 progress_step=50");
        assertEquals("2.0", text(activity.tvWDSWifiModeDashboardProductCurrentVersion));
        assertEquals(View.VISIBLE, activity.rlWDSWifiModeDashboardProductUpdate.getVisibility());

        activity.rlWDSWifiModeDashboardProductUpdate.performClick();
        answer("Update the 30K headset now?", DialogInterface.BUTTON_POSITIVE);

        Set<String> progress = new LinkedHashSet<>();
        runUntil("the updated page", () -> {
            if (activity.modeWDS == 12 && activity.tvWDSAPModeWifiModeProgressBarRate != null) {
                progress.add(activity.tvWDSAPModeWifiModeProgressBarRate.getText().toString());
            }
            return updatedPageShown();
        });
        // The progress page followed the unit's status step by step, to the last step.
        assertTrue(progress.toString(), progress.contains("50% (1/7)") && progress.contains("100% (7/7)"));

        pause();
        activity.btWDS.performClick();
        runUntil("the dashboard again", this::dashboardShown);
        assertEquals("2.1", text(activity.tvWDSWifiModeDashboardProductCurrentVersion));
        assertTrue(activity.rlWDSWifiModeDashboardProductUpdate.getVisibility() != View.VISIBLE);
    }

    @Test
    public void failedHeadsetUpdateOpensTheErrorDialogWhoseYesRetriesAndNoReturns() throws Exception {
        openDashboard("unit name=Workshop address=127.0.0.3 type=1 headset=3132 hs_version=1.0 hs_latest=1.1 "
                + "fail_headset=3132 progress_step=100");

        activity.rlWDSWifiModeDashboardProductUpdate.performClick();
        answer("headset now?", DialogInterface.BUTTON_POSITIVE);
        runUntil("the error dialog", () -> dialog() != null);
        assertEquals(12, activity.modeWDS);

        // No: back to the unit's dashboard, versions unchanged.
        answer("The headset update failed. Try again?", DialogInterface.BUTTON_NEGATIVE);
        runUntil("the dashboard", this::dashboardShown);
        assertEquals("1.0", text(activity.tvWDSWifiModeDashboardProductCurrentVersion));

        // Yes while the unit does not answer for a moment: the retry finds no unit a second
        // later and sends nothing; the unit's dashboard comes back once it answers again.
        activity.rlWDSWifiModeDashboardProductUpdate.performClick();
        answer("headset now?", DialogInterface.BUTTON_POSITIVE);
        runUntil("the error dialog", () -> dialog() != null);
        units.setOnline("Workshop", false);
        answer("The headset update failed. Try again?", DialogInterface.BUTTON_POSITIVE);
        pause();
        units.setOnline("Workshop", true);
        runUntil("the dashboard again", this::dashboardShown);
    }

    @Test
    public void unitUpdateRestartsTheUnitAndFindsItAgain() throws Exception {
        openDashboard("unit name=Workshop address=127.0.0.3 type=1 version=1.0 latest=1.1 progress_step=100 restart_seconds=1");
        assertEquals(View.VISIBLE, activity.rlWDSWifiModeDashboardWDSUpdate.getVisibility());

        activity.rlWDSWifiModeDashboardWDSUpdate.performClick();
        answer("Update the WC firmware now?", DialogInterface.BUTTON_POSITIVE);
        Set<String> progress = new LinkedHashSet<>();
        runUntil("the unit's last step", () -> {
            if (activity.modeWDS == 12 && activity.tvWDSAPModeWifiModeProgressBarRate != null) {
                progress.add(activity.tvWDSAPModeWifiModeProgressBarRate.getText().toString());
            }
            return progress.contains("100% (2/3)");
        });
        // The unit reports its last step twice and restarts; the app waits about 30 s for it,
        // its progress bar counting the seconds.
        runUntil("the wait for the restarted unit", () -> activity.wdsUpdating
                && activity.pbWDSAPModeWifiModeProgressBar.getProgress() >= 40
                && activity.pbWDSAPModeWifiModeProgressBar.getProgress() < 100);
        runUntil("the updated page", this::updatedPageShown);

        pause();
        activity.btWDS.performClick();
        runUntil("the dashboard again", this::dashboardShown);
        assertEquals("1.1", text(activity.tvWDSWifiModeDashboardWDSCurrentVersion));
        assertTrue(activity.rlWDSWifiModeDashboardWDSUpdate.getVisibility() != View.VISIBLE);
    }
}
