/*
 * STAND-IN for com.github.barteksc.pdfviewer.util.FitPolicy (AndroidPdfViewer, not served by any
 * registry). Only the constant MainActivity.loadPDFFile uses; the stand-in PDFView ignores it.
 */
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    WIDTH
}
