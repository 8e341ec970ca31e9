/*
 * Loads a bitmap, finds the document outline in it off the main thread, shows that outline as four
 * corners over a scaled copy, and crops the full-size bitmap to those corners on request.
 * startDetection must run first: it sets originalBitmap, runs rotateUntilDetected on an io thread,
 * and then posts initPolygonView to the image container on the main thread. cropImage later maps
 * the polygon view's corner points back to originalBitmap pixels, using the ratio between the
 * bitmap and the image view. Subclasses supply the views, the loading indicator, the source bitmap
 * and the error handling.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.privetor.pdf.document.scanner.cmscanner.freescan.R;
import com.privetor.pdf.document.scanner.cmscanner.freescan.libraries.DocumentDetector;
import com.privetor.pdf.document.scanner.cmscanner.freescan.libraries.PolygonView;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.opencv.core.Point;

/**
 * Base activity for the crop screen that performs document detection on a bitmap and
 * crops the bitmap to the selected corner points.
 */
public abstract class BaseCropActivity extends AppCompatActivity {
    /**
     * onStop clears this, which cancels detection still running but lets startDetection add again.
     * onDestroy disposes it for good, so anything added afterwards is disposed at once.
     */
    protected io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * The full-size source image. startDetection sets it, and the io thread may replace it with a
     * rotated copy; initPolygonView and cropImage read it on the main thread afterwards.
     */
    private Bitmap originalBitmap;
    private DocumentDetector detector = new DocumentDetector();

    private List<PointF> detectPolygonPoints(Bitmap bitmap) {
        org.opencv.core.MatOfPoint2f contour = detector.detectDocument(bitmap);
        // A null contour from the detector becomes an empty one, so this method returns an empty
        // list instead of null.
        contour = contour != null ? contour : new org.opencv.core.MatOfPoint2f();

        List<Point> scanPoints = Arrays.asList(contour.toArray());
        List<PointF> pointFS = new ArrayList<>();
        for (int i = 0; i < scanPoints.size(); i++) {
            pointFS.add(new PointF((float) scanPoints.get(i).x, (float) scanPoints.get(i).y));
        }

        return pointFS;
    }

    private Map<Integer, PointF> detectCornerPoints(Bitmap bitmap) throws Exception {
        return resolveCorners(bitmap, detectPolygonPoints(bitmap));
    }

    private Map<Integer, PointF> defaultCorners(Bitmap bitmap) {
        // Keys 0 to 3 are top-left, top-right, bottom-left and bottom-right. For an 800 x 600
        // bitmap they are (0,0), (800,0), (0,600) and (800,600), which is the whole image.
        Map<Integer, PointF> defaultCorners = new HashMap<>();
        defaultCorners.put(0, new PointF(0, 0));
        defaultCorners.put(1, new PointF(bitmap.getWidth(), 0));
        defaultCorners.put(2, new PointF(0, bitmap.getHeight()));
        defaultCorners.put(3, new PointF(bitmap.getWidth(), bitmap.getHeight()));

        return defaultCorners;
    }

