/*
 * Robolectric tests for the PDF viewer, the My Files list, the device-wide PDF list and the image
 * preview pager. Fixtures are built with PdfFiles.make in the cache directory, or in `out` when
 * the screen lists that directory. Each test then starts an activity and checks views, log lines,
 * or the intent it started. setUp sets a new default AdsConfig before every test, so ad settings
 * do not carry over from another test.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.pdf

import android.Manifest
import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.viewpager.widget.ViewPager
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.TestSupport
import com.privetor.pdf.document.scanner.cmscanner.freescan.TestSupport.choosePopupItem
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.ImagesPreviewActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.MyFilesActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.PdfFilesActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.PdfViewerActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.api.AdsConfig
import com.privetor.pdf.document.scanner.cmscanner.freescan.TestSupport.waitFor
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(AndroidJUnit4::class)
class PdfScreensTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter that returns the app's external files directory; !! fails the test if none exists.
     */
    private val out get() = app.getExternalFilesDir(null)!!

    @Before
    fun setUp() {
        AppSettings.adsConfig = AdsConfig()
    }

    @Test
    fun viewerShowsPagesTitleMetadataAndOutline() {
        // Three pages, 100, 200 and 300 points wide, so the viewer should report a page count of
        // 3.
        val file = PdfFiles.make(File(app.cacheDir, "three.pdf"), 100, 200, 300)
        PDDocument.load(file).use { doc ->
            doc.documentInformation.title = "Sample"
            // Adds a document title and one outline entry, "Second", that points to page index 1,
            // then saves the changes over the same file before the viewer opens it.
            val outline = PDDocumentOutline().also { doc.documentCatalog.documentOutline = it }
            outline.addLast(PDOutlineItem().apply { title = "Second"; setDestination(doc.getPage(1)) })
            doc.save(file)
        }
        val intent = Intent(app, PdfViewerActivity::class.java).putExtra("pdffile", file.path)
        val activity = Robolectric.buildActivity(PdfViewerActivity::class.java, intent).setup().get()
        // The activity title is the page indicator for page 1 of 3, including its leading space.
        assertEquals(" 1 / 3", activity.title)
        assertEquals("three.pdf", activity.findViewById<android.widget.TextView>(R.id.toolbar_pdfName).text)
        // The viewer logs metadata and outline entries under its simple class name; the outline
        // entry for getPage(1) is expected as "p 1".
        val logs = ShadowLog.getLogsForTag(PdfViewerActivity::class.java.simpleName).map { it.msg }
        assertTrue(logs.contains("title = Sample"))
        assertTrue(logs.contains("- Second, p 1"))

        // The share intent carries a content URI, so the file provider is set up before the click.
        TestSupport.fileProvider()
        activity.findViewById<View>(R.id.btnImageShare).performClick()
        val share = shadowOf(activity).nextStartedActivity
        assertEquals("application/pdf", share.type)
        // The shared file must open as a PDF with all three pages.
        assertEquals(3, PDDocument.load(TestSupport.sharedFile(share)).use { it.numberOfPages })
    }

    private fun myFiles(): MyFilesActivity =
        Robolectric.buildActivity(MyFilesActivity::class.java).setup().get()

    /**
     * Measures and lays out the list at 1000×2000 so that RecyclerView binds rows; without a
     * layout, findViewHolderForAdapterPosition would return null here.
     */
    private fun firstRow(activity: MyFilesActivity): View {
        val list = activity.findViewById<RecyclerView>(R.id.myFilesRecycler)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return list.findViewHolderForAdapterPosition(0)!!.itemView
    }

    @Test
    fun myFilesListsAPagelessPdfWithoutAThumbnail() {
        // No widths are given, so the PDF has zero pages and there is nothing to render as a
        // thumbnail.
        PdfFiles.make(File(out, "empty.pdf"))
        assertNull(firstRow(myFiles()).findViewById<ImageView>(R.id.iv_mainImage).drawable)
    }

    @Test
    fun myFilesSharesAFileThatOtherAppsCanRead() {
        TestSupport.fileProvider()
        val pdf = PdfFiles.make(File(out, "one.pdf"), 100)
        val activity = myFiles()
        firstRow(activity).findViewById<View>(R.id.iv_popupMenu).performClick()
        choosePopupItem(R.id.menu_share)
        val share = shadowOf(activity).nextStartedActivity
        // The bytes read through the shared URI must equal the original file byte for byte.
        assertArrayEquals(pdf.readBytes(), TestSupport.sharedFile(share).use { it.readBytes() })
    }

    @Test
    fun myFilesListsThumbnailsAndDeletes() {
        val first = PdfFiles.make(File(out, "one.pdf"), 100)
        PdfFiles.make(File(out, "two.pdf"), 200, 300)
        val list = myFiles().findViewById<RecyclerView>(R.id.myFilesRecycler)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals(2, list.adapter!!.itemCount)
        val rows = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        // Thumbnails appear asynchronously, so the test waits until every row has a drawable.
        waitFor { rows.all { it.findViewById<ImageView>(R.id.iv_mainImage).drawable != null } }
        // Picks the row by file name rather than position, so the test does not depend on list
        // order.
        val row = rows.single { it.findViewById<android.widget.TextView>(R.id.tv_fileName).text == "one.pdf" }
        row.findViewById<View>(R.id.iv_popupMenu).performClick()
        choosePopupItem(R.id.menu_delete)
        // Delete removes the file on disk and drops the adapter count from 2 to 1.
        assertFalse(first.exists())
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun myFilesWithEmptyFolderShowsNoItemsText() {
        assertEquals(View.VISIBLE, myFiles().findViewById<View>(R.id.noItemFound).visibility)
    }

    @Test
    fun pdfFilesListsMediaStorePdfsNewestFirst() {
        // Last-modified times are 1,000 s, 3,000 s, 2,000 s and 4,000 s, multiplied by 1000 to get
        // milliseconds. notes.txt is the newest file but is not a PDF, so the expected order is
        // new (3,000), mid (2,000), old (1,000). The file in the Docs subfolder is listed by its
        // name alone.
        val root = Environment.getExternalStorageDirectory()
        listOf("old.pdf" to 1_000L, "Docs/new.pdf" to 3_000L, "mid.pdf" to 2_000L, "notes.txt" to 4_000L).forEach { (name, time) ->
            File(root, name).apply { parentFile!!.mkdirs(); writeText("x"); setLastModified(time * 1000) }
        }
        // Without the storage permission the screen would not list anything.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val list = Robolectric.buildActivity(PdfFilesActivity::class.java).setup().get().findViewById<ListView>(R.id.lv_pdf)
        // The adapter items are bare file names without their folders.
        assertEquals(listOf("new.pdf", "mid.pdf", "old.pdf"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
    }

    @Test
    fun previewShowsTheGivenImages() {
        val images = (1..2).map { n -> TestSupport.png(TestSupport.solid(40, 40, Color.GRAY), File(app.cacheDir, "img$n.png")).path }
        val intent = Intent(app, ImagesPreviewActivity::class.java).putStringArrayListExtra("preview_images", ArrayList(images))
        val pager = Robolectric.buildActivity(ImagesPreviewActivity::class.java, intent).setup().get().findViewById<ViewPager>(R.id.viewpager)
        assertEquals(2, pager.adapter!!.count)
        // The pager is given a 400×400 layout so that it creates its first page view.
        pager.measure(0, 0); pager.layout(0, 0, 400, 400)
        waitFor { pager.getChildAt(0)?.findViewById<ImageView>(R.id.iv_previewPage)?.drawable != null }
    }
}
