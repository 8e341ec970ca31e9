/*
 * Lets the user adjust four crop corners over an image. setPoints and getPoints copy the PointF
 * values in and out, so callers never hold the objects the view draws and moves. Stored
 * coordinates are image coordinates: padding is added when drawing and subtracted from touches.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.libraries;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privetor.pdf.document.scanner.cmscanner.freescan.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Four draggable corners (keys 0..3 = top-left, top-right, bottom-left, bottom-right) in image
 * coordinates, drawn with the lines between them; the view is the image plus scanPadding on each side.
 */
public class PolygonView extends View {
    private final Map<Integer, PointF> points = new HashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private final float radius;
    /**
     * Corner key being dragged, or -1 between gestures.
     */
    private int dragged = -1;

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = getResources().getDimension(R.dimen.scanPadding);
        // Radius is half the padding, so a handle on the image edge stays inside the view: padding
        // 40 px gives radius 20 and a stroke of about 6.7 px.
        radius = padding / 2;
        paint.setStrokeWidth(radius / 3);
        paint.setColor(getResources().getColor(R.color.blue));
    }

    public void setPoints(Map<Integer, PointF> pointFMap) {
        points.clear();
        for (Map.Entry<Integer, PointF> e : pointFMap.entrySet()) {
            points.put(e.getKey(), new PointF(e.getValue().x, e.getValue().y));
        }
        invalidate();
    }

    public Map<Integer, PointF> getPoints() {
        Map<Integer, PointF> copy = new HashMap<>();
        for (Map.Entry<Integer, PointF> e : points.entrySet()) {
            copy.put(e.getKey(), new PointF(e.getValue().x, e.getValue().y));
        }
        return copy;
    }

    /** Top-left has the smallest x+y, bottom-right the largest; top-right the smallest y-x, bottom-left the largest. */
    public Map<Integer, PointF> getOrderedPoints(List<PointF> pointFs) {
        Map<Integer, PointF> ordered = new HashMap<>();
        for (PointF p : pointFs) {
            // E.g. corners (0,0), (100,0), (0,100), (100,100): x+y is 0, 100, 100, 200, so key 0
            // is (0,0) and key 3 is (100,100); y-x is 0, -100, 100, 0, so key 1 is (100,0) and key
            // 2 is (0,100). Comparisons are strict, so on a tie the earlier point keeps the key.
            if (!ordered.containsKey(0) || p.x + p.y < ordered.get(0).x + ordered.get(0).y) ordered.put(0, p);
            if (!ordered.containsKey(3) || p.x + p.y > ordered.get(3).x + ordered.get(3).y) ordered.put(3, p);
            if (!ordered.containsKey(1) || p.y - p.x < ordered.get(1).y - ordered.get(1).x) ordered.put(1, p);
            if (!ordered.containsKey(2) || p.y - p.x > ordered.get(2).y - ordered.get(2).x) ordered.put(2, p);
        }
        return ordered;
    }

    /** Valid when the four corners are four different points. */
    public boolean isValidShape(Map<Integer, PointF> pointFMap) {
        // A point that won two keys in getOrderedPoints counts once in the set, so such a map
        // fails.
        return pointFMap.size() == 4 && new HashSet<>(pointFMap.values()).size() == 4;
    }

    public void setPointColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points.size() != 4) return;
        // Key order round the outline is 0, 1, 3, 2, so these edges trace its border without
        // crossing.
        int[][] edges = {{0, 1}, {1, 3}, {3, 2}, {2, 0}};
        for (int[] e : edges) {
            PointF a = points.get(e[0]), b = points.get(e[1]);
            canvas.drawLine(a.x + padding, a.y + padding, b.x + padding, b.y + padding, paint);
        }
        for (PointF p : points.values()) canvas.drawCircle(p.x + padding, p.y + padding, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - padding, y = event.getY() - padding;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragged = -1;
                // The closest corner within three radii of the touch is grabbed; with none,
                // returning false leaves the rest of the gesture unhandled by this view.
                float best = 3 * radius;
                for (Map.Entry<Integer, PointF> e : points.entrySet()) {
                    float d = (float) Math.hypot(e.getValue().x - x, e.getValue().y - y);
                    if (d < best) {
                        best = d;
                        dragged = e.getKey();
                    }
                }
                return dragged >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragged < 0) return false;
                // Clamped to the image area, 0 to the view size minus both paddings.
                points.put(dragged, new PointF(Math.max(0, Math.min(x, getWidth() - 2 * padding)),
                        Math.max(0, Math.min(y, getHeight() - 2 * padding))));
                invalidate();
                return true;
            default:
                // Up, cancel and any other action end the drag.
                dragged = -1;
                return true;
        }
    }
}
