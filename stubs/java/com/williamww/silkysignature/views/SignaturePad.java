// Stand-in for silkysignature's SignaturePad (not served): draws the finger's strokes onto a transparent bitmap.
package com.williamww.silkysignature.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SignaturePad extends View {
    public interface OnSignedListener {
        void onSigned();

        void onClear();

        void onStartSigning();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private Canvas canvas;
    private OnSignedListener listener;
    private float minWidth = 3f;
    private float lastX, lastY;

    public SignaturePad(Context context, AttributeSet attrs) {
        // Pen colour and width attributes in the layout go unread here; the library takes them
        // from the XML.
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnSignedListener(OnSignedListener listener) {
        this.listener = listener;
    }

    public void setPenColor(int color) {
        paint.setColor(color);
    }

    /** Stroke width in dp. */
    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
    }

    /** Clears the pad. */
    public void clear() {
        if (bitmap != null) bitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
        if (listener != null) listener.onClear();
    }

    public Bitmap getTransparentSignatureBitmap() {
        ensureBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()));
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    private void ensureBitmap(int w, int h) {
        if (bitmap != null && bitmap.getWidth() == w && bitmap.getHeight() == h) return;
        Bitmap next = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(next);
        if (bitmap != null) canvas.drawBitmap(bitmap, 0, 0, null);
        bitmap = next;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w > 0 && h > 0) ensureBitmap(w, h);
    }

    @Override
    protected void onDraw(Canvas c) {
        if (bitmap != null) c.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0) return false;
        ensureBitmap(getWidth(), getHeight());
        float x = event.getX(), y = event.getY();
        // Every stroke keeps one fixed width here, while the library smooths strokes into curves
        // and varies their width between a minimum and a maximum with the finger's speed.
        paint.setStrokeWidth(minWidth * getResources().getDisplayMetrics().density);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartSigning();
                canvas.drawPoint(x, y, paint);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                canvas.drawLine(lastX, lastY, x, y, paint);
                if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) listener.onSigned();
                break;
            default:
                return false;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
