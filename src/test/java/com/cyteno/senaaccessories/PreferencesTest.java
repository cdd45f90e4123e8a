/*
 * Checks that the app's stored preferences survive a pause and a later start, that a changed app
 * version lets the web server's guide list replace a saved one, and that a newer app version,
 * whether stored or named by the web server, brings up the update dialog. Each test seeds the
 * store through earlierStart, starts the activity, lets it run with idle, and pauses it to make it
 * write back. Results are compared through sorted snapshots from saved(), so a test can clear the
 * store and then see exactly what the pause wrote.
 */
package com.cyteno.senaaccessories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import standin.WebServer;

/** Job 14: preferences saved on pause and read on start; the XML version reset; the update dialog. */
public class PreferencesTest extends AppTestSupport {

    /** What an earlier start of this app version saved, with a guide list newer than any the app can read. */
    private static SharedPreferences.Editor earlierStart(String appVersion) {
        // The editor is returned uncommitted so a caller can change a key before committing, as
        // the update test does with the latest version. clear() runs first so nothing left by an
        // earlier test or step mixes into the seed.
        return preferences().edit().clear()
                .putString(MainActivity.KEY_APP_VER_SAVED, appVersion)
                .putString(MainActivity.KEY_APP_VER_LATEST, "v1.0")
                .putBoolean(MainActivity.KEY_TERMS_AND_CONDITIONS_NEED_CALLING_ON_START_UP, false)
                .putBoolean(MainActivity.KEY_SHOW_TERMS_AND_CONDITIONS_ON_START_UP, false)
                .putBoolean(MainActivity.KEY_TERMS_AND_CONDITIONS_ACCEPTED, true)
                .putBoolean("KeyWDSMultiSupport", true)
                .putBoolean("KeyShowProfilePage", false)
                .putInt("KeyWDSTypeUpdateBT", 1)
                .putString("KeyHSProductIDUpdateBT", "3132")
                .putInt("KeyWDSTypeUpdateWDS", 2)
                .putInt("KeyVersionXML", 20300101)
                .putString("KeyQuickStartGuideURLWDS", "http://127.0.0.1:8480/guides/saved_wds.pdf")
                .putString("KeyQuickStartGuideURLWC", "http://127.0.0.1:8480/guides/saved_wc.pdf")
                .putString("KeyQuickStartGuideURLWA", "http://127.0.0.1:8480/guides/saved_wa.pdf")
                .putInt("KeyProfileEmailIndex", 1)
                .putString("KeyProfileEmailEmail00", "old@example.com")
                .putBoolean("KeyProfileEmailCaseSent00", true)
                .putString("KeyProfileEmailEmail01", "rider@example.com")
                .putBoolean("KeyProfileEmailCaseSent01", false)
                .putString("KeyProfileDeviceBDAddress0100", "00:11:22:33:44:55")
                .putString("KeyProfileDeviceName0100", "Garage")
                .putBoolean("KeyProfileDeviceCaseSent0100", true)
                .putString("KeyDocumentLanguageWDS00", "en")
                .putString("KeyDocumentURLWDS00", "http://127.0.0.1:8480/guides/saved_wds.pdf")
                .putString("KeyDocumentSizeWDS00", "9.9 KB")
                .putString("KeyDocumentLanguageWC00", "en")
                .putString("KeyDocumentURLWC00", "http://127.0.0.1:8480/guides/saved_wc.pdf")
                .putString("KeyDocumentSizeWC00", "9.8 KB")
                .putString("KeyDocumentLanguageWA00", "en")
                .putString("KeyDocumentURLWA00", "http://127.0.0.1:8480/guides/saved_wa.pdf")
                .putString("KeyDocumentSizeWA00", "9.7 KB");
    }

    private static Map<String, ?> saved() {
        // The TreeMap copy is sorted and no longer changes with the store, so a snapshot taken
        // before a clear can later be compared key by key with one taken after.
        return new TreeMap<>(preferences().getAll());
    }

    @Test
    public void whatIsSavedOnPauseIsReadOnTheNextStartAndSavedAgain() {
        // v1.0 is the version the app stores as its own (the next test reads it back), so this
        // start is not treated as a new version.
        earlierStart("v1.0").commit();
        Map<String, ?> before = saved();
        startApp();
        idle(1000);
        assertEquals("terms accepted with \"don't show again\": no terms page", 1, activity.mode);
        assertEquals("the profile's current email", "rider@example.com",
                activity.data.profile.emails.get(activity.data.profile.emailIndex).email);
        assertEquals("the saved guide list is kept", "http://127.0.0.1:8480/guides/saved_wds.pdf",
                activity.data.getQuickStartGuideURLWDS());

        // The store is emptied before the pause, so anything found afterwards was written by the
        // pause from what the activity holds; equality with the earlier snapshot proves the full
        // round trip.
        preferences().edit().clear().commit();
        controller.pause();
        assertEquals("everything read at start is saved again on pause", before, saved());
    }

    @Test
    public void aNewAppVersionResetsTheSavedXmlVersion() throws Exception {
        // v0.9 differs from the v1.0 the app stores for itself, so this start counts as a new
        // version. The saved XML version is reset, and the web server's list then replaces a saved
        // list that was marked newer.
        earlierStart("v0.9").commit();
        web = WebServer.start(8480);
        startApp();
        idle(1000);
        controller.pause();
        assertEquals("v1.0", preferences().getString(MainActivity.KEY_APP_VER_SAVED, null));
        assertEquals("the web's guide list replaces the saved one", WebServer.SERVED_DATE, preferences().getInt("KeyVersionXML", 0));
        assertEquals("http://127.0.0.1:8480/guides/qsg_wds_fr_2.pdf", preferences().getString("KeyDocumentURLWDS00", null));
        // The reset leaves the profile's email entries as they were.
        assertEquals("rider@example.com", preferences().getString("KeyProfileEmailEmail01", null));
    }

    @Test
    public void aNewerAppVersionOffersTheUpdateAtStart() throws Exception {
        // A stored latest version of v1.1, above the running v1.0, is enough for the offer; no web
        // server is started for this part.
        earlierStart("v1.0").putString(MainActivity.KEY_APP_VER_LATEST, "v1.1").commit();
        startApp();
        AlertDialog offer = (AlertDialog) dialog();
        assertEquals(activity.getString(R.string.dialog_message_new_version_to_download), shadowOf(offer).getMessage());
        // Accepting the offer opens the store page for the app's package and finishes the
        // activity, as the next lines check.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.cyteno.senaaccessories", store.getDataString());
        assertTrue(activity.isFinishing());

        preferences().edit().clear().commit(); // a first start, while the web's guide list names a newer app
        web = WebServer.start(8480);
        // With the store empty, the offer can only come from the app version named in the web
        // server's reply.
        web.setAppVersion("v1.1");
        startApp();
        assertEquals(activity.getString(R.string.dialog_message_new_version_to_download),
                shadowOf((AlertDialog) dialog()).getMessage());
    }
}
