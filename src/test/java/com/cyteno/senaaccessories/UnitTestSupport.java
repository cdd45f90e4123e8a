package com.cyteno.senaaccessories;

import android.view.View;
import android.widget.TextView;

/** What the unit tests share: the pages of the WDS flow as a user sees them, settled. */
public abstract class UnitTestSupport extends AppTestSupport {

    /** Starts these units and the app (terms accepted before) and waits for the dashboard. */
    protected void openDashboard(String config) throws java.io.IOException {
        startUnits(config);
        acceptTermsBefore();
        startApp();
        runUntil("the unit's dashboard", this::onDashboard);
    }

    /** The right arrow of the dashboard, then the settings page, read from the unit. */
    protected void openSettings() {
        activity.ivWDSRight.performClick();
        runUntil("the settings page", () -> settled(11, activity.llWDSAPModeWifiModeSettings));
    }

    /** The dashboard shown and the unit's status read (idle). */
    protected boolean onDashboard() {
        return settled(10, activity.llWDSWifiModeDashboard) && activity.data.wdsUpdateStatusExpected == 0;
    }

    protected boolean onFirstPage() {
        return settled(0, activity.llWDSAPModeFirst);
    }

    /** On that WDS step, its page shown and no progress overlay holding the screen. */
    protected boolean settled(int modeWDS, View page) {
        return activity.mode == 1 && activity.modeWDS == modeWDS && page != null && page.isShown()
                && activity.actionEnabled();
    }

    protected static String text(TextView view) {
        return view.getText().toString();
    }
}
