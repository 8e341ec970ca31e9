// Stand-in for AndroidPdfViewer's OnLoadCompleteListener (library not usable: native pdfium).
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
