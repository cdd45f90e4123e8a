/*
 * Opens the dashboard for a single unit through openDashboard and checks the texts and text
 * colours it shows. It then takes the unit offline until the app is back on the first page, and
 * brings it online again for a rescan. assertShown checks a value's text together with whether it
 * is drawn highlighted or in plain white.
 */
package com.cyteno.senaaccessories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

/** Job 4: the dashboard's values and highlights, and a lost unit. */
public class DashboardTest extends UnitTestSupport {

    @Test
    public void dashboardShowsTheUnitAndALostUnitLeadsBackToTheFirstPage() throws Exception {
        openDashboard("unit name=Garage address=127.0.0.2 type=1 version=1.1 latest=1.1"
                + " headset=3110 hs_version=2.0 hs_latest=2.1 hs_language=fr language=en");
        MainActivity a = activity;
        // The expected texts for type=1 and headset=3110 from the unit's config.
        assertEquals("WC", text(a.tvWDSWifiModeDashboardWDS));
        assertEquals("30K", text(a.tvWDSWifiModeDashboardProduct));
        assertEquals("2.0", text(a.tvWDSWifiModeDashboardProductCurrentVersion));
        // The headset's latest 2.1 is above its current 2.0, so it is highlighted and the product
        // update row is visible.
        assertShown("2.1", true, a.tvWDSWifiModeDashboardProductLatestVersion);
        assertEquals("French", text(a.tvWDSWifiModeDashboardProductCurrentLanguage));
        // hs_language=fr shows as French. The unit's language en differs from it and is
        // highlighted.
        assertShown("English", true, a.tvWDSWifiModeDashboardProductWDSLanguage);
        assertEquals(View.VISIBLE, a.rlWDSWifiModeDashboardProductUpdate.getVisibility());
        assertEquals("1.1", text(a.tvWDSWifiModeDashboardWDSCurrentVersion));
        // The unit's latest 1.1 equals its version, so it stays white and its update row stays
        // invisible.
        assertShown("1.1", false, a.tvWDSWifiModeDashboardWDSLatestVersion);
        assertEquals(View.INVISIBLE, a.rlWDSWifiModeDashboardWDSUpdate.getVisibility());

        units.setOnline("Garage", false);
        // Once the unit is offline, the app returns to the first page on its own. runUntil waits
        // up to its default 20 seconds.
        runUntil("the first page", this::onFirstPage);

        units.setOnline("Garage", true); // found again, its dashboard is usable at once
        a.btWDSAPModeFirstRescan.performClick();
        runUntil("the dashboard again", this::onDashboard);
        assertEquals(View.VISIBLE, a.rlWDSWifiModeDashboardProductUpdate.getVisibility());
        // The right-hand settings icon shows as well once the dashboard is back.
        assertTrue(a.ivWDSRight.isShown());
    }

    private void assertShown(String text, boolean highlighted, TextView view) {
        assertEquals(text, text(view));
        // The expected colour is read from the same colour resources the app uses, so the check
        // does not depend on their values.
        int colour = activity.getResources().getColor(highlighted ? R.color.text_wds_highlighted : R.color.text_white);
        assertEquals(text + " highlighted", colour, view.getCurrentTextColor());
    }
}
