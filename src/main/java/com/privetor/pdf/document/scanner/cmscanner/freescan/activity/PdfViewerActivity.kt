/*
 * Displays one PDF file, whose path arrives in the pdffile intent extra, with the PDFView library,
 * and lets the user share or close it. onCreate configures the viewer with this activity as its
 * page-change, load and page-error listener, so the library calls back into onPageChanged,
 * loadComplete and onPageError as the document renders. loadComplete logs the document metadata
 * and walks the bookmark tree through printBookmarks. AdHelper.showAdAtIndex is called on every
 * resume and on back; on back, finish waits for its finished callback.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.ViewIds
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adhelper.AdHelper
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.shockwave.pdfium.PdfDocument

import java.io.File

class PdfViewerActivity : AppCompatActivity(), OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {

    private val tag = PdfViewerActivity::class.java.simpleName
    /**
     * Zero-based page index updated by onPageChanged. It is 0 on a fresh instance, so defaultPage
     * opens the first page.
     */
    private var currentPage = 0

    /**
     * Logs each bookmark, then recurses into its children with one more dash in the prefix.
     * Top-level entries print with "-", their children with "--", and so on.
     */
    fun printBookmarks(tree: List<PdfDocument.Bookmark>, sep: String) {
        for (bookmark in tree) {
            Log.e(tag, String.format("%s %s, p %d", sep, bookmark.getTitle(), bookmark.getPageIdx()))

            if (bookmark.hasChildren()) {
                printBookmarks(bookmark.getChildren(), "$sep-")
            }
        }
    }

    override fun onPageChanged(page: Int, pageCount: Int) {
        currentPage = page;
        // Page is zero-based, so page 0 of 12 sets the title to " 1 / 12", with a leading space
        // from the empty first argument.
        title = String.format("%s %s / %s", "", page + 1, pageCount)
    }

    /**
     * Called by the library once the document has loaded. It only logs and leaves the view
     * unchanged.
     */
    override fun loadComplete(pageCount: Int) {
        val meta = findViewById<PDFView>(ViewIds.pdfView).getDocumentMeta()
        Log.e(tag, "title = " + meta.getTitle())
        Log.e(tag, "author = " + meta.getAuthor())
        Log.e(tag, "subject = " + meta.getSubject())
        Log.e(tag, "keywords = " + meta.getKeywords())
        Log.e(tag, "creator = " + meta.getCreator())
        Log.e(tag, "producer = " + meta.getProducer())
        Log.e(tag, "creationDate = " + meta.getCreationDate())
        Log.e(tag, "modDate = " + meta.getModDate())

        val tableOfContents = findViewById<PDFView>(ViewIds.pdfView).getTableOfContents()
        printBookmarks(tableOfContents, "-")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The finished callback calls finish, so the activity closes once AdHelper reports that it
        // is done.
        AdHelper.getInstance()
            .showAdAtIndex(this, false, 0, AppSettings.adsConfig.interstitialPreference, false, object :
                AdHelper.OnAdFinishedListener {
                override fun onFinished() {
                    finish()
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)

        val intent = getIntent()
        val pdfFilePathIntent = intent.getStringExtra("pdffile")
        // Without the extra, neither the viewer nor the share button is set up, and only the close
        // button is wired.
        if (pdfFilePathIntent != null) {
            val pdfName: TextView = findViewById(ViewIds.toolbar_pdfName)

            // The toolbar shows only the last path segment, so /a/b/scan.pdf shows as scan.pdf.
            pdfName.text = File(pdfFilePathIntent).name
            findViewById<PDFView>(ViewIds.pdfView).setBackgroundColor(Color.LTGRAY)

            var configurator: PDFView.Configurator? = null

            // fromFile returns a builder. The options set below take effect only when load is
            // called at the end.
            configurator = findViewById<PDFView>(ViewIds.pdfView).fromFile(File(pdfFilePathIntent));


            configurator.defaultPage(currentPage)
            configurator.onPageChange(this)
            configurator.enableAnnotationRendering(true)
            configurator.onLoad(this)
            configurator.scrollHandle(DefaultScrollHandle(this))
            configurator.spacing(10)
            configurator.onPageError(this)
            configurator.pageFitPolicy(FitPolicy.BOTH)
            configurator.load()

            val btnImageShare = findViewById<ImageView>(ViewIds.btnImageShare)
            btnImageShare.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val share = Intent()
                    share.action = Intent.ACTION_SEND
                    share.type = "application/pdf"
                    // A content Uri from the app's FileProvider, readable by the receiving app.
                    share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this@PdfViewerActivity,
                        "com.privetor.pdf.document.scanner.cmscanner.freescan.provider", File(pdfFilePathIntent)))
                    // Lets the receiving app read the content Uri without holding storage
                    // permission of its own.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivity(share)
                }
            })
        }
        val btnClose = findViewById<ImageView>(ViewIds.btnClose)
        btnClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Goes through onBackPressed so that closing takes the same ad-then-finish path as
                // the back key.
                onBackPressed()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate and each return from the
        // share chooser or another app.
        AdHelper.getInstance()
            .showAdAtIndex(
                this, false, 0, AppSettings.adsConfig.interstitialPreference,
                true, NoOpAdCloseListener
            )
    }
    /**
     * Listener that ignores the finished callback, for calls where nothing has to happen
     * afterwards.
     */
    private object NoOpAdCloseListener : AdHelper.OnAdFinishedListener {
        override fun onFinished() {}
    }

    /**
     * Only logs the zero-based page index; the throwable is not used.
     */
    override fun onPageError(page: Int, t: Throwable?) {
        Log.e(tag, "Cannot load page $page")
    }
}
