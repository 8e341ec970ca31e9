/*
 * Lists the display names of MediaStore files whose MIME type matches the one mapped from the
 * extension "doc", newest first, in a ListView through PdfFileAdapter. On start it checks
 * read-storage permission. If the permission is granted, it loads the list at once; otherwise it
 * requests it and loads the list in onRequestPermissionsResult once the user grants it. When a
 * rationale should be shown, it neither requests nor loads. The pdfPaths field is filled by
 * loadPdfFiles and then given to a new adapter, and clicks on items have no effect.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import java.io.File

class WordFilesActivity : AppCompatActivity() {
    /**
     * loadPdfFiles replaces this list rather than adding to it, and it stays empty when the query
     * finds nothing.
     */
    private var pdfPaths = ArrayList<String>()
    /**
     * Sent with the permission request and checked again in onRequestPermissionsResult.
     */
    private var requestCode = 1
    private lateinit var listView: ListView
    private lateinit var adapter: PdfFileAdapter
    private fun initViews() {
        this.listView = findViewById(R.id.lv_pdf) as ListView
        val file =
            File(Environment.getExternalStorageDirectory().absolutePath)
        // listView must be assigned before this call, because the granted branch sets its adapter
        // straight away.
        requestStoragePermission()
        listView.setOnItemClickListener(ItemClickListener())
    }

    private fun requestStoragePermission() {
        // A result other than 0, which is PERMISSION_GRANTED, means the permission is not yet
        // held.
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != 0
        ) {
            // In this branch no request is made and no list is shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this@WordFilesActivity,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            ) {
            } else {
                ActivityCompat.requestPermissions(
                    this@WordFilesActivity,
                    arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE),
                    requestCode
                )
            }
        } else {
            loadPdfFiles()
            adapter = PdfFileAdapter(applicationContext, pdfPaths)
            listView.adapter = adapter
        }

    }


    /**
     * Returns display names only, not paths, ordered by DATE_ADDED with the newest first; a file
     * that appears in several rows is listed once for each row.
     */
    fun queryPdfFiles(): java.util.ArrayList<String> {
        val pdfList = java.util.ArrayList<String>()
        val projection = arrayOf(
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE
        )
        val selectionMimeType =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc").toString()
        val selection: String = MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
        val selectionArgs = arrayOf(selectionMimeType)
        val sortOrder: String = MediaStore.Files.FileColumns.DATE_ADDED + " DESC"
        val contentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Files.getContentUri("external")
        } else {
            MediaStore.Files.getContentUri("external")
        }
        val cursor = getContentResolver().query(
            contentUri,
            projection,
            selection,
            selectionArgs,
            sortOrder
        )
        // use closes the cursor even if reading it throws; the !! throws if the query returned
        // null.
        cursor.use { cursor ->
            assert(cursor != null)
            if (cursor!!.moveToFirst()) {
                val nameColumn =
                    cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME)
                val path = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME)
                do {
                    pdfList.add(cursor.getString(nameColumn))
                    Log.d("dsdsdsds", "getPdf: " + cursor.getString(nameColumn))
                } while (cursor.moveToNext())
            }
        }
        return pdfList
    }

    fun loadPdfFiles() {
        // Each call to queryPdfFiles runs a fresh query, and pdfPaths is replaced only when the
        // result is not empty.
        if (queryPdfFiles() != null) {
            val pdfFiles = queryPdfFiles()
            if (pdfFiles.size > 0) {
                pdfPaths = queryPdfFiles()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_files)

        initViews()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for any other request code are ignored; on denial only a toast is shown and no
        // adapter is set.
        if (requestCode == this.requestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadPdfFiles()
                adapter = PdfFileAdapter(applicationContext, pdfPaths)
                listView.adapter = adapter
            } else {
                Toast.makeText(applicationContext, "Please allow the permission", Toast.LENGTH_LONG)
                    .show()
            }
        }


    }

    /**
     * Clicks reach this listener but change nothing.
     */
    class ItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        }

    }
}
