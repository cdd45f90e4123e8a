/*
 * Drives the profile page against a local web server. An accepted email is registered and
 * confirmed by a dialog, and after a full restart of the activity it is read back as the current
 * email. A refused check and an unreachable server each bring up their own warning, and neither
 * leaves a current email. The shared helpers start the app with one unit that has not joined the
 * network, wait for the first page, and open the profile page through the slide menu.
 */
package com.cyteno.senaaccessories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.WebServer;

/** Job 11: the profile page, its server check and the registration. */
public class ProfilePageTest extends AppTestSupport {

    @Test
    public void newEmailIsRegisteredAndRememberedAfterARestart() throws Exception {
        web = WebServer.start(8480);
        openProfile();
        assertFalse("nothing typed", submit().isEnabled());
        email().setText("  ");
        assertFalse("blank", submit().isEnabled());
        email().setText("rider@example.com");
        assertTrue(submit().isEnabled());

        submit().performClick();
        runUntil("mail sent dialog", () -> dialog() != null);
        assertEquals(activity.getString(R.string.url_profile_confirm), message());
        assertTrue(web.registered().contains("rider@example.com"));
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(600);
        assertFalse("the current email needs no submit", submit().isEnabled());

        // The activity is destroyed and a new one is built over the same preferences, so the email
        // shown afterwards must have been saved.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitForFirstPage();
        openFromMenu();
        assertEquals("rider@example.com", email().getText().toString());
        assertFalse(submit().isEnabled());
        email().setText("other@example.com");
        assertTrue("another email may be sent", submit().isEnabled());
    }

    /** The check's other answers: refused (1) warns about the email, no answer warns about the network. */
    @Test
    public void refusedOrUnansweredCheckWarns() throws Exception {
        web = WebServer.start(8480);
        openProfile();
        // The server's check refuses this text, so the email warning is shown.
        email().setText("not-an-email");
        submit().performClick();
        idle(600);
        assertEquals(activity.getString(R.string.dialog_message_profile_email_warning), message());
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(600);

        web.close(); // the server is down
        email().setText("rider@example.com");
        submit().performClick();
        idle(600);
        assertEquals(activity.getString(R.string.dialog_message_profile_network_warning), message());
        // No email was seeded, so after a failed check the index stays at -1, meaning there is no
        // current email.
        assertEquals("nothing taken", -1, activity.data.profile.emailIndex);
        assertTrue("nothing registered", web.requests().stream().noneMatch(r -> r.startsWith("/profile/register")));
        assertTrue("Submit stays for another try", submit().isEnabled());
    }

    // --- steps shared by the tests ---

    /** Starts the app with no unit joined to the network and opens the profile page from the menu. */
    private void openProfile() throws java.io.IOException {
        acceptTermsBefore();
        startUnits("unit name=Porch address=127.0.0.4 joined=no");
        startApp();
        waitForFirstPage();
        openFromMenu();
    }

    /**
     * The menu icon is on the WDS page, so this waits until that page is shown and
     * progressBarStatus is no longer 2.
     */
    private void waitForFirstPage() {
        runUntil("first page", () -> activity.mode == 1 && activity.data.progressBarStatus != 2
                && activity.llWDSPage != null && activity.llWDSPage.isShown());
    }

    private void openFromMenu() {
        activity.findViewById(R.id.iv_wds_slide_menu).performClick();
        idle(600);
        activity.findViewById(R.id.ll_slide_menu_profile).performClick();
        idle(600);
        assertTrue("profile page", activity.mode == 6 && activity.findViewById(R.id.ll_profile).isShown());
    }

    private EditText email() {
        return activity.findViewById(R.id.et_profile_email);
    }

    private Button submit() {
        return activity.findViewById(R.id.bt_profile_submit);
    }

    /**
     * Returns null when no dialog is open, so a failing assertEquals reports null instead of
     * throwing.
     */
    private static String message() {
        return dialog() == null ? null : shadowOf((AlertDialog) dialog()).getMessage().toString();
    }
}
