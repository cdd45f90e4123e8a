/*
 * Drives MainActivity through its pages and WDS setup steps with onBackPressed and checks where
 * each back lands. The wait helpers poll in real time until activity.mode, activity.modeWDS and
 * exactly one visible page match, with actions enabled. settle checks that state twice, around an
 * idle, so a queued page move cannot undo it unseen. tap, back and press each act and then run the
 * main looper for a while. The three tests cover the slide menu pages, the new-unit setup steps
 * and the steps reached from a unit's dashboard.
 */
package com.cyteno.senaaccessories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import standin.Phone;
import standin.WebServer;

/** Job 13: the back key (onBackPressed) on every page and WDS step. */
public class BackKeyTest extends AppTestSupport {
    /**
     * A unit the app finds at start, which takes it to the dashboard. Its headset's hs_latest is
     * above hs_version, so an update can be offered.
     */
    private static final String GARAGE = "unit name=Garage address=127.0.0.2 type=0 version=2.1 headset=3110"
            + " hs_version=2.0 hs_latest=2.1 progress_step=100\n";
    /**
     * A unit with joined=no and an access point Home in its scan, so the app stays on the first
     * page and walks the setup steps. secret123 is the password typed later.
     */
    private static final String PORCH = "unit name=Porch address=127.0.0.4 joined=no join_seconds=0.2\n"
            + "ap ssid=Home encryption=on password=secret123\n";
    /**
     * The full-screen pages that onlyPage checks against each other. WDS step pages are checked
     * only through the page each wait names.
     */
    private static final int[] PAGES = {R.id.ll_terms_and_conditions, R.id.ll_privacy_policy, R.id.ll_profile,
            R.id.ll_quick_guide_list, R.id.ll_pdf_view};

