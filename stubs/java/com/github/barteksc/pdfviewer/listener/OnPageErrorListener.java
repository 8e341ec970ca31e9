// Stand-in for AndroidPdfViewer's OnPageErrorListener (library not usable: native pdfium).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
