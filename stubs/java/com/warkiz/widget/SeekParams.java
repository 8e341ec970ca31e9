package com.warkiz.widget;

/** Stand-in for IndicatorSeekBar's seek report (library not served). */
public class SeekParams {
    public final float progressFloat;

    SeekParams(float progressFloat) {
        this.progressFloat = progressFloat;
    }
}
