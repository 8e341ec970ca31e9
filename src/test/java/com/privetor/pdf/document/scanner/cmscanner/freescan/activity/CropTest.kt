/*
 * Exercises ImageCropActivity: corner detection on a drawn photo, the perspective crop handed to
 * EditPhotoActivity, the fallback to the full-image corners, and its two error paths. setUp routes
 * RxJava's io scheduler to a TestScheduler, so background detection runs only when idle() triggers
 * it and the test decides when results reach the main looper. tearDown resets the plugins so later
 * test classes get the real schedulers. Photos are a light quadrilateral on a dark background,
 * with corners listed top-left, top-right, bottom-left, bottom-right.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.api.AdsConfig
import com.privetor.pdf.document.scanner.cmscanner.freescan.data.ImageHolder
import com.privetor.pdf.document.scanner.cmscanner.freescan.libraries.DocumentDetector
import com.privetor.pdf.document.scanner.cmscanner.freescan.libraries.PolygonView
import com.privetor.pdf.document.scanner.cmscanner.freescan.scanner.ScannerConstants
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Corner detection, perspective crop, and the crop screen's hand-over to the editor. */
@RunWith(AndroidJUnit4::class)
class CropTest {
    /**
     * A virtual-time scheduler: queued work runs only when triggerActions is called.
     */
    private val io = TestScheduler()

    @Before
    fun setUp() {
        AppSettings.adsConfig = AdsConfig()
        RxJavaPlugins.setIoSchedulerHandler { io }
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /** A filled quadrilateral (corners TL, TR, BL, BR) on a plain background. */
    private fun photo(corners: List<PointF>, fill: Int, background: Int, width: Int = 640, height: Int = 480): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(background)
        val (tl, tr, bl, br) = corners
        // The path runs TL, TR, BR, BL because following the list order would cross the edges into
        // a bow-tie.
        val path = Path().apply { moveTo(tl.x, tl.y); lineTo(tr.x, tr.y); lineTo(br.x, br.y); lineTo(bl.x, bl.y); close() }
        canvas.drawPath(path, Paint().apply { color = fill })
        return bitmap
    }

    /**
     * A slightly skewed page: its top edge is about 400 px wide, its bottom edge 440 px.
     */
    private val page = listOf(PointF(120f, 70f), PointF(520f, 90f), PointF(100f, 420f), PointF(540f, 400f))

    private fun idle() {
        // Scheduled io work has to run first so that its results are posted before the main looper
        // is drained.
        io.triggerActions()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the crop screen; detection finishes before the screen's first layout. */
    private fun open(bitmap: Bitmap): ImageCropActivity {
        ImageHolder.bitmap = bitmap
        val controller = Robolectric.buildActivity(ImageCropActivity::class.java).create()
        // Idling between create and start lets detection finish before the screen is laid out,
        // which the polygon assertions need.
        idle()
        return controller.start().postCreate(null).resume().visible().get().also { idle() }
    }

    @Test
    fun cropScreenHandsTheCroppedPageToTheEditor() {
        val activity = open(photo(page, Color.rgb(235, 235, 230), Color.rgb(40, 40, 40)))
        val polygon = activity.findViewById<PolygonView>(R.id.polygonView)
        assertEquals(View.VISIBLE, polygon.visibility)
        assertEquals(4, polygon.points.size)
        activity.findViewById<View>(R.id.btnImageCrop).performClick()
        idle()
        assertEquals(EditPhotoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val result = ScannerConstants.selectedImageBitmap!!
        // The crop seems to take the longer of each pair of sides: the bottom edge is 540 - 100 =
        // 440 wide and the left edge from (120, 70) to (100, 420) is about 351 high; 12 px of
        // tolerance covers detection error.
        assertEquals(440f, result.width.toFloat(), 12f)
        assertEquals(351f, result.height.toFloat(), 12f)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPageTurned45DegreesOrNoPageGivesTheFullImageCorners() {
        // Top and bottom points each take two corners: top-left and top-right, bottom-left and bottom-right.
        val turned = listOf(PointF(320f, 20f), PointF(520f, 240f), PointF(120f, 240f), PointF(320f, 460f))
        val activity = open(photo(turned, Color.rgb(235, 235, 230), Color.rgb(40, 40, 40)))
        val shown = (activity.findViewById<ImageView>(R.id.imageView).drawable as BitmapDrawable).bitmap
        val full = listOf(PointF(0f, 0f), PointF(shown.width.toFloat(), 0f), PointF(0f, shown.height.toFloat()),
            PointF(shown.width.toFloat(), shown.height.toFloat()))
        // The expected corners use the size of the bitmap the image view shows, so the fallback
        // polygon spans that bitmap.
        assertEquals(full, (0..3).map { activity.findViewById<PolygonView>(R.id.polygonView).points[it] })
        // A uniform grey image has no edges, and the detector returns null for it.
        assertNull(DocumentDetector().detectDocument(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }))
    }

    @Test
    fun aDetectionThatFailsEndsTheLoadingWithTheError() {
        // A thin strip: scaled for detection it has no rows left, and OpenCV throws.
        val activity = open(Bitmap.createBitmap(3000, 2, Bitmap.Config.ARGB_8888))
        // The progress bar is hidden even when detection fails.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
        assertEquals(ImageHolder.cropErrorMessage, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cropScreenWithoutAnImageShowsTheErrorAndCloses() {
        ImageHolder.bitmap = null
        // setup runs the whole lifecycle with no bitmap handed over.
        val activity = Robolectric.buildActivity(ImageCropActivity::class.java).setup().get()
        assertEquals(ImageHolder.imageErrorMessage, ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
