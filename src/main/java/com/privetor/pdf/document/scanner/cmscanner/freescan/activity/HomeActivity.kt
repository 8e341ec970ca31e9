/*
 * Shows a live camera preview with three controls (capture, back and a flash toggle), and forwards
 * the activity lifecycle and permission results to the CameraKitView. A capture arrives
 * asynchronously as a byte array in the ImageCallback. The bytes are decoded to a Bitmap and
 * placed in the shared ImageHolder.bitmap slot. ImageCropActivity is then started with the crop
 * flag and toolbar title that this screen received in its own launching intent.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.renrerio.CameraKitView
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.data.ImageHolder
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings

class HomeActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var cameraView: CameraKitView
    lateinit var iv_capture: ImageView
    lateinit var iv_back: ImageView
    lateinit var iv_pictures: ImageView
    /**
     * Read once from the launching intent in onCreate and passed on unchanged to the crop screen;
     * it is non-null after onCreate because getBooleanExtra never returns null.
     */
    var cropEnabled: Boolean? = true
        private set
    var toolbarTitle: String? = null
        private set
    private val noOpClickListener: View.OnClickListener = NoOpClickListener
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Defaults to true when the caller omits the extra, so a plain launch of this screen keeps
        // cropping enabled.
        cropEnabled = intent.getBooleanExtra(AppSettings.selectedFromKey, true)
        // May be null when the caller sets no title; it is forwarded as-is.
        toolbarTitle = intent.getStringExtra("toolbar_title")
        cameraView = findViewById<View>(R.id.camera) as CameraKitView
        iv_back = findViewById<View>(R.id.iv_back) as ImageView
        iv_pictures = findViewById<View>(R.id.iv_pictures) as ImageView
        iv_capture = findViewById<View>(R.id.iv_capture) as ImageView
        iv_capture.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        iv_pictures.setOnClickListener(this)
        // Listeners are attached in onCreate, which runs before onStart forwards to
        // cameraView.onStart, so they are in place when the camera starts.
        cameraView.setPermissionsListener(CameraPermissionListener())
        cameraView.setCameraListener(CameraStateListener())
        cameraView.setPreviewListener(object : CameraKitView.PreviewListener {
            override fun onStart() {
                Log.v("CameraKitView", "PreviewListener: onStart()")
                resetState()
            }
            override fun onStop() {
                Log.v("CameraKitView", "PreviewListener: onStop()")
            }
        })
    }
    override fun onStart() {
        super.onStart()
        // Start and resume are forwarded after super, while pause and stop below are forwarded
        // before super, so the camera is stopped before the activity's own teardown runs.
        cameraView.onStart()
    }
    override fun onResume() {
        super.onResume()
        cameraView.onResume()
    }
    override fun onPause() {
        cameraView.onPause()
        super.onPause()
    }
    override fun onStop() {
        cameraView.onStop()
        super.onStop()
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the camera view so it can react to the permission request it issued.
        cameraView.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
    private fun resetState() {
    }
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_back -> finish()
            R.id.iv_capture -> {
                // The callback fires later, after the camera delivers the picture, and not during
                // this click.
                cameraView.captureImage(object : CameraKitView.ImageCallback {
                    override fun onImage(view: CameraKitView, photo: ByteArray) {
                        val bitmap: Bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.size)
                        Log.e("JFHHFJJKHFJS", "IMAGEPATH " + bitmap)
                        // The image is handed to the next screen through this shared holder, not
                        // through intent extras.
                        ImageHolder.bitmap = bitmap
                        val intent = Intent(this@HomeActivity, ImageCropActivity::class.java)
                        intent.putExtra(AppSettings.selectedFromKey, cropEnabled)
                        intent.putExtra("toolbar_title", toolbarTitle)
                        startActivity(intent)
                    }
                })
            }
            // Any nonzero flash value is treated as on: for example, 1 becomes 0 with the off
            // icon, and 0 becomes 1 with the on icon.
            R.id.iv_pictures -> if (cameraView.getFlash() != 0) {
                iv_pictures.setImageResource(R.drawable.flash_off)
                cameraView.setFlash(0)
            } else {
                iv_pictures.setImageResource(R.drawable.flash_on)
                cameraView.setFlash(1)
            }
        }
    }
// Permissions Listener impl
    private class CameraPermissionListener : CameraKitView.PermissionsListener {
        /**
         * Both outcomes are ignored, so a granted or refused permission does not change this
         * screen.
         */
        override fun onPermissionsSuccess() {}
        override fun onPermissionsFailure() {}
    }
    private class CameraStateListener : CameraKitView.CameraListener {
        override fun onOpened() {
            Log.v("CameraKitView", "CameraListener: onOpened()")
        }
        override fun onClosed() {
            Log.v("CameraKitView", "CameraListener: onClosed()")
        }
    }
    /**
     * Ignores every click it receives.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(view: View) {}
    }
}