    /**
     * isShown also needs every ancestor visible, so a page inside a hidden container counts as not
     * shown.
     */
    private boolean shown(int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** This page is on screen, no other page of the app over it, and the app takes actions. */
    private boolean onlyPage(int id) {
        for (int page : PAGES) {
            if (page != id && shown(page)) {
                return false;
            }
        }
        return shown(id) && activity.actionEnabled();
    }

    /** Waits until the condition holds, and still holds once the app's pending page moves are done. */
    private void settle(String what, BooleanSupplier condition) {
        runUntil(what, condition);
        // The 600 ms lets delayed page moves that are already queued run before the second check.
        // A state that is passed through only on the way fails here.
        idle(600);
        runUntil(what, condition);
    }

    private void page(int mode, int id) {
        settle("page of mode " + mode, () -> activity.mode == mode && onlyPage(id));
    }

    private void step(int modeWDS, int page) {
        settle("WDS step " + modeWDS, () -> activity.mode == 1 && activity.modeWDS == modeWDS && onlyPage(page));
    }

    private void firstPage() {
        // Both modeWDS 0 and 1 are accepted, since either one shows the first WDS page.
        settle("the first WDS page", () -> activity.mode == 1 && activity.modeWDS <= 1
                && onlyPage(R.id.ll_wds_apmode_first));
    }

    private void dashboard() {
        step(10, R.id.fl_wds_wifimode_dashboard);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Gives the app 700 ms of main looper time for posted and delayed work before the next
        // step looks.
        idle(700);
    }

    private void back() {
        activity.onBackPressed();
        idle(700);
    }

    private void press(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        // Clicks a button of the dialog now on screen. dialog() returns null when none is shown,
        // and the click then throws.
        idle(300);
    }

    @Test
    public void pagesGoBackToWhereTheyCameFrom() throws Exception {
        startUnits(GARAGE);
        web = WebServer.start(8480);
        startApp();
        page(2, R.id.ll_terms_and_conditions);
        back();
        assertTrue("terms not accepted yet: back closes the app", activity.isFinishing());
        // The finishing activity is taken through to destroy before the app starts a second time
        // in the same test.
        controller.pause().stop().destroy();

        // From here on, starts come with the terms already accepted, so GARAGE leads straight to
        // the dashboard.
        acceptTermsBefore();
        startApp();
        dashboard();
        tap(R.id.iv_wds_slide_menu);
        back();
        assertFalse("back closes the menu", activity.isSlideMenuExpanded);
        dashboard();
        // Each entry holds a slide menu item, the mode it sets and the page it shows. Back from
        // each one must return to the dashboard.
        int[][] entries = {{R.id.ll_slide_menu_profile, 6, R.id.ll_profile},
                {R.id.ll_slide_menu_terms_and_conditions, 2, R.id.ll_terms_and_conditions},
                {R.id.ll_slide_menu_privacy_policy, 3, R.id.ll_privacy_policy}};
        for (int[] entry : entries) {
            tap(R.id.iv_wds_slide_menu);
            tap(entry[0]);
            page(entry[1], entry[2]);
            back();
            dashboard();
        }
        tap(R.id.iv_wds_slide_menu);
        tap(R.id.ll_slide_menu_quick_guide);
        press(DialogInterface.BUTTON_POSITIVE); // download the unit's guide: its PDF page
        page(5, R.id.ll_pdf_view);
        back();
        dashboard();

        // Back on the dashboard leads to the first page. With Garage then offline, the quick guide
        // opens its list page, mode 4, and no dialog is pressed.
        back();
        firstPage();
        units.setOnline("Garage", false);
        tap(R.id.iv_wds_slide_menu);
        tap(R.id.ll_slide_menu_quick_guide);
        page(4, R.id.ll_quick_guide_list);
        back();
        firstPage();
        back();
        assertTrue("back on the first WDS page closes the app", activity.isFinishing());
    }

    @Test
    public void newUnitSetupStepsGoBackOneStep() throws Exception {
        startUnits(PORCH);
        acceptTermsBefore();
        startApp();
        firstPage();
        tap(R.id.bt_wds);
        step(2, R.id.ll_wds_apmode_begin_wds);
        back();
        firstPage();
        tap(R.id.bt_wds);
        step(2, R.id.ll_wds_apmode_begin_wds);
        tap(R.id.bt_wds);
        step(3, R.id.ll_wds_apmode_change_connected_ap);
        back();
        step(2, R.id.ll_wds_apmode_begin_wds);
        tap(R.id.bt_wds);
        step(3, R.id.ll_wds_apmode_change_connected_ap);
        tap(R.id.bt_wds);
        step(4, R.id.ll_wds_apmode_connect_wds);
        back();
        step(3, R.id.ll_wds_apmode_change_connected_ap);
        tap(R.id.bt_wds);
        step(4, R.id.ll_wds_apmode_connect_wds);

        tap(R.id.bt_wds); // the phone's Wi-Fi settings: join the unit's own access point
        // The step opened the Wi-Fi settings for a result. The test joins the unit's own network
        // and then returns RESULT_OK, as if the user came back from settings.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        Phone.joinWifi("Porch");
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        // Once on the unit, back stays on the connected, settings and access point steps.
        step(5, R.id.ll_wds_apmode_wifimode_success);
        back();
        step(5, R.id.ll_wds_apmode_wifimode_success);
        tap(R.id.bt_wds);
        step(6, R.id.ll_wds_apmode_wifimode_settings);
        back();
        step(6, R.id.ll_wds_apmode_wifimode_settings);
        tap(R.id.bt_wds);
        step(7, R.id.ll_wds_apmode_select_ap);
        back();
        step(7, R.id.ll_wds_apmode_select_ap);

        ListView aps = activity.findViewById(R.id.lv_wds_apmode_select_ap);
        // Clicks the first scanned access point, which is Home in PORCH's scan.
        aps.performItemClick(aps.getChildAt(0), 0, 0);
        step(8, R.id.ll_wds_apmode_enter_password);
        back();
        step(7, R.id.ll_wds_apmode_select_ap);
        aps.performItemClick(aps.getChildAt(0), 0, 0);
        step(8, R.id.ll_wds_apmode_enter_password);
        ((EditText) activity.findViewById(R.id.et_wds_apmode_enter_password_password)).setText("secret123");
        // The password entered above matches PORCH's access point, so the connect succeeds and
        // step 9 shows.
        tap(R.id.bt_wds);
        step(9, R.id.ll_wds_apmode_wifimode_success);
        back();
        step(9, R.id.ll_wds_apmode_wifimode_success);
    }

    @Test
    public void unitStepsGoBackToTheDashboard() throws Exception {
        startUnits(GARAGE);
        acceptTermsBefore();
        startApp();
        dashboard();
        // The dashboard's first status poll (114) answers about a second after it shows.
        runUntil("the unit's status", () -> activity.data.wdsUpdateStatusExpected == 0);
        tap(R.id.iv_wds_right);
        // The right-hand icon on the dashboard opens the settings step as modeWDS 11, which
        // differs from the setup step 6 that shows the same page.
        step(11, R.id.ll_wds_apmode_wifimode_settings);
        back();
        dashboard();

        tap(R.id.rl_wds_wifimode_dashboard_product_update);
        press(DialogInterface.BUTTON_POSITIVE); // update the headset
        // modeWDS 12 is the progress page. step 13, the success page, follows once the update is
        // over.
        runUntil("the update's progress page", () -> activity.modeWDS == 12);
        back();
        assertEquals("back does nothing while updating", 12, activity.modeWDS);
        step(13, R.id.ll_wds_apmode_wifimode_success);
        back(); // as Confirm: the unit is read again
        dashboard();
        back();
        firstPage();
    }
}
