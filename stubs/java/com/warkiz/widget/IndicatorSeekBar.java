// Stand-in for com.warkiz.widget.IndicatorSeekBar (not served): a horizontal seek bar over a float range.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class IndicatorSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float min = 0, max = 100, progress = 0;
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        // XML attributes go unread here, so min, max and progress start at 0, 100 and 0, while the
        // library takes them from the layout.
        super(context, attrs);
    }

    public float getMin() { return min; }

    public void setMin(float min) {
        this.min = min;
        setProgress(progress);
    }

    public float getMax() { return max; }

    public void setMax(float max) {
        this.max = max;
        setProgress(progress);
    }

    public int getProgress() { return Math.round(progress); }

    public void setProgress(float value) {
        progress = Math.max(min, Math.min(max, value));
        invalidate();
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    private float pad() { return getHeight() / 2f; }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a track, a progress line and a thumb in fixed colours are drawn; the library's
        // indicator bubble, ticks and colour attributes are absent.
        float y = getHeight() / 2f, left = pad(), right = getWidth() - pad();
        float x = max > min ? left + (right - left) * (progress - min) / (max - min) : left;
        paint.setStrokeWidth(getHeight() / 10f);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left, y, right, y, paint);
        paint.setColor(Color.rgb(0xEE, 0x18, 0x09));
        canvas.drawLine(left, y, x, y, paint);
        canvas.drawCircle(x, y, getHeight() / 4f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
            if (listener != null) listener.onStartTrackingTouch(this);
        }
        float width = Math.max(1f, getWidth() - 2 * pad());
        setProgress(min + (max - min) * (event.getX() - pad()) / width);
        if (listener != null) listener.onSeeking(new SeekParams(progress));
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) listener.onStopTrackingTouch(this);
        return true;
    }
}
