/*
 * Loads the OpenCV native library once, when the class is first used, then offers two steps:
 * detectDocument finds four corner points on a reduced grey edge image and scales them back to the
 * bitmap's pixels, and cropDocument warps a given quadrilateral into an upright bitmap. Bitmaps
 * and Mats are converted by hand between Android's packed ARGB ints and OpenCV's 4-byte RGBA rows.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.libraries;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

/** Finds a document's four corners in a photo and crops it with a perspective correction (OpenCV). */
public class DocumentDetector {
    static {
        nu.pattern.OpenCV.loadLocally();
    }

    /** The four corners of the largest convex quadrilateral edge contour, or null if there is none. */
    public MatOfPoint2f detectDocument(Bitmap bitmap) {
        // The longest side is reduced to at most 500 px and never enlarged: a 2000 by 1500 photo
        // gets scale 0.25 and is processed at 500 by 375.
        double scale = Math.min(1.0, 500.0 / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Mat gray = new Mat();
        Imgproc.cvtColor(toMat(bitmap), gray, Imgproc.COLOR_RGBA2GRAY);
        Imgproc.resize(gray, gray, new Size(), scale, scale, Imgproc.INTER_AREA);
        Imgproc.GaussianBlur(gray, gray, new Size(5, 5), 0);
        Imgproc.Canny(gray, gray, 75, 200);
        Imgproc.dilate(gray, gray, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(3, 3)));
        List<MatOfPoint> contours = new ArrayList<>();
        Imgproc.findContours(gray, contours, new Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
        MatOfPoint2f best = null;
        // A candidate must cover more than 5% of the reduced image, 9375 px at 500 by 375; each
        // accepted one raises the bar to its own area.
        double bestArea = gray.total() * 0.05;
        for (MatOfPoint contour : contours) {
            MatOfPoint2f curve = new MatOfPoint2f(contour.toArray());
            MatOfPoint2f approx = new MatOfPoint2f();
            // Tolerance is 2% of the contour's perimeter, so an outline with slightly bent edges
            // simplifies to four points.
            Imgproc.approxPolyDP(curve, approx, 0.02 * Imgproc.arcLength(curve, true), true);
            double area = Imgproc.contourArea(approx);
            if (approx.total() == 4 && area > bestArea && Imgproc.isContourConvex(new MatOfPoint(approx.toArray()))) {
                best = approx;
                bestArea = area;
            }
        }
        if (best == null) return null;
        Point[] corners = best.toArray();
        for (Point p : corners) {
            // Dividing by scale maps back to full size: at 0.25 each coordinate is multiplied by
            // 4.
            p.x /= scale;
            p.y /= scale;
        }
        return new MatOfPoint2f(corners);
    }

    /** Warps the quadrilateral (top-left, top-right, bottom-left, bottom-right) to an upright rectangle. */
    public Bitmap cropDocument(Bitmap bitmap, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        // Output size takes the longer of each pair of opposite edges: a top edge from (10,10) to
        // (310,50) is about 302.65 long and gives width 303 if the bottom edge is shorter.
        long width = Math.round(Math.max(Math.hypot(x2 - x1, y2 - y1), Math.hypot(x4 - x3, y4 - y3)));
        long height = Math.round(Math.max(Math.hypot(x3 - x1, y3 - y1), Math.hypot(x4 - x2, y4 - y2)));
        MatOfPoint2f src = new MatOfPoint2f(new Point(x1, y1), new Point(x2, y2), new Point(x3, y3), new Point(x4, y4));
        MatOfPoint2f dst = new MatOfPoint2f(new Point(0, 0), new Point(width, 0), new Point(0, height), new Point(width, height));
        Mat out = new Mat();
        Imgproc.warpPerspective(toMat(bitmap), out, Imgproc.getPerspectiveTransform(src, dst), new Size(width, height));
        return toBitmap(out);
    }

    private static Mat toMat(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[argb.length * 4];
        for (int i = 0; i < argb.length; i++) {
            // Casting to byte keeps the low eight bits, so 0x80FF4020 gives R FF, G 40, B 20 and A
            // 80.
            rgba[4 * i] = (byte) (argb[i] >> 16);
            rgba[4 * i + 1] = (byte) (argb[i] >> 8);
            rgba[4 * i + 2] = (byte) argb[i];
            rgba[4 * i + 3] = (byte) (argb[i] >>> 24);
        }
        Mat mat = new Mat(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
        return mat;
    }

    private static Bitmap toBitmap(Mat mat) {
        int w = mat.cols(), h = mat.rows();
        byte[] rgba = new byte[w * h * 4];
        mat.get(0, 0, rgba);
        int[] argb = new int[w * h];
        for (int i = 0; i < argb.length; i++) {
            // Masking with 255 undoes byte sign extension before the bytes are shifted back into
            // ARGB order.
            argb[i] = (rgba[4 * i + 3] & 255) << 24 | (rgba[4 * i] & 255) << 16 | (rgba[4 * i + 1] & 255) << 8 | (rgba[4 * i + 2] & 255);
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }
}
