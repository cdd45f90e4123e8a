package com.cyteno.senaaccessories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import standin.Phone;

/** Job 9: the slide menu, its icon, drag, title and entries. */
public class SlideMenuTest extends AppTestSupport {
    /**
     * This unit has no joined=no, so it counts as joined; discovery finds it and the app can reach
     * its dashboard, and its name is what the menu's SSID line must show.
     */
    private static final String GARAGE = "unit name=Garage address=127.0.0.2 type=0 version=2.1 headset=3110 hs_version=2.0\n";

    /**
     * A view outside the current hierarchy gives null rather than throwing. isShown also needs
     * every ancestor to be visible, so a view inside a hidden page counts as not shown.
     */
    private boolean shown(int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Runs 600 ms of main-looper work so that the checks after it see the state the click led
        // to, not a half-run transition.
        idle(600);
    }

    /** The menu is open when the main layout has moved aside to show it. */
    private boolean menuOpen() {
        // Checks both the flag and the layout's position, so a flag that changes without the
        // layout moving, or the reverse, fails the test.
        return activity.isSlideMenuExpanded && activity.findViewById(R.id.ll_main).getLeft() > 0;
    }

    private boolean menuClosed() {
        return !activity.isSlideMenuExpanded && activity.findViewById(R.id.ll_main).getLeft() == 0;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void iconAndDragOpenAndCloseTheMenuNamingTheUnitOnItsDashboard() throws Exception {
        startUnits(GARAGE);
        acceptTermsBefore();
        startApp();
        // Taps only once the dashboard frame is shown and actions are enabled; tapping earlier
        // could hit a page that is still loading.
        runUntil("Garage's dashboard", () -> activity.modeWDS == 10 && shown(R.id.fl_wds_wifimode_dashboard)
                && activity.actionEnabled());

        tap(R.id.iv_wds_slide_menu);
        assertTrue("the icon opens the menu", menuOpen());
        assertEquals(activity.getString(R.string.title_wds_wds), text(R.id.tv_slide_menu_name));
        assertTrue(shown(R.id.tv_slide_menu_ssid));
        assertEquals("Garage", text(R.id.tv_slide_menu_ssid));
        tap(R.id.iv_slide_menu_close);
        assertTrue("its close icon closes it", menuClosed());

        // Phone.touch presses in the view's middle, makes ten moves of one twentieth of the root
        // width each (half the width to the right in all), then lifts; the idle after it lets the
        // menu finish moving.
        Phone.touch(activity.findViewById(R.id.ll_wds), "swipe");
        idle(600);
        assertTrue("a drag to the right opens it", menuOpen());

        // Quick guide on a unit's dashboard offers that unit type's guide.
        tap(R.id.ll_slide_menu_quick_guide);
        assertTrue(menuClosed());
        AlertDialog offer = (AlertDialog) dialog();
        // The test expects the offer's title to begin with the unit type's title, not to equal it.
        assertTrue(shadowOf(offer).getTitle().toString().startsWith(activity.getString(R.string.title_wds_wds)));
    }

    @Test
    public void entriesLeadToTheirPages() throws Exception {
        startUnits("unit name=Porch address=127.0.0.4 joined=no\n"); // not set up yet: no unit on this network
        acceptTermsBefore();
        startApp();
        // With the only unit in setup mode, discovery gets no answer, so the app stays on the
        // first WDS page.
        runUntil("the first WDS page", () -> shown(R.id.ll_wds_apmode_first) && activity.actionEnabled());

        tap(R.id.iv_wds_slide_menu);
        assertEquals(activity.getString(R.string.title_slide_menu), text(R.id.tv_slide_menu_name));
        // No unit has been opened, so the header shows the menu's own title and the SSID line
        // stays hidden.
        assertFalse(shown(R.id.tv_slide_menu_ssid));
        tap(R.id.ll_slide_menu_profile);
        assertTrue("Profile", activity.mode == 6 && shown(R.id.ll_profile) && menuClosed());
        tap(R.id.iv_profile_close);

        tap(R.id.iv_wds_slide_menu);
        tap(R.id.ll_slide_menu_terms_and_conditions);
        assertTrue("Terms", activity.mode == 2 && shown(R.id.ll_terms_and_conditions) && menuClosed());
        tap(R.id.iv_terms_and_conditions_close);

        tap(R.id.iv_wds_slide_menu);
        tap(R.id.ll_slide_menu_privacy_policy);
        assertTrue("Privacy", activity.mode == 3 && shown(R.id.ll_privacy_policy) && menuClosed());
        tap(R.id.iv_privacy_policy_close);

        tap(R.id.iv_wds_slide_menu);
        tap(R.id.ll_slide_menu_quick_guide);
        assertTrue("Quick guide", activity.mode == 4 && shown(R.id.ll_quick_guide_list) && menuClosed());

        // The quick guide list has its own menu icon. The Home entry is checked with runUntil
        // because the return to mode 1 and the first page is awaited rather than checked at once.
        tap(R.id.iv_quick_guide_list_slide_menu);
        assertTrue(menuOpen());
        tap(R.id.ll_slide_menu_home);
        runUntil("Home: the WDS page", () -> activity.mode == 1 && shown(R.id.ll_wds_apmode_first)
                && !shown(R.id.ll_quick_guide_list));
    }
}