    private void initPolygonView() {
        // Scales the bitmap to fit inside the container while keeping its aspect ratio. A 2000 x
        // 1000 bitmap in a 1000 x 1000 container becomes 1000 x 500, and corner detection then
        // works in these scaled coordinates.
        Bitmap scaledBitmap = fitBitmapToView(originalBitmap, getImageContainer().getWidth(), getImageContainer().getHeight());
        getImageView().setImageBitmap(scaledBitmap);
        // Detection runs on the bitmap the image view now shows, not on originalBitmap.
        Bitmap bitmap = ((BitmapDrawable) getImageView().getDrawable()).getBitmap();

        try {
            Map<Integer, PointF> pointFMap = detectCornerPoints(bitmap);
            getPolygonView().setPoints(pointFMap);
            getPolygonView().setVisibility(View.VISIBLE);
            int padding = (int) getResources().getDimension(R.dimen.scanPadding);

            // The polygon view is the scaled bitmap plus padding on every side, centred in the
            // container. With a padding of 16, a 1000 x 500 bitmap gets a 1032 x 532 view.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bitmap.getWidth() + 2 * padding, bitmap.getHeight() + 2 * padding);
            layoutParams.gravity = Gravity.CENTER;

            getPolygonView().setLayoutParams(layoutParams);
            getPolygonView().setPointColor(getResources().getColor(R.color.blue));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Map<Integer, PointF> resolveCorners(Bitmap bitmap, List<PointF> detectedPoints) {
        Map<Integer, PointF> pointFMap = getPolygonView().getOrderedPoints(detectedPoints);

        // When PolygonView rejects the ordered points, the whole-bitmap rectangle is used instead,
        // so the user always gets four corners to adjust.
        if (!getPolygonView().isValidShape(pointFMap)) {
            return defaultCorners(bitmap);
        }

        return pointFMap;
    }

    // Rotates the bitmap in 90 degree steps until a document is detected in it.
    private void rotateUntilDetected() {
        // Detection is tried at most four times, starting with the unrotated copy. originalBitmap
        // is replaced only when a contour is found, so after four misses it stays as loaded.
        Bitmap rotatedBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);

        for (int i = 1; i <= 4; i++) {
            org.opencv.core.MatOfPoint2f documentScanPoints = detector.detectDocument(rotatedBitmap);
            if (documentScanPoints != null) {
                originalBitmap = rotatedBitmap.copy(originalBitmap.getConfig(), true);
                break;
            }

            rotatedBitmap = rotateBitmap(rotatedBitmap, 90 * i);
        }
    }

    protected abstract FrameLayout getImageContainer();

    protected abstract ImageView getImageView();

    protected abstract PolygonView getPolygonView();

    protected abstract void showLoading();

    protected abstract void hideLoading();

    /**
     * Called from cropImage when cropping throws and from startDetection when the background work
     * fails, both times with CROP_ERROR.
     */
    protected abstract void onCropError(CropError cropError);

    private void setLoading(boolean isLoading) {
        if (isLoading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    protected abstract Bitmap loadBitmap();

    /**
     * Crops the original bitmap to the corner points of the polygon view.
     *
     * @return the cropped bitmap, or null when cropping fails
     */
    protected Bitmap cropImage() {
        try {
            Map<Integer, PointF> corners = getPolygonView().getPoints();
            // Maps view coordinates to source pixels. With a 2000-pixel-wide originalBitmap shown
            // in a 500-pixel-wide image view the ratio is 4, so a corner at x = 100 becomes x =
            // 400.
            float widthRatio = (float) originalBitmap.getWidth() / getImageView().getWidth();
            float heightRatio = (float) originalBitmap.getHeight() / getImageView().getHeight();

            // requireNonNull turns a missing corner key into an exception, which the catch below
            // reports as CROP_ERROR before returning null.
            float x1 = (Objects.requireNonNull(corners.get(0)).x) * widthRatio;
            float x2 = (Objects.requireNonNull(corners.get(1)).x) * widthRatio;
            float x3 = (Objects.requireNonNull(corners.get(2)).x) * widthRatio;
            float x4 = (Objects.requireNonNull(corners.get(3)).x) * widthRatio;
            float y1 = (Objects.requireNonNull(corners.get(0)).y) * heightRatio;
            float y2 = (Objects.requireNonNull(corners.get(1)).y) * heightRatio;
            float y3 = (Objects.requireNonNull(corners.get(2)).y) * heightRatio;
            float y4 = (Objects.requireNonNull(corners.get(3)).y) * heightRatio;

            return detector.cropDocument(originalBitmap, x1, y1, x2, y2, x3, y3, x4, y4);
        } catch (Exception e) {
            onCropError(CropError.CROP_ERROR);

            return null;
        }
    }

    protected Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        // A quarter turn swaps width and height, so a 400 x 300 bitmap comes back 300 x 400.
        // Passing true turns on filtering while transforming.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    protected Bitmap fitBitmapToView(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        // CENTER scales uniformly by the smaller of the two ratios, so the whole bitmap fits
        // within width x height.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Runs the detection on a background thread and then, once the image container has been laid
     * out, draws the result on the polygon view.
     */
    protected void startDetection() {
        originalBitmap = loadBitmap();

        setLoading(true);
        // The callable's return value is a placeholder. The subscriber ignores it and builds the
        // polygon view once the work completes and the container has its size.
        disposables.add(Observable.fromCallable(() -> {
            rotateUntilDetected();
            return false;
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(unused -> getImageContainer().post(() -> {
                    initPolygonView();
                    // Loading ends only after initPolygonView has run, whether or not detection
                    // inside it succeeded.
                    setLoading(false);
                }), error -> {
                    // A failed detection or rotation ends the loading and is reported.
                    setLoading(false);
                    onCropError(CropError.CROP_ERROR);
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    @Override
    protected void onStop() {
        super.onStop();
        disposables.clear();
    }
}
