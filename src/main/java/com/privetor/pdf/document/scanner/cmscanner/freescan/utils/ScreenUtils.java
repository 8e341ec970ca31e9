/*
 * Returns the display width in pixels from the system-wide display metrics.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.utils;

import android.content.res.Resources;

public class ScreenUtils {
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
