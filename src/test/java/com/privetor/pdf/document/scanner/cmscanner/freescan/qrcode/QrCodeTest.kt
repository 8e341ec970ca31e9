/*
 * Robolectric tests for the QR scan screen. scanScene writes a scene bitmap to a temporary PNG and
 * puts its path in the system property camera.scene. It then grants the camera permission, starts
 * QrCodeActivity and clicks scan, running the main looper before and after the click so that
 * posted work is finished. The tests then read the decoded text, the clipboard and the latest
 * toast. tearDown clears the property so that a scene never carries over into another test.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.qrcode

import android.Manifest
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.TestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Scan QR decodes the code the camera sees and copies its text. */
@RunWith(AndroidJUnit4::class)
class QrCodeTest {
    @After
    fun tearDown() {
        System.clearProperty("camera.scene")
    }

    private fun scanScene(scene: Bitmap): QrCodeActivity {
        // The scene is handed over by file path in a system property, so it has to be written out
        // as a PNG first.
        System.setProperty("camera.scene", TestSupport.png(scene, File.createTempFile("scene", ".png")).path)
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(QrCodeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.qr_scan).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun scanShowsTheEncodedTextAndCopyPutsItOnTheClipboard() {
        // ZXing encodes the text into a 300×300 matrix, where true marks a dark module; the loop
        // paints those black and everything else white.
        val matrix = QRCodeWriter().encode("capture-qr-42", BarcodeFormat.QR_CODE, 300, 300)
        val code = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        for (x in 0 until 300) for (y in 0 until 300) code.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        val activity = scanScene(code)
        assertEquals("capture-qr-42", activity.findViewById<TextView>(R.id.qr_text).text.toString())
        // Copy puts exactly the decoded text on the clipboard as the first item of the clip.
        activity.findViewById<View>(R.id.qr_copy).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("capture-qr-42", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun sceneWithoutACodeShowsTheMessage() {
        // A plain white scene contains no code, so scanning shows the no-code toast and leaves the
        // text field empty.
        val activity = scanScene(TestSupport.solid(300, 300, Color.WHITE))
        assertEquals(activity.getString(R.string.qr_no_code), ShadowToast.getTextOfLatestToast())
        assertEquals("", activity.findViewById<TextView>(R.id.qr_text).text.toString())
    }
}
