// Host stand-in (Robolectric shadows) for the camera device, which Robolectric leaves without pictures:
// one back camera with flash and JPEG sizes; a capture delivers to the target ImageReader a JPEG of the
// scene image named by the system property camera.scene, or of the plain frame when it is unset.
package com.privetor.pdf.document.scanner.cmscanner.freescan.shadows;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.WeakHashMap;

public class SceneCamera {
    static final Map<Surface, Reader> READERS = new WeakHashMap<>();

    @Implements(CameraManager.class)
    public static class Manager extends ShadowCameraManager {
        @Implementation
        @Override
        protected String[] getCameraIdList() throws CameraAccessException {
            if (super.getCameraIdList().length == 0) {
                CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
                ShadowCameraCharacteristics s = Shadow.extract(c);
                s.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
                s.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
                s.set(CameraCharacteristics.SENSOR_ORIENTATION, 0);
                int blob = 0x21; // HAL_PIXEL_FORMAT_BLOB, the internal format of JPEG outputs
                s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                        .addOutputSize(blob, new Size(640, 480))
                        .addOutputSize(blob, new Size(1920, 1440)).build());
                addCamera("0", c);
            }
            return super.getCameraIdList();
        }
    }

    @Implements(CameraCaptureSessionImpl.class)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            // The callback and handler go unused, so unlike a real session no onCaptureStarted or
            // onCaptureCompleted is reported, and request settings such as flash leave the picture
            // unchanged.
            for (Surface target : request.getTargets()) {
                Reader reader = READERS.get(target);
                if (reader != null) reader.deliver(shoot(reader.real.getWidth(), reader.real.getHeight()));
            }
            // The sequence id is fixed at 1 here, where a real session gives each capture its own
            // id.
            return 1;
        }
    }

    /** The JPEG reader the camera writes into; other formats are not used by the app. */
    @Implements(ImageReader.class)
    public static class Reader {
        @RealObject ImageReader real;
        private final Surface surface = new Surface();
        private ImageReader.OnImageAvailableListener listener;
        private Handler handler;
        private byte[] latest;

        @Implementation
        protected Surface getSurface() {
            READERS.put(surface, this);
            return surface;
        }

        @Implementation
        protected void setOnImageAvailableListener(ImageReader.OnImageAvailableListener listener, Handler handler) {
            this.listener = listener;
            this.handler = handler != null ? handler : new Handler(Looper.myLooper());
        }

        @Implementation
        protected Image acquireLatestImage() {
            byte[] jpeg = latest;
            latest = null;
            return jpeg == null ? null : new JpegImage(jpeg, real.getWidth(), real.getHeight());
        }

        @Implementation
        protected void close() {
            READERS.remove(surface);
        }

        void deliver(byte[] jpeg) {
            latest = jpeg;
            if (listener != null) handler.post(() -> listener.onImageAvailable(real));
        }
    }

    static byte[] shoot(int width, int height) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.rgb(60, 50, 45));
        String scenePath = System.getProperty("camera.scene");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (scenePath != null) {
            Bitmap scene;
            try (FileInputStream in = new FileInputStream(scenePath)) {
                scene = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                throw new IllegalStateException("camera.scene " + scenePath, e);
            }
            Matrix fit = new Matrix();
            fit.setRectToRect(new RectF(0, 0, scene.getWidth(), scene.getHeight()), new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
            canvas.drawBitmap(scene, fit, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    static class JpegImage extends Image {
        private final byte[] jpeg;
        private final int width, height;

        JpegImage(byte[] jpeg, int width, int height) {
            this.jpeg = jpeg;
            this.width = width;
            this.height = height;
        }

        @Override public int getFormat() { return ImageFormat.JPEG; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        /**
         * Closing does nothing, so the bytes stay readable; a real Image frees its planes on
         * close, and later use throws IllegalStateException.
         */
        @Override public void close() { }

        @Override
        public Plane[] getPlanes() {
            return new Plane[] {new Plane() {
                @Override public int getRowStride() { return 0; }
                @Override public int getPixelStride() { return 0; }
                @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(jpeg); }
            }};
        }
    }
}
