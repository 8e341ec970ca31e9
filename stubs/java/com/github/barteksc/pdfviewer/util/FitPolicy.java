// Stand-in for AndroidPdfViewer's FitPolicy (library not usable: native pdfium).
package com.github.barteksc.pdfviewer.util;

/**
 * No HEIGHT here, unlike the library.
 */
public enum FitPolicy {
    WIDTH, BOTH
}
