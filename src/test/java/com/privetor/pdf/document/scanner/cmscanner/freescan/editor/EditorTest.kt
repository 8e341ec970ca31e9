/*
 * Drives EditPhotoActivity from an image handed over in ScannerConstants to a saved document page:
 * filters, colour, brightness, reset, flips, rotation, signature stickers, a confirm dialog and
 * the three save outcomes. open() puts a 40x20 test page in ScannerConstants, builds the activity
 * with string or boolean extras, and waits until the image and the main menu exist. menu() selects
 * entries by their label's index in the menus.json asset, so reordering that file moves the click
 * with it. setUp and tearDown both reset the database singleton, so every save test starts empty,
 * and saved rows are read back through the DAO on a worker thread.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.editor

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.Gson
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.EditPhotoActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.SignatureActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.SinglePdfImagesActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.adapters.AdjustAdapter
import com.privetor.pdf.document.scanner.cmscanner.freescan.adapters.ColorAdapter
import com.privetor.pdf.document.scanner.cmscanner.freescan.adapters.FilterAdapter
import com.privetor.pdf.document.scanner.cmscanner.freescan.adapters.MenuAdapter
import com.privetor.pdf.document.scanner.cmscanner.freescan.api.AdsConfig
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.AppDatabase
import com.privetor.pdf.document.scanner.cmscanner.freescan.TestSupport
import com.privetor.pdf.document.scanner.cmscanner.freescan.TestSupport.png
import com.privetor.pdf.document.scanner.cmscanner.freescan.TestSupport.waitFor
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.MyFilesModel
import com.privetor.pdf.document.scanner.cmscanner.freescan.model.MenuList
import com.privetor.pdf.document.scanner.cmscanner.freescan.scanner.ScannerConstants
import com.privetor.pdf.document.scanner.cmscanner.freescan.sticker.StickerView
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.DialogHelper
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.readAssetFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The photo editor, from a handed-over image to a saved document page. */
@RunWith(AndroidJUnit4::class)
class EditorTest {
    /**
     * A getter, so each use reads the current application instance.
     */
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Re-resolved on every use, so it picks up the database rebuilt after TestSupport.reset.
     */
    private val dao get() = AppDatabase.getDatabase(app).fileDao()

    @Before
    fun setUp() {
        AppSettings.adsConfig = AdsConfig()
        TestSupport.reset()
    }

    @After
    fun tearDown() = TestSupport.reset()

    /** 40x20: red left half, blue right half, a green 5x5 square in the top-left corner. */
    private fun page() = TestSupport.solid(40, 20, Color.RED).apply {
        // Columns 20 to 39 turn blue, leaving the left half red.
        for (x in 20 until 40) for (y in 0 until 20) setPixel(x, y, Color.BLUE)
        // The green 5x5 square in the top-left corner marks orientation, so flips and turns can be
        // traced by where it lands.
        for (x in 0 until 5) for (y in 0 until 5) setPixel(x, y, Color.GREEN)
    }

    private fun open(vararg extras: Pair<String, Any>): EditPhotoActivity {
        ScannerConstants.selectedImageBitmap = page()
        // Both fields get the same bitmap, standing for the cropped page and the untouched
        // original.
        ScannerConstants.mainoriginalImageBitmap = ScannerConstants.selectedImageBitmap
        val intent = Intent(app, EditPhotoActivity::class.java)
        // Booleans stay booleans; every other value is stored as its string.
        extras.forEach { (k, v) -> if (v is Boolean) intent.putExtra(k, v) else intent.putExtra(k, v.toString()) }
        val activity = Robolectric.buildActivity(EditPhotoActivity::class.java, intent).setup().get()
        // Both the image and the main menu's adapter appear only after background work posts back,
        // so setup alone is not enough.
        waitFor { activity.image().drawable != null && activity.rv(R.id.rv_mainMenuItems).adapter != null }
        return activity
    }

    private fun Activity.image() = findViewById<ImageView>(R.id.iv_mainImageBitmap)
    private fun Activity.rv(id: Int) = findViewById<RecyclerView>(id)

