/*
 * STAND-IN for com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener (AndroidPdfViewer, not
 * served by any registry). Only what MainActivity.loadPDFFile implements; see PDFView.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    /** Called on the main thread once the file is opened, with its page count. */
    void loadComplete(int nbPages);
}
