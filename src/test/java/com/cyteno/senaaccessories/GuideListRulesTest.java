package com.cyteno.senaaccessories;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.WebServer;

/** The rules job 10 rests on: which guide list readData keeps, and the download's restore path. */
public class GuideListRulesTest extends AppTestSupport {

    /** readXMLs: the newest of saved, bundled and web list wins; an equal date keeps the saved one. */
    @Test
    public void newestGuideListWins() throws Exception {
        acceptTermsBefore();
        // Web stand-in down: the bundled list (newer than nothing saved).
        startApp();
        assertEquals(WebServer.BUNDLED_DATE, activity.data.versionXML);
        assertTrue(activity.data.getQuickStartGuideURLWDS().endsWith("/qsg_wds_en_1.pdf"));
        assertEquals(WebServer.BUNDLED_DATE, preferences().getInt("KeyVersionXML", 0));

        // Up: the web's newer list replaces the saved (bundled) one.
        web = WebServer.start(8480);
        restart();
        assertEquals(WebServer.SERVED_DATE, activity.data.versionXML);
        assertTrue(activity.data.getQuickStartGuideURLWDS().endsWith("/qsg_wds_en_2.pdf"));
        assertEquals(WebServer.SERVED_DATE, preferences().getInt("KeyVersionXML", 0));

        // Saved list as new as the web's: kept (a mark in it survives), though the web was read.
        controller.pause().stop().destroy();
        assertEquals("http://127.0.0.1:8480/guides/qsg_wds_en_2.pdf", preferences().getString("KeyDocumentURLWDS01", null));
        preferences().edit().putString("KeyDocumentURLWDS01", "saved-mark").commit();
        web.requests().clear();
        restart();
        assertEquals(WebServer.SERVED_DATE, activity.data.versionXML);
        assertEquals("saved-mark", activity.data.getQuickStartGuideURLWDS());
        assertTrue(web.requests().contains("/guides.xml"));
    }

    /** A web list whose connection times out after its newer date: the bundled list stands, whole. */
    @Test
    public void webListTimingOutKeepsTheBundledOne() throws Exception {
        acceptTermsBefore();
        HttpServer stalling = HttpServer.create(new InetSocketAddress("127.0.0.1", 8480), 0);
        stalling.createContext("/", exchange -> {
            byte[] part = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<swa date=\"" + WebServer.SERVED_DATE
                    + "\" app_version=\"v1.0\">\n  <wds>\n    <document language=\"en\" url=\"x\" size=\"1 KB\"/>\n")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, part.length + 1000);
            exchange.getResponseBody().write(part);
            exchange.getResponseBody().flush();
            try {
                Thread.sleep(3000); // the rest never comes: the app's 2 s read timeout ends it
            } catch (InterruptedException e) {
            }
            exchange.close();
        });
        stalling.start();
        try {
            startApp();
        } finally {
            stalling.stop(0);
        }
        assertEquals(WebServer.BUNDLED_DATE, activity.data.versionXML);
        assertTrue(activity.data.getQuickStartGuideURLWDS().endsWith("/qsg_wds_en_1.pdf"));
        assertEquals(2, activity.data.quickStartGuideURLsWC.size());
    }

    /** A cancelled or failed download puts the previous guide file back and opens it. */
    @Test
    public void cancelledOrFailedDownloadRestoresThePreviousFile() throws Exception {
        web = WebServer.start(8480);
        acceptTermsBefore();
        preferences().edit().putString("KeyQuickStartGuideURLWDS", WebServer.guideUrl(8480, "qsg_wds_en_1.pdf")).commit();
        byte[] previous = WebServer.pdf("previous", 2);
        Files.write(GuidesTest.guideFile("qsg_wds.pdf").toPath(), previous);
        startUnits("unit name=Porch address=127.0.0.4 joined=no");
        startApp();
        runUntil("first page", () -> activity.mode == 1 && activity.data.progressBarStatus != 2
                && activity.llWDSPage != null && activity.llWDSPage.isShown());
        tap(R.id.iv_wds_slide_menu);
        tap(R.id.ll_slide_menu_quick_guide);

        // Cancel while the guide is on its way.
        web.setGuideDelayMillis(3000);
        download();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_main_progress).getVisibility());
        activity.findViewById(R.id.progress_bt_cancel_downloading).performClick();
        runUntil("previous guide opened", () -> activity.mode == 5 && activity.data.progressBarStatus == 0);
        assertEquals(2, GuidesTest.pages("qsg_wds.pdf"));
        assertArrayEquals(previous, Files.readAllBytes(GuidesTest.guideFile("qsg_wds.pdf").toPath()));
        assertFalse("no backup left", GuidesTest.guideFile("qsg_wds_backup.pdf").exists());
        assertNull("no failure message", dialog());

        // Stand-in stopped: the download fails.
        activity.onBackPressed();
        runUntil("list page", () -> activity.mode == 4 && activity.llQuickGuideListPage != null);
        web.close();
        download();
        runUntil("failure message", () -> dialog() != null);
        assertEquals(activity.getString(R.string.dialog_message_download_failed),
                shadowOf((AlertDialog) dialog()).getMessage().toString());
        assertArrayEquals(previous, Files.readAllBytes(GuidesTest.guideFile("qsg_wds.pdf").toPath()));
        runUntil("previous guide opened", () -> activity.mode == 5 && activity.data.progressBarStatus == 0);
        assertEquals(2, GuidesTest.pages("qsg_wds.pdf"));
    }

    /** On the list page: the WDS guide, and Download in the offer. */
    private void download() {
        tap(R.id.ll_quick_guide_list_wds);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    private void restart() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle(600);
    }
}
