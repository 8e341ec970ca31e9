// Stand-in for AndroidPdfViewer's OnLoadCompleteListener (library not usable: native pdfium).
package com.github.barteksc.pdfviewer.j;

public interface d_2 {
    void Q(int nbPages);
}
