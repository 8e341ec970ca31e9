// Stand-in for the photo-filter library's PhotoFilter (not served; the callers name its package d.g.a.a): sixteen
// colour filters, one to sixteen, each a ColorMatrix drawn over the bitmap.
package d.g.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class PhotoFilter {
    private static final ColorMatrix SEPIA = matrix(0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0,
            0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0);

    private static ColorMatrix matrix(float... v) {
        return new ColorMatrix(v);
    }

    private static ColorMatrix tone(float r, float g, float b, float offset) {
        return matrix(r, 0, 0, 0, offset, 0, g, 0, 0, offset, 0, 0, b, 0, offset, 0, 0, 0, 1, 0);
    }

    private static ColorMatrix contrast(float c) {
        float t = 128 * (1 - c);
        return tone(c, c, c, t);
    }

    private static ColorMatrix saturation(float s) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(s);
        return cm;
    }

    private static ColorMatrix then(ColorMatrix first, ColorMatrix second) {
        ColorMatrix cm = new ColorMatrix(first);
        cm.postConcat(second);
        return cm;
    }

    private static Bitmap apply(Bitmap src, ColorMatrix cm) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        return out;
    }

    /** Grey. */
    public Bitmap eight(Context context, Bitmap bitmap) { return apply(bitmap, saturation(0)); }
    /** Sepia. */
    public Bitmap eleven(Context context, Bitmap bitmap) { return apply(bitmap, SEPIA); }
    /** Negative. */
    public Bitmap fifteen(Context context, Bitmap bitmap) { return apply(bitmap, matrix(-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0)); }
    /** Warm. */
    public Bitmap five(Context context, Bitmap bitmap) { return apply(bitmap, tone(1.15f, 1f, 0.8f, 0)); }
    /** Cool. */
    public Bitmap four(Context context, Bitmap bitmap) { return apply(bitmap, tone(0.85f, 1f, 1.2f, 0)); }
    /** High contrast. */
    public Bitmap fourteen(Context context, Bitmap bitmap) { return apply(bitmap, contrast(1.6f)); }
    /** Vivid. */
    public Bitmap nine(Context context, Bitmap bitmap) { return apply(bitmap, saturation(1.8f)); }
    /** Faded. */
    public Bitmap one(Context context, Bitmap bitmap) { return apply(bitmap, then(saturation(0.5f), contrast(0.8f))); }
    /** Bright. */
    public Bitmap seven(Context context, Bitmap bitmap) { return apply(bitmap, tone(1f, 1f, 1f, 40)); }
    /** Dark. */
    public Bitmap six(Context context, Bitmap bitmap) { return apply(bitmap, tone(0.7f, 0.7f, 0.7f, 0)); }
    /** Noir: grey with strong contrast. */
    public Bitmap sixteen(Context context, Bitmap bitmap) { return apply(bitmap, then(saturation(0), contrast(2.2f))); }
    /** Vintage: soft sepia. */
    public Bitmap ten(Context context, Bitmap bitmap) { return apply(bitmap, then(SEPIA, contrast(0.85f))); }
    /** Rose. */
    public Bitmap thirteen(Context context, Bitmap bitmap) { return apply(bitmap, tone(1.15f, 0.9f, 1.05f, 10)); }
    /** Lime. */
    public Bitmap three(Context context, Bitmap bitmap) { return apply(bitmap, tone(0.9f, 1.15f, 0.85f, 0)); }
    /** Golden. */
    public Bitmap twelve(Context context, Bitmap bitmap) { return apply(bitmap, tone(1.2f, 1.1f, 0.7f, 10)); }
    /** Night. */
    public Bitmap two(Context context, Bitmap bitmap) { return apply(bitmap, tone(0.6f, 0.7f, 1.1f, -10)); }
}
