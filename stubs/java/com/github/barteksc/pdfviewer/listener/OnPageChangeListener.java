// Stand-in for AndroidPdfViewer's OnPageChangeListener (library not usable: native pdfium).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
