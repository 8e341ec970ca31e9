/*
 * Robolectric tests for the home screen. They seed the Room table through the dao, start
 * HomePdfPageActivity, and check list rows, row popup actions, the floating options menu and the
 * drawer. Database calls go through TestSupport.io, and UI states that depend on background loads
 * are polled with waitFor instead of asserted at once. Launched screens are read back with
 * TestSupport.started in click order, and TestSupport.reset runs after every test.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan

import android.Manifest
import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.github.ag.floatingactionmenu.OptionsFabLayout
import com.google.android.material.navigation.NavigationView
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.HomePdfPageActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.MergePdfActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.MyFilesActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.PdfToImagesActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.PdfViewerActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.PrivacyPolicyActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.SinglePdfImagesActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.SplitPdfActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.api.AdsConfig
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.AppDatabase
import com.privetor.pdf.document.scanner.cmscanner.freescan.TestSupport.choosePopupItem
import com.privetor.pdf.document.scanner.cmscanner.freescan.TestSupport.io
import com.privetor.pdf.document.scanner.cmscanner.freescan.TestSupport.waitFor
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.MyFilesModel
import com.privetor.pdf.document.scanner.cmscanner.freescan.fragments.HomePdfFragment
import com.privetor.pdf.document.scanner.cmscanner.freescan.qrcode.QrCodeActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.RateUsDialog
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(AndroidJUnit4::class)
class HomeScreenTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val dao get() = AppDatabase.getDatabase(app).fileDao()
    private lateinit var activity: HomePdfPageActivity
    private lateinit var controller: ActivityController<HomePdfPageActivity>

    @Before
    fun setUp() {
        // A fresh AdsConfig replaces whatever an earlier test left in the shared AppSettings.
        AppSettings.adsConfig = AdsConfig()
        // Granted up front so the activity's permission checks pass without a request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() = TestSupport.reset()

    private fun openWith(vararg docs: MyFilesModel) {
        // Rows are inserted before the activity is built, so its first load already sees them.
        io { docs.forEach { dao.insertFile(it) } }
        controller = Robolectric.buildActivity(HomePdfPageActivity::class.java).setup()
        activity = controller.get()
    }

    /**
     * An image document with two pages, and a pdf document whose single page path is the PDF file
     * itself.
     */
    private fun openWithTwo() = openWith(
        MyFilesModel("Receipts", "01-01-2024_10:00:00", "img", "/p/r1.jpg", arrayListOf("/p/r1.jpg", "/p/r2.jpg"), arrayListOf("/o/r1.jpg", "/o/r2.jpg")),
        MyFilesModel("Contract", "02-01-2024_11:00:00", "pdf", "/p/c.jpg", arrayListOf("/d/contract.pdf"), arrayListOf("/d/contract.pdf")))

    private fun list(): RecyclerView = activity.findViewById(R.id.rv_MyPdfFiles)

    private fun row(position: Int): View {
        // The RecyclerView is measured and laid out by hand at 1080x1920 so the view holders exist
        // for findViewHolderForAdapterPosition.
        list().measure(0, 0); list().layout(0, 0, 1080, 1920)
        return list().findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun started() = TestSupport.started(activity)

    /**
     * The home fragment is the primary navigation fragment inside the NavHostFragment's child
     * manager.
     */
    private fun home() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment as HomePdfFragment

    private fun popup(position: Int, item: Int) {
        row(position).findViewById<View>(R.id.iv_popupMenu).performClick()
        choosePopupItem(item)
    }

    @Test
    fun listsStoredDocumentsAndOpensThem() {
        openWithTwo()
        waitFor { list().adapter?.itemCount == 2 }
        assertEquals(View.GONE, activity.findViewById<LinearLayout>(R.id.ll_notFound).visibility)
        // Receipts sits at 0 and Contract at 1, the order in which they were inserted.
        val pdfRow = row(1)
        assertEquals("Contract", pdfRow.findViewById<android.widget.TextView>(R.id.tv_fileName).text.toString())
        // The pdf tag shows only on rows whose type is pdf.
        assertEquals(View.VISIBLE, pdfRow.findViewById<View>(R.id.iv_pdfTag).visibility)
        assertEquals(View.GONE, row(0).findViewById<View>(R.id.iv_pdfTag).visibility)

        row(0).findViewById<View>(R.id.cv_mainFiles).performClick()
        val img = started()
        assertEquals(SinglePdfImagesActivity::class.java.name, img.component!!.className)
        assertEquals("Receipts", img.getStringExtra("toolbar_title"))
        // The image row opens its page grid with its name as title and its selectedImages, not its
        // originals.
        assertEquals(arrayListOf("/p/r1.jpg", "/p/r2.jpg"), img.getStringArrayListExtra("imagesList"))

        row(1).findViewById<View>(R.id.cv_mainFiles).performClick()
        val pdf = started()
        assertEquals(PdfViewerActivity::class.java.name, pdf.component!!.className)
        // The pdf row passes its first path as the file to view.
        assertEquals("/d/contract.pdf", pdf.getStringExtra("pdffile"))
    }

    @Test
    fun showsNotFoundWithoutDocuments() {
        openWith()
        // An empty table shows ll_notFound and hides the list.
        waitFor { activity.findViewById<View>(R.id.ll_notFound).visibility == View.VISIBLE }
        assertEquals(View.GONE, list().visibility)
    }

    @Test
    fun renameUpdatesTheStoredRowAndDeleteRemovesIt() {
        openWithTwo()
        waitFor { list().adapter?.itemCount == 2 }
        popup(0, R.id.menu_rename)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_fileName).setText("Tax receipts")
        dialog.findViewById<View>(R.id.tv_okBtn).performClick()
        waitFor { io { dao.getAllFiles() }.any { it.fileName == "Tax receipts" } }
        // The count stays 2, so a rename updates the row instead of inserting a copy.
        assertEquals(2, io { dao.getAllFiles() }.size)

        // The list reloads after the rename, so the test waits for it again before using row 1's
        // popup.
        waitFor { list().adapter?.itemCount == 2 }
        popup(1, R.id.menu_delete)
        waitFor { list().adapter?.itemCount == 1 }
        // Deleting row 1, Contract, leaves only the renamed record.
        assertEquals(listOf("Tax receipts"), io { dao.getAllFiles() }.map { it.fileName })
    }

    @Test
    fun shareSendsThePagesAsFilesOtherAppsCanRead() {
        TestSupport.fileProvider()
        // A real 4x4 red file is written so the shared bytes can be compared with it.
        val page = TestSupport.png(TestSupport.solid(4, 4, Color.RED), File(app.getDir("imageDir", 0), "1.jpg"))
        openWith(MyFilesModel("Receipts", "01-01-2024_10:00:00", "img", page.path, arrayListOf(page.path), arrayListOf(page.path)))
        waitFor { list().adapter?.itemCount == 1 }
        popup(0, R.id.menu_share)
        // Share starts a chooser; the actual send intent is its EXTRA_INTENT.
        val share = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.single()
        // Reading the shared URI back through the file provider must return the page's exact
        // bytes.
        assertArrayEquals(page.readBytes(), TestSupport.sharedFile(share, uri).use { it.readBytes() })
    }

    @Test
    fun aLoadAfterResumesRebuildsTheListOnce() {
        openWithTwo()
        // Two pause/resume cycles come before one manual LiveData update; a single MainSize log
        // then shows only one observer rebuilds the list.
        repeat(2) { controller.pause().resume() }
        waitFor { list().adapter?.itemCount == 2 }
        // Clears the logs from the initial loads so only the manual update is counted.
        ShadowLog.clear()
        home().filesLiveData.value = home().filesList
        assertEquals(1, ShadowLog.getLogsForTag("MainSize").size)
    }

    @Test
    fun aRenamedRecordShowsOnceTheListIsReloaded() {
        openWithTwo()
        waitFor { list().adapter?.itemCount == 2 }
        // The row is changed through the dao, bypassing the UI.
        io { dao.updateFile(dao.getAllFiles()[1].apply { fileName = "Lease" }) }
        AppSettings.reloadFileList = true
        // With reloadFileList set, onRecordLoaded makes row 1 show the new name right away,
        // without waitFor.
        home().onRecordLoaded(home().filesList[1])
        assertEquals("Lease", row(1).findViewById<android.widget.TextView>(R.id.tv_fileName).text.toString())
    }

    @Test
    fun fabItemsStartTheirTools() {
        openWith()
        val fab = activity.findViewById<OptionsFabLayout>(R.id.fab_l)
        val tools = mapOf(R.id.fab_pdf_to_image to PdfToImagesActivity::class.java,
            R.id.fab_merge_pdf to MergePdfActivity::class.java, R.id.fab_split_pdf to SplitPdfActivity::class.java)
        for ((item, screen) in tools) {
            // The main button opens the options; each mini button closes them and starts its tool,
            // so the loop reopens them every time.
            fab.findViewById<View>(R.id.main_fab).performClick()
            assertTrue(fab.isOptionsMenuOpened())
            fab.findViewById<View>(item).findViewById<View>(R.id.mini_fab).performClick()
            assertTrue(!fab.isOptionsMenuOpened())
            assertEquals(screen.name, started().component!!.className)
        }
    }

    @Test
    fun drawerItemsStartTheirScreens() {
        openWith()
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        val screens = mapOf(R.id.nav_myFiles to MyFilesActivity::class.java, R.id.nav_scanQr to QrCodeActivity::class.java,
            R.id.nav_privacyPolicy to PrivacyPolicyActivity::class.java)
        for ((item, screen) in screens) {
            // performIdentifierAction fires a drawer item as if it were tapped.
            menu.performIdentifierAction(item, 0)
            assertEquals(screen.name, started().component!!.className)
        }
        menu.performIdentifierAction(R.id.nav_share, 0)
        val share = started()
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text ends with details?id= followed by the app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=" + app.packageName))
        menu.performIdentifierAction(R.id.nav_rateUs, 0)
        // Rate-us opens a RateUsDialog fragment tagged dialog.
        waitFor { activity.supportFragmentManager.findFragmentByTag("dialog") is RateUsDialog }
        menu.performIdentifierAction(R.id.nav_myDocs, 0)
        waitFor { activity.supportFragmentManager.fragments.any { it is HomePdfFragment } }
        // My Docs brings back HomePdfFragment and sets the toolbar title to MyDocs.
        assertEquals("MyDocs", activity.findViewById<android.widget.TextView>(R.id.toolbar_title).text.toString())
    }
}
