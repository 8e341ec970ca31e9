// Stand-in for AndroidPdfViewer's OnPageChangeListener (library not usable: native pdfium).
package com.github.barteksc.pdfviewer.j;

public interface f_2 {
    void N(int page, int pageCount);
}
