// Stand-in for AndroidPdfViewer's OnPageErrorListener (library not usable: native pdfium).
package com.github.barteksc.pdfviewer.j;

public interface g_2 {
    void t(int page, Throwable t);
}
