// Stand-in for IndicatorSeekBar's seek report (library not served).
package com.warkiz.widget;

public class SeekParams {
    /**
     * Only progressFloat is carried here; the library's SeekParams also reports progress, fromUser
     * and the seek bar.
     */
    public final float progressFloat;

    SeekParams(float progressFloat) {
        this.progressFloat = progressFloat;
    }
}
