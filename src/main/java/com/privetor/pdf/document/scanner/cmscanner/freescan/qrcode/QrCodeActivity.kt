/*
 * Screen that reads a QR code from a single camera shot. The scan button captures an image, the
 * callback decodes it into the decoded field and shows it, and the copy button copies whatever
 * decoded holds. The camera view follows the activity lifecycle, which the activity forwards to
 * it.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.qrcode

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.copyToClipboard
import com.renrerio.CameraKitView

/** Scan QR: takes a picture with the camera view, decodes a QR code in it and offers its text for copying. */
class QrCodeActivity : AppCompatActivity() {
    private lateinit var cameraView: CameraKitView
    private lateinit var resultText: TextView
    /**
     * Text of the last scan; a failed scan sets it back to null, so Copy then does nothing.
     */
    private var decoded: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_code)
        cameraView = findViewById(R.id.qr_camera)
        resultText = findViewById(R.id.qr_text)
        findViewById<View>(R.id.qr_scan).setOnClickListener {
            cameraView.captureImage(object : CameraKitView.ImageCallback {
                override fun onImage(view: CameraKitView, photo: ByteArray) {
                    decoded = decode(BitmapFactory.decodeByteArray(photo, 0, photo.size))
                    resultText.text = decoded
                    // A null result also clears the text view, so no stale code stays on screen.
                    if (decoded == null) Toast.makeText(this@QrCodeActivity, R.string.qr_no_code, Toast.LENGTH_SHORT).show()
                }
            })
        }
        findViewById<View>(R.id.qr_copy).setOnClickListener {
            decoded?.let {
                copyToClipboard(this, it)
                Toast.makeText(this, R.string.qr_copied, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun decode(bitmap: Bitmap): String? {
        val pixels = IntArray(bitmap.width * bitmap.height)
        // getPixels fills the array row by row with ARGB values, stride one bitmap width, which
        // RGBLuminanceSource turns into grey levels for the binarizer.
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        return try {
            // TRY_HARDER makes the reader spend more time looking for a code; not found, checksum
            // and format errors all come back as null.
            QRCodeReader().decode(image, mapOf(DecodeHintType.TRY_HARDER to true)).text
        } catch (e: ReaderException) {
            null
        }
    }

    override fun onStart() {
        super.onStart()
        // The camera view starts after the activity in onStart and onResume and stops before it in
        // onPause and onStop.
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
        cameraView.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
