/*
 * STAND-IN for com.github.barteksc.pdfviewer.listener.OnErrorListener (AndroidPdfViewer, not served
 * by any registry). Only what MainActivity.loadPDFFile implements; see PDFView.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    /** Called on the main thread when the file is missing or cannot be read as a PDF. */
    void onError(Throwable t);
}