    /** The image view as drawn on screen (colour filter included). */
    private fun Activity.shown(): Bitmap {
        val view = image()
        // Drawing the view captures its colour filter, which reading the drawable's bitmap would
        // miss.
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    private fun Activity.menu(label: String) {
        // indexOf returns -1 for a label that is not in the asset, so the adapter gets that
        // position.
        val labels = Gson().fromJson(readAssetFile(this, "menus.json"), MenuList::class.java).menuList!!
        (rv(R.id.rv_mainMenuItems).adapter as MenuAdapter).getOnMenusItemClick()(labels.indexOf(label))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Activity.reset() {
        // Reset asks for confirmation first, and this helper confirms it through the dialog's
        // neutral button.
        menu("Reset")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
    }

    @Test
    fun opensTheHandedOverImageWithSeventeenFilterPreviews() {
        val editor = open()
        val shown = editor.shown()
        // At mid-height, a quarter and three quarters of the view's width fall inside the red and
        // blue halves however the page is scaled.
        assertEquals(Color.RED, shown.getPixel(shown.width / 4, shown.height / 2))
        assertEquals(Color.BLUE, shown.getPixel(shown.width * 3 / 4, shown.height / 2))
        editor.menu("Filters")
        val filters = editor.rv(R.id.rv_filters)
        assertEquals(View.VISIBLE, filters.visibility)
        waitFor { filters.findViewHolderForAdapterPosition(1) != null }
        assertEquals(17, filters.adapter!!.itemCount)
        fun preview(i: Int) = (filters.findViewHolderForAdapterPosition(i)!!.itemView
            .findViewById<ImageView>(R.id.civ_filter).drawable as BitmapDrawable).bitmap.getPixel(30, 10)
        // Pixel (30, 10) of preview 0 is the plain blue of the page, and preview 1 differs from
        // it, so the first preview is unfiltered.
        assertEquals(Color.BLUE, preview(0))
        assertNotEquals(preview(0), preview(1))
    }

    @Test
    fun filterColourAndBrightnessChangeTheShownPixelsAndResetRestores() {
        val editor = open()
        val original = editor.shown()
        val x = original.width / 4
        val y = original.height / 2
        val points = listOf(x to y, original.width * 3 / 4 to y)
        fun restored() {
            editor.reset()
            // Only the two sample points are compared, polled until the reset's background work
            // redraws them.
            waitFor { editor.shown().let { now -> points.all { (px, py) -> now.getPixel(px, py) == original.getPixel(px, py) } } }
        }

        editor.menu("Filters")
        (editor.rv(R.id.rv_filters).adapter as FilterAdapter).getOnFilterItemClick()(8)
        assertNotEquals(original.getPixel(x, y), editor.shown().getPixel(x, y))
        restored()

        editor.menu("Color")
        waitFor { editor.rv(R.id.rv_Colors).adapter != null }
        (editor.rv(R.id.rv_Colors).adapter as ColorAdapter).onColorItemClick(4)
        // Colour entry 4 turns the red sample pixel into the dark red rgb(0x21, 0, 0).
        assertEquals(Color.rgb(0x21, 0, 0), editor.shown().getPixel(x, y))
        restored()

        editor.menu("Adjust")
        waitFor { editor.rv(R.id.rv_Adjustment).adapter != null }
        (editor.rv(R.id.rv_Adjustment).adapter as AdjustAdapter).onAdjustItemClick(0)
        val bar = editor.findViewById<View>(R.id.isb_adjustment)
        // All three events share one timestamp; dragging to 90% of the bar's width pushes the
        // adjustment near its top.
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP))
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, bar.width * 0.9f, 5f, 0))
        // A green channel above 150 on a pure red pixel shows the brightness was raised on every
        // channel.
        assertTrue(Color.green(editor.shown().getPixel(x, y)) > 150)
        restored()
    }

    @Test
    fun aConfirmWithoutPositiveButtonIsOneDialogWithItsNegativeHidden() {
        val editor = open()
        val before = ShadowDialog.getShownDialogs().size
        DialogHelper(editor).showDialogWithAllButtons("Restore Original Image", "", "Restore", "", "Cancel", 1, false)
        Thread.sleep(300) // time for a stray dialog from another thread to show
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one new dialog: the count is taken before the call and compared afterwards.
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
    }

    @Test
    fun flipsAndARightTurnMoveTheCornerAndTurn40x20Into20x40() {
        val editor = open()
        editor.menu("Flip")
        editor.findViewById<View>(R.id.iv_FlipHorizontal).performClick()
        editor.findViewById<View>(R.id.iv_FlipVertical).performClick()
        // Flipping both ways moves the green square from (0..4, 0..4) to (35..39, 15..19), and the
        // pixel now at (2, 2) came from the blue bottom-right.
        assertEquals(Color.GREEN, ScannerConstants.selectedImageBitmap.getPixel(37, 17))
        assertEquals(Color.BLUE, ScannerConstants.selectedImageBitmap.getPixel(2, 2))
        editor.menu("Rotate")
        editor.findViewById<View>(R.id.iv_rotateRight).performClick()
        val turned = (editor.image().drawable as BitmapDrawable).bitmap
        // A right turn swaps the sides, and the green pixel at (37, 17) goes to (20 - 1 - 17, 37)
        // = (2, 37).
        assertEquals(20 to 40, turned.width to turned.height)
        assertEquals(Color.GREEN, turned.getPixel(2, 37))
    }

    @Test
    fun aReturnedSignatureBecomesATintableSticker() {
        val editor = open()
        editor.menu("Add Sign")
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.ll_SingatureView).visibility)
        editor.findViewById<View>(R.id.ll_createNew).performClick()
        val started = shadowOf(editor).nextStartedActivityForResult
        assertEquals(SignatureActivity::class.java.name, started.intent.component!!.className)
        // The signature screen is started for a result with request code 3333, which receiveResult
        // below answers.
        assertEquals(3333, started.requestCode)
        val file = png(TestSupport.solid(30, 10, Color.BLACK), File(app.cacheDir, "sign.png"))
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra("singatureSticker", Uri.fromFile(file).toString()))
        val frame = editor.findViewById<FrameLayout>(R.id.frameLayoutSticker)
        // single() fails unless exactly one sticker view was added to the frame.
        val sticker = (0 until frame.childCount).map { frame.getChildAt(it) }.filterIsInstance<StickerView>().single()
        val signature = sticker.getChildAt(0) as ImageView
        assertEquals(30, (signature.drawable as BitmapDrawable).bitmap.width)
        editor.findViewById<View>(R.id.ll_colorPicker).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(editor.supportFragmentManager.findFragmentByTag("color-picker-dialog")!!.isAdded)
        // Calling the listener directly stands in for picking red in the colour dialog.
        editor.onColorSelected(0, Color.RED)
        assertTrue(signature.colorFilter != null)
    }

    private fun EditPhotoActivity.save() {
        findViewById<View>(R.id.btnImageCrop).performClick()
    }

    private fun imageFile(name: String) = png(page(), File(app.cacheDir, name))

    @Test
    fun savingFromHomeInsertsANewImageDocumentAndOpensIt() {
        // false means the editor was reached from home, so saving creates a new document.
        val editor = open(AppSettings.selectedFromKey to false)
        editor.save()
        val next = TestSupport.started(editor)
        val doc = TestSupport.io { dao.getAllFiles() }.single()
        assertEquals("img", doc.fileType)
        // New documents are named with the short app name and an underscore prefix.
        assertTrue(doc.fileName.startsWith(app.getString(R.string.app_name_short) + "_"))
        assertTrue(File(doc.selectedImages!!.single()).exists())
        // The original is kept at the page's full 40 px width.
        assertEquals(40, BitmapFactory.decodeFile(doc.originalImages!!.single()).width)
        assertEquals(SinglePdfImagesActivity::class.java.name, next.component!!.className)
        assertEquals(doc.fileName, next.getStringExtra("toolbar_title"))
    }

    @Test
    fun savingWithADocumentTitleAppendsAPage() {
        val first = imageFile("p1.png").path
        // An existing document with one page; its originals are placeholder strings, since only
        // their count is checked.
        TestSupport.io { dao.insertFile(MyFilesModel("Doc1", "d", "img", first, arrayListOf(first), arrayListOf("o1"))) }
        val editor = open("toolbar_title" to "Doc1")
        editor.save()
        TestSupport.started(editor)
        val doc = TestSupport.io { dao.getAllFiles() }.single()
        // The new page is appended after the existing one rather than replacing it.
        assertEquals(first, doc.selectedImages!![0])
        assertEquals(2, doc.selectedImages!!.size)
        assertTrue(File(doc.selectedImages!![1]).exists())
        assertEquals(2, doc.originalImages!!.size)
    }

    @Test
    fun editPdfReplacesThePageAndReturnsTheNewList() {
        val old = imageFile("p1.png").path
        val other = imageFile("p2.png").path
        TestSupport.io { dao.insertFile(MyFilesModel("Doc2", "d", "img", old, arrayListOf(old, other), arrayListOf("o1", "o2"))) }
        // With edit_pdf and selected_imagePath, saving replaces that page instead of adding one.
        val editor = open("toolbar_title" to "Doc2", "selected_imagePath" to old, "edit_pdf" to true)
        editor.save()
        // The edit path returns a result and finishes instead of starting another screen.
        waitFor { editor.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        val pages = shadowOf(editor).resultIntent.getStringArrayListExtra(AppSettings.allImagesKey)!!
        // The old page's file is deleted, the other page moves to the front and the new page goes
        // at the end.
        assertEquals(other, pages[0])
        assertFalse(File(old).exists())
        assertTrue(File(pages[1]).exists())
        // The stored page list matches the list returned to the caller.
        assertEquals(pages, TestSupport.io { dao.getAllFiles() }.single().selectedImages)
    }
}
