/*
 * STAND-IN for com.github.barteksc.pdfviewer.PDFView (the AndroidPdfViewer library). That library is
 * not served by any registry here and renders through native code that cannot load on the JVM.
 * Written from the callers only: the layout main_pdf_view (XML constructor) and
 * MainActivity.loadPDFFile (fromFile(File), the configurator methods it chains, load()).
 * load() opens the file with Apache PDFBox, reports the real page count to onLoad or the failure to
 * onError, on the main thread. It draws no pages; the display settings are accepted and ignored.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

public class PDFView extends View {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Chained settings for one file, ended by load(). */
    public final class Configurator {
        private final File file;
        private OnErrorListener errorListener;
        private OnLoadCompleteListener loadListener;

        private Configurator(File file) {
            this.file = file;
        }

        // Display settings: accepted so the caller's chain compiles; nothing is drawn.
        public Configurator enableSwipe(boolean enable) { return this; }
        public Configurator swipeHorizontal(boolean horizontal) { return this; }
        public Configurator enableDoubletap(boolean enable) { return this; }
        public Configurator defaultPage(int page) { return this; }
        public Configurator enableAntialiasing(boolean enable) { return this; }
        /** The caller passes null (no scroll handle); any handle is ignored. */
        public Configurator scrollHandle(Object handle) { return this; }
        public Configurator pageSnap(boolean snap) { return this; }
        public Configurator pageFitPolicy(FitPolicy policy) { return this; }

        public Configurator onError(OnErrorListener listener) {
            this.errorListener = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.loadListener = listener;
            return this;
        }

        /**
         * Opens the file now (on the calling thread) to count its pages, then posts the result to
         * the main looper: loadComplete(pageCount), or onError(failure) for a missing/broken file.
         */
        public void load() {
            int pages = 0;
            Throwable failure = null;
            try (PDDocument document = Loader.loadPDF(file)) {
                pages = document.getNumberOfPages();
            } catch (IOException | RuntimeException e) {
                failure = e;
            }
            final int pageCount = pages;
            final Throwable error = failure;
            final OnErrorListener onError = errorListener;
            final OnLoadCompleteListener onLoad = loadListener;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (error != null) {
                        if (onError != null) {
                            onError.onError(error);
                        }
                    } else if (onLoad != null) {
                        onLoad.loadComplete(pageCount);
                    }
                }
            });
        }
    }
}
