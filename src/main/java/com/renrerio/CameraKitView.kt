/*
 * Once camera permission is granted, the view opens the first back-facing camera. It then builds a
 * capture session that feeds both a one-slot JPEG ImageReader and the TextureView's surface, and
 * runs a repeating preview request while the host is resumed. Device, reader, session and preview
 * surface are filled in by openCamera, the texture listener and createSession in whatever order
 * their callbacks arrive on the main-looper handler, and each step returns early until the ones
 * before it exist. captureImage sends one still request, and its JPEG comes back through the
 * reader's listener to the stored callback. onPause drops only the session, while onStop closes
 * everything so the next onStart must open the camera again.
 */
package com.renrerio

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.renrerio.api.camera2.characteristics.getFlashModes
import com.renrerio.api.camera2.characteristics.getJpegSizes
import com.renrerio.api.camera2.characteristics.getSensorOrientation
import com.renrerio.api.camera2.characteristics.getSurfaceSizes
import com.renrerio.model.CameraSize
import com.renrerio.model.FlashMode
import com.renrerio.selector.SizeSelector

/**
 * Camera view on camera2: the back camera's preview in a TextureView and JPEG captures through an
 * ImageReader. The host forwards its lifecycle: onStart, onResume, onPause, onStop.
 */
class CameraKitView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    interface CameraListener {
        fun onOpened()
        fun onClosed()
    }

    /** Receives the captured JPEG bytes. */
    interface ImageCallback {
        fun onImage(view: CameraKitView, photo: ByteArray)
    }

    interface PermissionsListener {
        fun onPermissionsSuccess()
        fun onPermissionsFailure()
    }

    interface PreviewListener {
        fun onStart()
        fun onStop()
    }

    private val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    /**
     * Every camera2 callback and the reader listener run on the main looper, so all the mutable
     * fields below are only touched from one thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val textureView = TextureView(context)
    private var permissionsListener: PermissionsListener? = null
    private var cameraListener: CameraListener? = null
    private var previewListener: PreviewListener? = null
    /**
     * Set in openCamera before the device opens; captureImage and createSession read it, and
     * captureImage returns early while it is null.
     */
    private var characteristics: CameraCharacteristics? = null
    private var device: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    private var reader: ImageReader? = null
    private var previewSurface: Surface? = null
    /**
     * Holds one callback at a time. It is set by captureImage and cleared after the image is
     * delivered, so a newer capture replaces an earlier caller that has not yet been answered.
     */
    private var pending: ImageCallback? = null
    /**
     * Gates startPreview: a session may be configured while paused, but the repeating preview
     * request is only sent once onResume has set this.
     */
    private var resumed = false
    /**
     * Used directly as an index into FlashMode.values() in captureImage.
     */
    private var flash = 0

    init {
        addView(textureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            // If the camera is already open, this builds the session with the preview surface. If
            // it is not, createSession returns at once and onOpened calls it again later.
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) = createSession()
            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
            // Returning true lets the TextureView release the SurfaceTexture itself;
            // previewSurface is rebuilt from the new texture on the next createSession.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = true
            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }
    }

    fun setPermissionsListener(listener: PermissionsListener) {
        permissionsListener = listener
    }

    fun setCameraListener(listener: CameraListener) {
        cameraListener = listener
    }

    fun setPreviewListener(listener: PreviewListener) {
        previewListener = listener
    }

    /** The FlashMode ordinal: 0 off, 1 on, 2 auto, 3 torch. */
    fun getFlash() = flash

    fun setFlash(flash: Int) {
        this.flash = flash
    }

    fun onStart() {
        // Without the permission, the answer arrives only if the host forwards its
        // onRequestPermissionsResult here. The cast requires the view's context to be an Activity.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) openCamera()
        else ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.CAMERA), PERMISSION_REQUEST)
    }

    fun onResume() {
        resumed = true
        // Rebuilds the session that onPause closed. Before the device is open this returns early,
        // and onOpened creates the session instead.
        createSession()
    }

    fun onPause() {
        resumed = false
        // Closing the session stops the repeating preview; device and reader stay open, so
        // onResume only needs a new session.
        session?.close()
        session = null
        previewListener?.onStop()
    }

    fun onStop() {
        session?.close()
        reader?.close()
        device?.close()
        // Checked after close but before the field is cleared, so onClosed fires only when a
        // camera had actually been opened.
        if (device != null) cameraListener?.onClosed()
        session = null
        reader = null
        device = null
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Other request codes belong to the host and are ignored.
        if (requestCode != PERMISSION_REQUEST) return
        // An empty result array, as from a cancelled request, counts as failure.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionsListener?.onPermissionsSuccess()
            openCamera()
        } else {
            permissionsListener?.onPermissionsFailure()
        }
    }

    /** Takes a picture; the JPEG goes to the callback. Does nothing until the camera is ready. */
    fun captureImage(callback: ImageCallback) {
        // With no configured session (not yet open, paused or stopped), the capture is dropped and
        // the callback is never called.
        val session = session ?: return
        val characteristics = characteristics ?: return
        pending = callback
        // A session is only created after onOpened set device and reader, and onStop clears all
        // three together, so the non-null assertions hold while a session exists.
        val request = device!!.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
        request.addTarget(reader!!.surface)
        // Only the sensor's mounting angle is used, so the JPEG orientation does not follow the
        // device's current rotation.
        request.set(CaptureRequest.JPEG_ORIENTATION, characteristics.getSensorOrientation())
        // For example, flash 2 gives FlashMode.AUTO; a value outside the enum's range throws here
        // at capture time, not in setFlash.
        val mode = FlashMode.values()[flash]
        // When the camera does not report the chosen mode, AE and flash keep the still-capture
        // template's defaults.
        if (mode in characteristics.getFlashModes()) {
            // ON maps to always-flash and AUTO to auto-flash; OFF and TORCH both use plain AE, and
            // TORCH then lights the flash through FLASH_MODE_TORCH on the next line.
            request.set(CaptureRequest.CONTROL_AE_MODE, when (mode) {
                FlashMode.ON -> CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH
                FlashMode.AUTO -> CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH
                else -> CaptureRequest.CONTROL_AE_MODE_ON
            })
            request.set(CaptureRequest.FLASH_MODE, if (mode == FlashMode.TORCH) CaptureRequest.FLASH_MODE_TORCH else CaptureRequest.FLASH_MODE_OFF)
        }
        // No capture callback is passed; the result reaches the caller only through the reader's
        // image listener.
        session.capture(request.build(), null, handler)
    }

    @SuppressLint("MissingPermission")
    private fun openCamera() {
        // If no camera faces back, nothing is opened and no listener is told.
        val id = manager.cameraIdList.firstOrNull { manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK } ?: return
        val characteristics = manager.getCameraCharacteristics(id)
        this.characteristics = characteristics
        manager.openCamera(id, object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {
                device = camera
                // The reader's size is picked by SizeSelector from the camera's JPEG sizes, with
                // 1920x1080 as the target.
                val size = SizeSelector(characteristics.getJpegSizes()).findSmallestAtLeast(CameraSize(1920, 1080))
                // maxImages is 1, so each image must be closed before the next capture can land in
                // the reader.
                reader = ImageReader.newInstance(size.width, size.height, ImageFormat.JPEG, 1).apply {
                    setOnImageAvailableListener({ imageReader ->
                        val image = imageReader.acquireLatestImage()
                        val buffer = image.planes[0].buffer
                        val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
                        image.close()
                        // An image that arrives while pending is null is read and discarded.
                        pending?.onImage(this@CameraKitView, bytes)
                        pending = null
                    }, handler)
                }
                cameraListener?.onOpened()
                // Covers the case where the texture became available before the camera opened,
                // whose own createSession call returned early.
                createSession()
            }

            override fun onDisconnected(camera: CameraDevice) = camera.close()

            override fun onError(camera: CameraDevice, error: Int) = camera.close()
        }, handler)
    }

    /**
     * Needs device and reader; the texture is optional. Without it, the session holds only the
     * reader surface and startPreview returns early until onSurfaceTextureAvailable rebuilds the
     * session.
     */
    private fun createSession() {
        val device = device ?: return
        val reader = reader ?: return
        previewSurface = textureView.surfaceTexture?.let { texture ->
            val sizes = characteristics!!.getSurfaceSizes()
            // The buffer takes the camera surface size whose area is closest to this view's area:
            // a 1080x1920 view targets 2,073,600 pixels, which a 1920x1080 size matches exactly.
            if (sizes.isNotEmpty()) SizeSelector(sizes).findClosestArea(width * height).let { texture.setDefaultBufferSize(it.width, it.height) }
            Surface(texture)
        }
        // Clearing the field makes captureImage and startPreview see no session until onConfigured
        // supplies the new one.
        session?.close()
        session = null
        device.createCaptureSession(listOfNotNull(reader.surface, previewSurface), object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(configured: CameraCaptureSession) {
                session = configured
                startPreview()
            }

            // A failed configuration leaves session null, so captures are dropped and no preview
            // starts.
            override fun onConfigureFailed(configured: CameraCaptureSession) {}
        }, handler)
    }

    private fun startPreview() {
        val session = session ?: return
        val preview = previewSurface ?: return
        // While paused, the configured session stays idle; onResume rebuilds it and comes back
        // here.
        if (!resumed) return
        val request = device!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
        request.addTarget(preview)
        session.setRepeatingRequest(request.build(), null, handler)
        // Fires each time a preview starts, including every rebuild after a resume or a texture
        // change.
        previewListener?.onStart()
    }

    companion object {
        /**
         * Matched in onRequestPermissionsResult to tell this view's request apart from the host's.
         */
        private const val PERMISSION_REQUEST = 4242
    }
}
