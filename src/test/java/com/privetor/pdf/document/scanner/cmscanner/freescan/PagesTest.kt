/*
 * Robolectric tests for a stored image document's pages, covering the page grid in
 * SinglePdfImagesActivity and the single-page viewer PdfViewActivity with its editor.
 * storeDocument writes three solid pages, three distinct originals and one row pointing at them.
 * Every change is checked against the row's selectedImages and originalImages lists, which must
 * stay index-aligned. Background writes are polled from the dao with waitFor, and PDF output is
 * checked by loading it with PdfBox and counting its pages.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.Gson
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.EditPhotoActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.HomePdfPageActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.PdfViewActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.SinglePdfImagesActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.adapters.MenuAdapter
import com.privetor.pdf.document.scanner.cmscanner.freescan.api.AdsConfig
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.AppDatabase
import com.privetor.pdf.document.scanner.cmscanner.freescan.TestSupport.choosePopupItem
import com.privetor.pdf.document.scanner.cmscanner.freescan.TestSupport.io
import com.privetor.pdf.document.scanner.cmscanner.freescan.TestSupport.started
import com.privetor.pdf.document.scanner.cmscanner.freescan.TestSupport.waitFor
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.MyFilesModel
import com.privetor.pdf.document.scanner.cmscanner.freescan.model.MenuList
import com.privetor.pdf.document.scanner.cmscanner.freescan.scanner.ScannerConstants
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.readAssetFile
import com.tom_roush.pdfbox.pdmodel.PDDocument
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(AndroidJUnit4::class)
class PagesTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val dao get() = AppDatabase.getDatabase(app).fileDao()
    private fun stored() = io { dao.getAllFiles() }

    @Before
    fun setUp() {
        AppSettings.adsConfig = AdsConfig()
    }

    @After
    fun tearDown() = TestSupport.reset()

    /**
     * Writes a 60x80 solid PNG under filesDir and returns its path.
     */
    private fun image(name: String, color: Int) = TestSupport.png(TestSupport.solid(60, 80, color), File(app.filesDir, "$name.png")).path

    private fun storeDocument(): MyFilesModel {
        val colors = listOf(Color.RED, Color.GREEN, Color.BLUE)
        val pages = ArrayList(colors.mapIndexed { i, c -> image("page$i", c) })
        // OR-ing with Color.GRAY makes each original differ from its page: RED 0xFFFF0000 or GRAY
        // 0xFF888888 gives 0xFFFF8888, so a reset is visible in the pixels.
        val originals = ArrayList(colors.mapIndexed { i, c -> image("original$i", c or Color.GRAY) })
        io { dao.insertFile(MyFilesModel("Scan", "01-01-2024_10:00:00", "img", pages[0], pages, originals)) }
        // single() also asserts that the table holds exactly one row.
        return stored().single()
    }

    private fun pdfPageCount(path: String) = PDDocument.load(File(path)).use { it.numberOfPages }

    /**
     * A 2000x2000 layout gives every item a view holder.
     */
    private fun laidOut(list: RecyclerView): RecyclerView = list.apply { measure(0, 0); layout(0, 0, 2000, 2000) }

    private fun openGrid(): SinglePdfImagesActivity {
        storeDocument()
        val intent = Intent(app, SinglePdfImagesActivity::class.java).putExtra("toolbar_title", "Scan")
        val activity = Robolectric.buildActivity(SinglePdfImagesActivity::class.java, intent).setup().get()
        // Opened with only the title extra, the grid still shows the three pages of the row named
        // Scan.
        waitFor { activity.findViewById<RecyclerView>(R.id.rv_pdfImages).adapter?.itemCount == 3 }
        return activity
    }

    @Test
    fun gridOpensAPageAndMakesAPdfOfAllPages() {
        val activity = openGrid()
        val grid = laidOut(activity.findViewById(R.id.rv_pdfImages))
        grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.cv_mainFiles).performClick()
        val viewer = started(activity)
        assertEquals(PdfViewActivity::class.java.name, viewer.component!!.className)
        // The clicked position travels as selectedPos, and the whole page list under allImagesKey.
        assertEquals(1, viewer.getIntExtra("selectedPos", -1))
        assertEquals(3, viewer.getStringArrayListExtra(AppSettings.allImagesKey)!!.size)

        activity.findViewById<View>(R.id.iv_createPdfs).performClick()
        // Making a PDF adds a second row of type pdf; its first selectedImages path is the PDF,
        // with one page per image.
        waitFor { stored().size == 2 }
        val pdf = stored().single { it.fileType == "pdf" }
        assertEquals(3, pdfPageCount(pdf.selectedImages!![0]))
        assertEquals(HomePdfPageActivity::class.java.name, started(activity).component!!.className)
    }

    @Test
    fun deletingAPageFromTheGridKeepsTheOthersAligned() {
        val activity = openGrid()
        val doc = stored().single()
        val grid = laidOut(activity.findViewById(R.id.rv_pdfImages))
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_popupMenu).performClick()
        choosePopupItem(R.id.menu_delete)
        waitFor { stored().single().selectedImages!!.size == 2 }
        // Deleting page 0 removes the same index from both lists, keeping them aligned.
        assertEquals(doc.selectedImages!!.drop(1), stored().single().selectedImages)
        assertEquals(doc.originalImages!!.drop(1), stored().single().originalImages)
    }

    @Test
    fun deletingASelectedPageDropsItsOwnOriginal() {
        val activity = openGrid()
        val doc = stored().single()
        activity.selectedImages.add(doc.selectedImages!![2])
        // With page 2 marked as selected, confirming removes the original at index 2, not the one
        // at position 1.
        activity.onPositiveClick(1)
        waitFor { stored().single().selectedImages!!.size == 2 }
        assertEquals(doc.originalImages!!.take(2), stored().single().originalImages)
    }

    private fun openViewer(doc: MyFilesModel, position: Int): PdfViewActivity {
        // The viewer needs the page list, the whole record as JSON, and the starting position.
        val intent = Intent(app, PdfViewActivity::class.java)
            .putExtra(AppSettings.allImagesKey, doc.selectedImages)
            .putExtra("myFilesModel", Gson().toJson(doc))
            .putExtra("selectedPos", position)
        val activity = Robolectric.buildActivity(PdfViewActivity::class.java, intent).setup().get()
        waitFor { activity.findViewById<RecyclerView>(R.id.rv_pdfMenuItems).adapter?.itemCount == 7 }
        return activity
    }

    private fun label(activity: Activity) = activity.findViewById<TextView>(R.id.toolbar_pageNumber).text.toString()

    private fun menu(activity: PdfViewActivity, text: String) {
        val menu = laidOut(activity.findViewById(R.id.rv_pdfMenuItems))
        (0 until menu.adapter!!.itemCount).map { menu.findViewHolderForAdapterPosition(it)!!.itemView }
            .single { it.findViewById<TextView>(R.id.tv_menuItemText).text == text }.performClick()
    }

    private fun confirm() =
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()

    @Test
    fun viewerResetsAndDeletesTheShownPage() {
        val doc = storeDocument()
        val pages = doc.selectedImages!!.toList()
        val originals = doc.originalImages!!.toList()
        val activity = openViewer(doc, 1)
        // The label is one-based, so position 1 of 3 reads 2 of 3.
        waitFor { label(activity) == "2 of 3" }
        menu(activity, "Reset")
        confirm()
        // Reset writes the page's original path into selectedImages at the same index.
        waitFor { stored().single().selectedImages!![1] == originals[1] }
        menu(activity, "Delete")
        confirm()
        waitFor { stored().single().selectedImages!!.size == 2 }
        assertEquals(listOf(pages[0], pages[2]), stored().single().selectedImages)
        // Deleting the shown page removes index 1 from both lists, and the label falls back to 1
        // of 2.
        assertEquals(listOf(originals[0], originals[2]), stored().single().originalImages)
        waitFor { label(activity) == "1 of 2" }
        assertEquals(2, activity.previewAdapter.count)
    }

    @Test
    fun viewerAddsEditsAndSharesPages() {
        val doc = storeDocument()
        val activity = openViewer(doc, 0)
        // A picked image is copied into imageDir and appended as page 4, with the same path as
        // both its page and its original; the viewer then shows it as 4 of 4.
        activity.onImagesPicked(arrayListOf(Uri.fromFile(File(image("picked", Color.YELLOW)))))
        waitFor { stored().single().selectedImages!!.size == 4 }
        val added = stored().single()
        assertEquals(added.selectedImages!![3], added.originalImages!![3])
        assertTrue(added.selectedImages!![3].contains("imageDir"))
        waitFor { label(activity) == "4 of 4" }

        val exactly = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)
        // The ViewPager is measured at exactly 800x800 and laid out so that setCurrentItem(0)
        // moves the label back to 1 of 4.
        activity.viewPager.apply { measure(exactly, exactly); layout(0, 0, 800, 800) }.setCurrentItem(0, false)
        waitFor { label(activity) == "1 of 4" }
        menu(activity, "Edit")
        val edit = started(activity)
        assertEquals(EditPhotoActivity::class.java.name, edit.component!!.className)
        assertTrue(edit.getBooleanExtra("edit_pdf", false))
        // Edit hands the bitmaps over through ScannerConstants fields, which must match the stored
        // page and original files.
        assertTrue(BitmapFactory.decodeFile(doc.selectedImages!![0]).sameAs(ScannerConstants.selectedImageBitmap))
        assertTrue(BitmapFactory.decodeFile(doc.originalImages!![0]).sameAs(ScannerConstants.mainoriginalImageBitmap))
        val editor = Robolectric.buildActivity(EditPhotoActivity::class.java, edit).setup().get()
        // Menu positions come from menus.json, so the index of Reset is looked up rather than
        // fixed.
        val labels = Gson().fromJson(readAssetFile(editor, "menus.json"), MenuList::class.java).menuList!!
        (editor.findViewById<RecyclerView>(R.id.rv_mainMenuItems).adapter as MenuAdapter).getOnMenusItemClick()(labels.indexOf("Reset"))
        confirm()
        val shown = { (editor.findViewById<ImageView>(R.id.iv_mainImageBitmap).drawable as? BitmapDrawable)?.bitmap }
        // After Reset, the editor shows the original: the centre pixel (30, 40) equals RED or
        // GRAY.
        waitFor { shown()?.getPixel(30, 40) == Color.RED or Color.GRAY }
        editor.findViewById<View>(R.id.btnImageCrop).performClick()
        waitFor { editor.isFinishing }
        // Feeding the editor's result back keeps the page count at 4, because the edit replaces a
        // page instead of adding one.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).resultIntent)
        assertEquals(4, activity.previewAdapter.count)

        TestSupport.fileProvider()
        menu(activity, "Share")
        activity.findViewById<View>(R.id.pdfShare).performClick()
        val share = started(activity)
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("application/pdf", share.type)
        // The shared PDF holds only the shown page.
        assertEquals(1, PDDocument.load(TestSupport.sharedFile(share)).use { it.numberOfPages })

        // Deleting pages down to zero removes the whole row from the table.
        for (left in 3 downTo 0) {
            menu(activity, "Delete")
            confirm()
            waitFor { stored().let { if (left == 0) it.isEmpty() else it.single().originalImages!!.size == left } }
        }
    }
}
