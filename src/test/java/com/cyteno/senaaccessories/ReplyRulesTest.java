/*
 * Checks how the activity's handler reads unit replies, whether they are fed in through
 * triggerHandler or come from units the test starts and takes online and offline. The cases cover
 * placeholders for unknown versions and a missing headset, and which records of a scan reply are
 * kept. They also cover how status replies keep the settings page or switch to the busy or update
 * page, and how a unit that stops answering is retried and finally left. Pages are identified by
 * the activity's mode and modeWDS values.
 */
package com.cyteno.senaaccessories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cyteno.senautilplus.data.SenaUtilAP;

import java.util.List;

import org.junit.Test;

/** The reply rules jobs 2 to 5 rest on: how the handler reads a unit's replies, retries and gives up. */
public class ReplyRulesTest extends UnitTestSupport {

    @Test
    public void unknownVersionsAndNoHeadsetShowAsUnknown() throws Exception {
        // 106 answers SUCCESS|N/A|1.2|2 (retried, then left), 107 answers ERROR|No headset paired
        openDashboard("unit name=Shed address=127.0.0.2 type=2 version=N/A latest=1.2 headset=none");
        MainActivity a = activity;
        // An N/A current version shows as '-'. The latest version is still shown, in plain white,
        // and the update control stays hidden.
        assertEquals("-", text(a.tvWDSWifiModeDashboardWDSCurrentVersion));
        assertEquals("1.2", text(a.tvWDSWifiModeDashboardWDSLatestVersion));
        assertEquals(a.getResources().getColor(R.color.text_white), a.tvWDSWifiModeDashboardWDSLatestVersion.getCurrentTextColor());
        assertEquals(View.INVISIBLE, a.rlWDSWifiModeDashboardWDSUpdate.getVisibility());
        assertEquals("Unknown headset", text(a.tvWDSWifiModeDashboardProduct));
        assertEquals("-", text(a.tvWDSWifiModeDashboardProductCurrentVersion));
        assertEquals("-", text(a.tvWDSWifiModeDashboardProductLatestVersion));
        assertEquals(View.INVISIBLE, a.rlWDSWifiModeDashboardProductUpdate.getVisibility());
        // The type label is polled for rather than asserted at once, since it may change after the
        // dashboard opens.
        runUntil("the type read as WA", () -> text(a.tvWDSWifiModeDashboardWDS).equals("WA"));
    }

    @Test
    public void scanReplyKeepsTheRecordsThatEndInQuality() {
        startApp();
        // Each of the three records starts with '-'. The third ends before any QUALITY line and is
        // dropped. 'ESSID|Cafe|Corner' keeps everything after the first bar, so an SSID may itself
        // contain bars. ENCRYPTION ON reads as true and off as false.
        activity.triggerHandler(101, "-\nADDRESS|00:1A:7D:DA:71:15\nESSID|Cafe|Corner\nPROTOCOL|IEEE 802.11bgn\n"
                + "FREQUENCY|2.437 GHz\nENCRYPTION|ON\nBITRATES|54 Mb/s\nQUALITY|20/70\n"
                + "-\nADDRESS|00:1A:7D:DA:71:14\nESSID|GuestNet\nENCRYPTION|off\nQUALITY|41/70\n"
                + "-\nADDRESS|00:1A:7D:DA:71:16\nESSID|Cut short\nENCRYPTION|on");
        idle(10);
        List<SenaUtilAP> aps = activity.data.scannedAPs;
        assertEquals(2, aps.size());
        assertEquals("00:1A:7D:DA:71:15", aps.get(0).bdAddress);
        assertEquals("Cafe|Corner", aps.get(0).ssid);
        assertTrue(aps.get(0).encryption);
        assertEquals("GuestNet", aps.get(1).ssid);
        assertFalse(aps.get(1).encryption);
    }

    @Test
    public void statusRepliesKeepOrLeaveThePage() throws Exception {
        openDashboard("unit name=Garage address=127.0.0.2 headset=3110");
        openSettings();
        MainActivity a = activity;
        a.data.wdsDoPing = false; // the keep-alive's own status polls would answer between these
        // Thirty rounds of idling and sleeping let any replies already in flight arrive before the
        // test feeds in its own.
        for (int i = 0; i < 30; i++) {
            idle(100);
            Thread.sleep(20);
        }

        // An IDLE status keeps the settings page, even when it carries an earlier update error.
        a.triggerHandler(114, "SUCCESS|IDLE|UPDATE_BT_FW_ERROR"); // an earlier failed headset update
        idle(200);
        assertTrue(settled(11, a.llWDSAPModeWifiModeSettings));

        // UPDATE_APP switches to the dashboard's busy state, with the busy text shown and the
        // right icon hidden.
        a.triggerHandler(114, "SUCCESS|UPDATE_APP");
        idle(200);
        assertEquals(10, a.modeWDS);
        assertEquals(a.getString(R.string.progress_bar_description_wds_busy), text(a.tvProgressBar));
        assertFalse(a.ivWDSRight.isShown());

        a.triggerHandler(114, "SUCCESS|UPDATE_BT_FW|3|40|0|2|7");
        idle(200);
        assertEquals(12, a.modeWDS);
        assertEquals("0% (1/7)", text(a.tvWDSAPModeWifiModeProgressBarRate)); // the page opens at step 1
        // The fourth field shows as the percentage, and the sixth and seventh as step and total:
        // 60, 4 and 7 give '60% (4/7)'.
        a.triggerHandler(114, "SUCCESS|UPDATE_BT_FW|21|60|0|4|7");
        idle(10);
        assertEquals("60% (4/7)", text(a.tvWDSAPModeWifiModeProgressBarRate));
    }

    @Test
    public void aUnitThatStopsAnsweringIsRetriedThenLeft() throws Exception {
        startUnits("unit name=Garage address=127.0.0.2 headset=3110");
        units.setOnline("Garage", false);
        acceptTermsBefore();
        startApp();
        runUntil("the first page", this::onFirstPage);

        units.setOnline("Garage", true);
        activity.btWDSAPModeFirstRescan.performClick();
        long end = System.currentTimeMillis() + 5000;
        // Sleeping instead of idling keeps the main looper from handling the find yet, so the test
        // can cut the unit off before its first request is sent.
        while (activity.data.wdsWifiModes.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(5); // found; its reading begins at the next idle
        }
        units.setOnline("Garage", false);
        // Waits for at least two resends of the unanswered request; bringing the unit back
        // afterwards lets a later retry succeed.
        runUntil("106 retried", () -> activity.wdsPacketRetriedCount >= 2);
        units.setOnline("Garage", true);
        runUntil("the dashboard", this::onDashboard);
        assertEquals("1.0", text(activity.tvWDSWifiModeDashboardWDSCurrentVersion)); // 106, on a retry

        activity.triggerHandler(114, "SUCCESS|UPDATE_BT_FW|2|50|0|1|7"); // a headset update under way
        idle(10);
        units.setOnline("Garage", false); // status polls retried, then the unit is searched for (5 times)
        // The longer limit covers the retried status polls and the five searches that follow them.
        runUntil("the first page again", 60, this::onFirstPage);
    }
}
