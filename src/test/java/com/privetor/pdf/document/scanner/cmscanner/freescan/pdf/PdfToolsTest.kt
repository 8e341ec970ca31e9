/*
 * PdfFiles builds PDFs in which each page's width marks that page, so page order can be read back
 * after merging or splitting. PdfToolsTest drives the merge, split and PDF-to-images screens: pick
 * fakes the file chooser by feeding a URI back as an activity result. The tests then check the
 * output files in the app's external files directory, the adapters and the database records.
 * TestSupport.reset runs after each test so output files and records do not build up.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.pdf

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.ImagesPreviewActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.MergePdfActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.PdfToImagesActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.SplitPdfActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.api.AdsConfig
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.AppDatabase
import com.privetor.pdf.document.scanner.cmscanner.freescan.TestSupport
import com.privetor.pdf.document.scanner.cmscanner.freescan.TestSupport.io
import com.privetor.pdf.document.scanner.cmscanner.freescan.TestSupport.waitFor
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Makes PDFs whose pages differ by width, so page order can be read back. */
object PdfFiles {
    /**
     * Every page is 200 points high and as wide as its argument. An empty widths list gives a
     * zero-page PDF, and an existing file is overwritten.
     */
    fun make(file: File, vararg widths: Int): File {
        // PDFBox on Android needs its resource loader set up before any document is built or
        // saved.
        PDFBoxResourceLoader.init(ApplicationProvider.getApplicationContext())
        file.parentFile!!.mkdirs()
        PDDocument().use { doc ->
            widths.forEach { doc.addPage(PDPage(PDRectangle(it.toFloat(), 200f))) }
            doc.save(file)
        }
        return file
    }

    /**
     * Reads every page's mediaBox width, truncated to an Int, in page order; for example make(f,
     * 100, 200) reads back as [100, 200].
     */
    fun widths(path: String): List<Int> = PDDocument.load(File(path)).use { doc -> doc.pages.map { it.mediaBox.width.toInt() } }
}

@RunWith(AndroidJUnit4::class)
class PdfToolsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val out get() = app.getExternalFilesDir(null)!!

    @Before
    fun setUp() {
        AppSettings.adsConfig = AdsConfig()
    }

    @After
    fun tearDown() = TestSupport.reset()

    private fun pick(activity: Activity, button: Int, file: File) {
        activity.findViewById<View>(button).performClick()
        // Takes the chooser intent that the button started for a result, so that receiveResult can
        // answer that same request.
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).nextStartedActivity // the same start, kept in the plain list too
        // Answers with RESULT_OK and a file URI, just as a chooser would.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * Picks a.pdf (100, 200) and then b.pdf (300, 400, 500), presses merge, waits for the name
     * dialog, enters the name and confirms it.
     */
    private fun mergeAs(name: String): MergePdfActivity {
        val activity = Robolectric.buildActivity(MergePdfActivity::class.java).setup().get()
        pick(activity, R.id.selectFiles, PdfFiles.make(File(app.cacheDir, "a.pdf"), 100, 200))
        pick(activity, R.id.selectFiles, PdfFiles.make(File(app.cacheDir, "b.pdf"), 300, 400, 500))
        activity.findViewById<View>(R.id.mergebtn).performClick()
        waitFor { ShadowDialog.getLatestDialog() is MaterialDialog }
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.inputEditText!!.setText(name)
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        return activity
    }

    @Test
    fun mergeKeepsPickOrderAndRecordsThePdf() {
        mergeAs("merged")
        val merged = File(out, "merged.pdf")
        // The merge finishes in the background, so the test waits for its database record before
        // reading the output file.
        waitFor { io { AppDatabase.getDatabase(app).fileDao().getAllFiles() }.isNotEmpty() }
        // Pages keep the order in which files were picked: first both pages of a, then the three
        // pages of b.
        assertEquals(listOf(100, 200, 300, 400, 500), PdfFiles.widths(merged.path))
        val record = io { AppDatabase.getDatabase(app).fileDao().getAllFiles() }.single()
        assertEquals("pdf", record.fileType)
        // The record stores the merged PDF's path as its first selected image.
        assertEquals(merged.path, record.selectedImages!![0])
    }

    @Test
    fun blankNameMergesNothing() {
        val activity = mergeAs("  ")
        // Runs any posted main-thread work so that a late write would show up before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // A blank name writes no file and keeps both picked files in the list.
        assertEquals(0, out.listFiles()?.size ?: 0)
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.selected_files).adapter!!.itemCount)
    }

    /**
     * Picks a four-page file, 100 to 400 points wide, and runs a split with the given
     * configuration.
     */
    private fun split(ranges: String): SplitPdfActivity {
        val activity = Robolectric.buildActivity(SplitPdfActivity::class.java).setup().get()
        pick(activity, R.id.selectFile, PdfFiles.make(File(app.cacheDir, "four.pdf"), 100, 200, 300, 400))
        val input = activity.findViewById<EditText>(R.id.split_config)
        // The default configuration lists every page of the four-page file, each followed by a
        // comma.
        assertEquals("1,2,3,4,", input.text.toString())
        input.setText(ranges)
        activity.findViewById<View>(R.id.splitFiles).performClick()
        return activity
    }

    @Test
    fun splitWritesOneFilePerItemAndListsThem() {
        // "1,2-4" gives two output files, named after the source with the item appended: four_1
        // holds page 1 and four_2-4 holds pages 2 to 4.
        val activity = split("1,2-4")
        val list = activity.findViewById<RecyclerView>(R.id.splitted_files)
        waitFor { list.adapter != null }
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(listOf(100), PdfFiles.widths(File(out, "four_1.pdf").path))
        assertEquals(listOf(200, 300, 400), PdfFiles.widths(File(out, "four_2-4.pdf").path))
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.splitfiles_text).visibility)
    }

    @Test
    fun splitOutsideTheDocumentWritesNothing() {
        // Page 9 lies beyond the four pages, so nothing is written, not even the valid item 1, and
        // the list is never given an adapter.
        val activity = split("1,9")
        assertEquals(0, out.listFiles()?.size ?: 0)
        assertEquals(null, activity.findViewById<RecyclerView>(R.id.splitted_files).adapter)
    }

    @Test
    fun pdfToImagesWritesEveryPageAndPreviewsThem() {
        val activity = Robolectric.buildActivity(PdfToImagesActivity::class.java).setup().get()
        pick(activity, R.id.selectFile, PdfFiles.make(File(app.cacheDir, "two.pdf"), 100, 150))
        val preview = TestSupport.started(activity)
        assertEquals(ImagesPreviewActivity::class.java.name, preview.component!!.className)
        val images = preview.getStringArrayListExtra("preview_images")!!
        // Pages 100 and 150 points wide come out as images 200 and 300 pixels wide, twice the page
        // width in each case.
        assertEquals(listOf(200, 300), images.map { BitmapFactory.decodeFile(it).width })
        // Each page must be written to its own file path.
        assertFalse(images[0] == images[1])
    }
}
