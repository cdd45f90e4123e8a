/*
 * Checks the terms page at start-up. Decline finishes the activity, and Accept leads to the WDS
 * page. Only Accept with the "don't show again" box ticked stops later starts from showing the
 * terms again. A later start is imitated by tearing the activity down and building a new one over
 * the same preferences.
 */
package com.cyteno.senaaccessories;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the terms page at start-up, Accept, Decline and "don't show again". */
public class TermsTest extends AppTestSupport {

    private boolean shown(int id) {
        android.view.View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    private boolean termsShown() {
        return activity.mode == 2 && shown(R.id.ll_terms_and_conditions);
    }

    private boolean wdsShown() {
        // Also requires the terms layout to be gone, so a WDS page lying under an open terms page
        // does not count.
        return activity.mode == 1 && shown(R.id.ll_wds) && !shown(R.id.ll_terms_and_conditions);
    }

    /** A later start, as the phone makes it: the old activity paused and gone, a new one on the same preferences. */
    private void restart() {
        // Runs the lifecycle in order (pause, stop, destroy) before a new activity is built;
        // idle(1000) then lets its start-up work run before any check.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(1000);
    }

    @Test
    public void declineOnFirstStartClosesTheApp() {
        startApp();
        idle(1000);
        assertTrue("first start shows the terms page", termsShown());
        activity.findViewById(R.id.bt_terms_and_conditions_decline).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptLeadsToWdsAndDontShowAgainSkipsTheTermsLater() {
        startApp();
        idle(1000);
        activity.findViewById(R.id.bt_terms_and_conditions_accept).performClick();
        runUntil("the WDS page after Accept", this::wdsShown);

        restart();
        // The first Accept was given without the tick, so the terms page must come back.
        assertTrue("accepted without \"don't show again\": shown again", termsShown());
        // performClick toggles the box on; it starts unticked on this page.
        activity.findViewById(R.id.cb_terms_and_conditions).performClick();
        activity.findViewById(R.id.bt_terms_and_conditions_accept).performClick();
        runUntil("the WDS page after Accept", this::wdsShown);

        restart();
        assertFalse("\"don't show again\" and Accept: no terms page", termsShown());
        assertTrue(wdsShown());
    }
}
