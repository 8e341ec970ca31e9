// Stand-in for IndicatorSeekBar's listener (library not served): onSeeking while dragging, a on touch start, b on release.
package com.warkiz.widget;

public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void a(IndicatorSeekBar seekBar);

    void b(IndicatorSeekBar seekBar);
}
