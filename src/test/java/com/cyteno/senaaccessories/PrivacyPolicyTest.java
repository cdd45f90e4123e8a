package com.cyteno.senaaccessories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job 12: the privacy policy page, in the language's own file when there is one. */
public class PrivacyPolicyTest extends AppTestSupport {

    @Test
    @Config(qualifiers = "de")
    public void privacyPolicyShowsTheLanguagesOwnFile() throws Exception {
        assertEquals("file:///android_asset/privacy_policy_de.html", openPrivacyPolicy());
        activity.findViewById(R.id.iv_privacy_policy_close).performClick();
        idle(600);
        assertTrue("back on the WDS page", activity.mode == 1 && activity.llWDSPage.isShown());
    }

    /** A language without its own file (assets have only privacy_policy_de.html) gets the default file. */
    @Test
    @Config(qualifiers = "fr")
    public void otherLanguageFallsBackToTheDefaultFile() throws Exception {
        assertEquals("file:///android_asset/privacy_policy.html", openPrivacyPolicy());
    }

    /** Starts the app with no unit joined, opens the privacy policy from the menu; returns the URL its web view loaded. */
    private String openPrivacyPolicy() throws java.io.IOException {
        acceptTermsBefore();
        startUnits("unit name=Porch address=127.0.0.4 joined=no");
        startApp();
        runUntil("first page", () -> activity.mode == 1 && activity.data.progressBarStatus != 2
                && activity.llWDSPage != null && activity.llWDSPage.isShown());
        activity.findViewById(R.id.iv_wds_slide_menu).performClick();
        idle(600);
        activity.findViewById(R.id.ll_slide_menu_privacy_policy).performClick();
        idle(600);
        assertTrue("privacy page", activity.mode == 3 && activity.findViewById(R.id.ll_privacy_policy).isShown());
        WebView page = activity.findViewById(R.id.wv_privacy_policy);
        return shadowOf(page).getLastLoadedUrl();
    }
}
