// Stand-in for AndroidPdfViewer's FitPolicy (library not usable: native pdfium).
package com.github.barteksc.pdfviewer.n;

public enum b_2 {
    WIDTH, BOTH
}
