/*
 * Checks that every way of getting an image (the photo picker from home or from a document's
 * pages, the picker's camera cell, and HomeActivity's capture button) stores the bitmap in
 * ImageHolder and starts ImageCropActivity with selectedFromKey telling a new document from an
 * added page. Test pictures are split red and blue, so the handed-over bitmap can be compared by
 * pixel. setUp installs an empty AdsConfig and clears ImageHolder so no earlier bitmap satisfies
 * an assertion. The camera.scene property holds the path of the picture the capture test expects
 * back, and is cleared after each test.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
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
import lv.chi.photopicker.PhotoPickerFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        AppSettings.adsConfig = AdsConfig()
        ImageHolder.bitmap = null
    }

    @After
    fun tearDown() {
        System.clearProperty("camera.scene")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Left half red, right half blue (saved as a PNG when a file is given). */
    private fun halves(width: Int, height: Int, file: File? = null): Bitmap {
        val bitmap = TestSupport.solid(width, height, Color.RED)
        // The blue rectangle runs from half the width to the right edge; for 40x30, columns 0 to
        // 19 stay red and 20 to 39 turn blue.
        Canvas(bitmap).drawRect(width / 2f, 0f, width.toFloat(), height.toFloat(), Paint().apply { color = Color.BLUE })
        file?.let { TestSupport.png(bitmap, it) }
        return bitmap
    }

    /** The pixel at ([left], [y]) is red and the one at ([right], [y]) blue, as [halves] drew them. */
    private fun assertHalves(shot: Bitmap, left: Int, right: Int, y: Int) {
        // The thresholds (above 200, below 60) tolerate JPEG artefacts and scaling instead of
        // demanding exact colours.
        assertTrue(Color.red(shot.getPixel(left, y)) > 200 && Color.blue(shot.getPixel(left, y)) < 60)
        assertTrue(Color.blue(shot.getPixel(right, y)) > 200 && Color.red(shot.getPixel(right, y)) < 60)
    }

    /**
     * The picker is expected to list this file as its first picture, right after the camera cell.
     */
    private fun pictureFile() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "page.png")

    private fun openHomePicker(): HomePdfPageActivity {
        val activity = Robolectric.buildActivity(HomePdfPageActivity::class.java).setup().get()
        val fab = activity.findViewById<OptionsFabLayout>(R.id.fab_l)
        // Opening the main button first shows the mini buttons; clicking the add-image one then
        // shows the picker.
        fab.findViewById<View>(R.id.main_fab).performClick()
        fab.findViewById<View>(R.id.fab_add_image).findViewById<View>(R.id.mini_fab).performClick()
        return activity
    }

    /**
     * Returns null when no picker is showing, which the camera-cell test checks after the capture.
     */
    private fun picker(activity: AppCompatActivity) = activity.supportFragmentManager.findFragmentByTag("picker") as PhotoPickerFragment?

    /** Taps the picker's cell at [position] (0 is the camera's) and returns it. */
    private fun tapCell(activity: AppCompatActivity, position: Int): View {
        idle()
        val grid = picker(activity)!!.requireView().findViewById<RecyclerView>(R.id.picker_grid)
        // No layout pass runs for this grid on its own, so measuring and laying it out at 480x800
        // creates the view holders; without it findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 480, 800)
        return grid.findViewHolderForAdapterPosition(position)!!.itemView.apply { performClick() }
    }

    private fun cropStarted(activity: AppCompatActivity): Intent {
        idle()
        // nextStartedActivity removes the intent from the queue, so each started activity can be
        // checked once.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ImageCropActivity::class.java.name, next.component!!.className)
        return next
    }

    private fun pickFirst(activity: AppCompatActivity): Intent {
        // Position 1 is the first picture because position 0 is the camera cell; the done button
        // then confirms the choice.
        tapCell(activity, 1)
        picker(activity)!!.requireView().findViewById<View>(R.id.picker_done).performClick()
        return cropStarted(activity)
    }

    @Test
    fun homePickerHandsThePickedImageToANewDocumentCrop() {
        val picture = halves(40, 30, pictureFile())
        val next = pickFirst(openHomePicker())
        // The default of true means a missing extra fails the check just like a wrong value.
        assertFalse(next.getBooleanExtra(AppSettings.selectedFromKey, true))
        assertTrue(picture.sameAs(ImageHolder.bitmap))
    }

    @Test
    fun homePickerCameraCellHandsTheTakenPhotoToTheCrop() {
        // The camera cell hands the camera a FileProvider Uri, so the provider's roots are rebuilt
        // for this test's folders first.
        TestSupport.fileProvider()
        val activity = openHomePicker()
        assertEquals("Camera", (tapCell(activity, 0) as TextView).text)
        val capture = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The output must be a content Uri on the app's own provider authority.
        assertEquals("content" to app.packageName + ".provider", output.scheme to output.authority)
        // The device's camera app: it writes its JPEG to EXTRA_OUTPUT and returns RESULT_OK.
        app.contentResolver.openOutputStream(output)!!.use { halves(40, 30).compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // No data intent is passed because the picture is already at EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null)
        assertFalse(cropStarted(activity).getBooleanExtra(AppSettings.selectedFromKey, true))
        // In the 40x30 picture, x 5 and x 35 on row 15 fall well inside the red and blue halves.
        assertHalves(ImageHolder.bitmap!!, 5, 35, 15)
        // The picker is dismissed once the capture is handed on.
        assertNull(picker(activity))
    }

    @Test
    fun pagesPickerAddsToTheNamedDocument() {
        val picture = halves(40, 30, pictureFile())
        // toolbar_title names the document the picked page is added to, and it is passed on to the
        // crop screen.
        val activity = Robolectric.buildActivity(SinglePdfImagesActivity::class.java,
            Intent().putExtra("toolbar_title", "Doc 1")).setup().get()
        activity.findViewById<View>(ViewIds.selectImage).performClick()
        val next = pickFirst(activity)
        // The default here is false, so only an explicit true passes.
        assertTrue(next.getBooleanExtra(AppSettings.selectedFromKey, false))
        assertEquals("Doc 1", next.getStringExtra("toolbar_title"))
        assertTrue(picture.sameAs(ImageHolder.bitmap))
    }

    @Test
    fun cameraCaptureStartsTheCropWithTheDecodedJpeg() {
        val scene = File.createTempFile("scene", ".png")
        halves(400, 300, scene)
        System.setProperty("camera.scene", scene.path)
        // The permission is granted before the activity starts, since the capture path depends on
        // it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        activity.findViewById<View>(R.id.iv_capture).performClick()
        idle()
        assertEquals(ImageCropActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val shot = ImageHolder.bitmap!!
        // The 400x300 scene comes back as 1920x1440, a factor of 4.8, so x 400 maps to about 83
        // (red), x 1500 to about 312 (blue, past 200) and y 700 to about 146.
        assertEquals(1920 to 1440, shot.width to shot.height)
        assertHalves(shot, 400, 1500, 700)
    }

    @Test
    fun flashButtonTogglesBetweenOffAndOnWithItsIcon() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val flash = activity.findViewById<ImageView>(R.id.iv_pictures)
        flash.performClick()
        // getFlash returns 1 for on and 0 for off, so each click toggles it.
        assertEquals(1, activity.cameraView.getFlash())
        // createdFromResId shows which drawable resource the icon was set from.
        assertEquals(R.drawable.flash_on, shadowOf(flash.drawable).createdFromResId)
        flash.performClick()
        assertEquals(0, activity.cameraView.getFlash())
        assertEquals(R.drawable.flash_off, shadowOf(flash.drawable).createdFromResId)
    }
}
