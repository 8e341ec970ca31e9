package com.privetor.pdf.document.scanner.cmscanner.freescan.activity

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.github.ag.floatingactionmenu.OptionsFabLayout
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.TestSupport
import com.privetor.pdf.document.scanner.cmscanner.freescan.ViewIds
import com.privetor.pdf.document.scanner.cmscanner.freescan.api.AdsConfig
import com.privetor.pdf.document.scanner.cmscanner.freescan.data.ImageHolder
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings
import h.a.a.b_2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Picker and camera hand the image to the crop screen. */
@RunWith(AndroidJUnit4::class)
class CaptureTest {
    @Before
    fun setUp() {
        AppSettings.apiClient = AdsConfig()
        ImageHolder.bitmap = null
    }

    @After
    fun tearDown() {
        System.clearProperty("camera.scene")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Left half red, right half blue. */
    private fun halves(width: Int, height: Int, file: File): Bitmap {
        val bitmap = TestSupport.solid(width, height, Color.RED)
        Canvas(bitmap).drawRect(width / 2f, 0f, width.toFloat(), height.toFloat(), Paint().apply { color = Color.BLUE })
        TestSupport.png(bitmap, file)
        return bitmap
    }

    private fun pictureFile() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "page.png")

    private fun pickFirst(activity: AppCompatActivity): Intent {
        idle()
        val picker = activity.supportFragmentManager.findFragmentByTag("picker") as b_2
        val grid = picker.requireView().findViewById<RecyclerView>(R.id.picker_grid)
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 480, 800)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        picker.requireView().findViewById<View>(R.id.picker_done).performClick()
        idle()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ImageCropActivity::class.java.name, next.component!!.className)
        return next
    }

    @Test
    fun homePickerHandsThePickedImageToANewDocumentCrop() {
        val picture = halves(40, 30, pictureFile())
        val activity = Robolectric.buildActivity(HomePdfPageActivity::class.java).setup().get()
        val fab = activity.findViewById<OptionsFabLayout>(R.id.fab_l)
        fab.findViewById<View>(R.id.main_fab).performClick()
        fab.findViewById<View>(R.id.fab_add_image).findViewById<View>(R.id.mini_fab).performClick()
        val next = pickFirst(activity)
        assertFalse(next.getBooleanExtra(AppSettings.selectedFromKey, true))
        assertTrue(picture.sameAs(ImageHolder.bitmap))
    }

    @Test
    fun pagesPickerAddsToTheNamedDocument() {
        val picture = halves(40, 30, pictureFile())
        val activity = Robolectric.buildActivity(SinglePdfImagesActivity::class.java,
            Intent().putExtra("toolbar_title", "Doc 1")).setup().get()
        activity.findViewById<View>(ViewIds.selectImage).performClick()
        val next = pickFirst(activity)
        assertTrue(next.getBooleanExtra(AppSettings.selectedFromKey, false))
        assertEquals("Doc 1", next.getStringExtra("toolbar_title"))
        assertTrue(picture.sameAs(ImageHolder.bitmap))
    }

    @Test
    fun cameraCaptureStartsTheCropWithTheDecodedJpeg() {
        val scene = File.createTempFile("scene", ".png")
        halves(400, 300, scene)
        System.setProperty("camera.scene", scene.path)
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        activity.findViewById<View>(R.id.iv_capture).performClick()
        idle()
        assertEquals(ImageCropActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val shot = ImageHolder.bitmap!!
        assertEquals(1920 to 1440, shot.width to shot.height)
        val left = shot.getPixel(400, 700)
        val right = shot.getPixel(1500, 700)
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 60)
        assertTrue(Color.blue(right) > 200 && Color.red(right) < 60)
    }

    @Test
    fun flashButtonTogglesBetweenOffAndOnWithItsIcon() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val flash = activity.findViewById<ImageView>(R.id.iv_pictures)
        flash.performClick()
        assertEquals(1, activity.cameraView.getFlash())
        assertEquals(R.drawable.flash_on, shadowOf(flash.drawable).createdFromResId)
        flash.performClick()
        assertEquals(0, activity.cameraView.getFlash())
        assertEquals(R.drawable.flash_off, shadowOf(flash.drawable).createdFromResId)
    }
}
