package com.cyteno.senaaccessories;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.WebServer;

/** Job 10: quick start guides, from the list page to the PDF page (and the PDF stand-in's answers). */
public class GuidesTest extends AppTestSupport {

    @Test
    public void newGuideIsDownloadedAndOpensInThePdfPage() throws Exception {
        web = WebServer.start(8480);
        acceptTermsBefore();
        openGuideList();
        // Nothing downloaded yet: every guide of the web's list is new.
        assertEquals(View.VISIBLE, view(R.id.iv_quick_guide_list_wds_new).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.iv_quick_guide_list_wc_new).getVisibility());

        tap(R.id.ll_quick_guide_list_wds);
        AlertDialog offer = (AlertDialog) dialog();
        String served = "qsg_wds_en_2.pdf"; // the web's list is newer than the bundled one (_1)
        assertEquals("WDS (" + WebServer.sizeText(web.guide(served).length) + ")", shadowOf(offer).getTitle().toString());
        web.setGuideDelayMillis(500); // long enough to see the download's progress
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue("progress overlay", view(R.id.rl_main_progress).isShown());
        assertTrue("its Cancel", view(R.id.progress_bt_cancel_downloading).isShown());

        runUntil("PDF page with the guide loaded", () -> activity.mode == 5 && activity.data.progressBarStatus == 0);
        assertEquals("WDS", ((TextView) view(R.id.tv_pdf_view_title)).getText().toString());
        assertEquals((int) WebServer.GUIDE_PAGES.get(served), pages("qsg_wds.pdf"));
        assertArrayEquals(web.guide(served), Files.readAllBytes(guideFile("qsg_wds.pdf").toPath()));

        activity.onBackPressed();
        runUntil("list page again", () -> activity.mode == 4 && activity.llQuickGuideListPage != null);
        assertEquals("WDS no longer new", View.INVISIBLE, view(R.id.iv_quick_guide_list_wds_new).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.iv_quick_guide_list_wc_new).getVisibility());
    }

    /** "Later" opens the file already there; a broken file takes the PDF page's error path back. */
    @Test
    public void laterOpensTheFileThereAndABrokenFileGoesBack() throws Exception {
        web = WebServer.start(8480);
        acceptTermsBefore();
        // An earlier start downloaded the bundled list's WDS guide and a WC guide that is now broken.
        preferences().edit()
                .putString("KeyQuickStartGuideURLWDS", WebServer.guideUrl(8480, "qsg_wds_en_1.pdf"))
                .putString("KeyQuickStartGuideURLWC", WebServer.guideUrl(8480, "qsg_wc_en_1.pdf")).commit();
        Files.write(guideFile("qsg_wds.pdf").toPath(), WebServer.pdf("old", 2));
        Files.write(guideFile("qsg_wc.pdf").toPath(), "%PDF-1.4 broken".getBytes());
        openGuideList();
        assertEquals(View.VISIBLE, view(R.id.iv_quick_guide_list_wds_new).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.iv_quick_guide_list_wc_new).getVisibility());

        tap(R.id.ll_quick_guide_list_wds);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        runUntil("PDF page with the file there", () -> activity.mode == 5 && activity.data.progressBarStatus == 0);
        assertEquals(2, pages("qsg_wds.pdf"));
        assertTrue("no download", web.requests().stream().noneMatch(r -> r.startsWith("/guides/")));

        activity.onBackPressed();
        runUntil("list page again", () -> activity.mode == 4 && activity.llQuickGuideListPage != null);
        tap(R.id.ll_quick_guide_list_wc); // up to date: opens at once, no offer
        idle(1000); // the pages' fades
        assertEquals("back on the list page", 4, activity.mode);
        assertTrue("the list page shows", view(R.id.ll_quick_guide_list).isShown());
    }

    // --- steps shared by the tests ---

    /** Starts the app with no unit joined to the network, waits for its first page and opens the guide list from the menu. */
    private void openGuideList() throws java.io.IOException {
        startUnits("unit name=Porch address=127.0.0.4 joined=no");
        startApp();
        runUntil("first page", () -> activity.mode == 1 && activity.data.progressBarStatus != 2
                && activity.llWDSPage != null && activity.llWDSPage.isShown());
        tap(R.id.iv_wds_slide_menu);
        tap(R.id.ll_slide_menu_quick_guide);
        runUntil("guide list page", () -> activity.mode == 4 && activity.llQuickGuideListPage != null
                && activity.llQuickGuideListPage.isShown());
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void tap(int id) {
        view(id).performClick();
        idle(600);
    }

    /** The page count of the guide file the PDF page opened (the viewer reported it to the page). */
    static int pages(String name) throws java.io.IOException {
        try (org.apache.pdfbox.pdmodel.PDDocument document = org.apache.pdfbox.Loader.loadPDF(guideFile(name))) {
            return document.getNumberOfPages();
        }
    }

    static File guideFile(String name) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
    }
}
