/*
 * Lists the names of PDF files found through the MediaStore in a ListView. On creation the layout
 * is set, and setupViews binds the list. Then checkPermissionAndLoad either fills the list at
 * once, when read access to external storage is already granted, or asks for that access. When the
 * user answers, onRequestPermissionsResult repeats the same load-and-bind step or shows a toast.
 * Loading goes through loadPdfFiles, which stores the query result in pdfPaths, and the adapter is
 * then built from that list.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.activity

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.privetor.pdf.document.scanner.cmscanner.freescan.R

import java.io.File

class PdfFilesActivity : AppCompatActivity() {

    private lateinit var listView: ListView
    private lateinit var adapter: PdfFileAdapter
    /**
     * Holds the names given to the adapter. It starts empty and is only replaced by a non-empty
     * query result.
     */
    private var pdfPaths: ArrayList<String> = ArrayList()
    /**
     * Request code sent with the storage permission request and matched again in
     * onRequestPermissionsResult.
     */
    private var permissionRequestCode = 1;

    private fun setupViews() {
        listView = findViewById(R.id.lv_pdf)
        val realPDfPath = Environment.getExternalStorageDirectory()
        var path: String? = realPDfPath.absolutePath

        val pdfDir = File(path)
        // Runs after listView is assigned, because the granted path sets an adapter on it.
        checkPermissionAndLoad()
        listView.onItemClickListener =
            AdapterView.OnItemClickListener { arg0, v, position, arg3 ->
            }
    }

    private fun checkPermissionAndLoad() {
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            //Permission is not granted
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                //Asks permission from the user to read external storage
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    permissionRequestCode
                )
            }
        } else {
            // Load first so the adapter is built from the filled list.
            loadPdfFiles()
            adapter = PdfFileAdapter(applicationContext, pdfPaths)
            listView.adapter = adapter
        }
    }

    /**
     * Queries the external files collection for rows whose MIME type equals the type the platform
     * maps to the pdf extension, sorted newest first by DATE_ADDED, and returns their display
     * names. No matching rows give an empty list.
     */
    fun queryPdfFiles(): ArrayList<String> {
        var pdfPaths: ArrayList<String> = ArrayList()

        val projection = arrayOf(
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
        )
        val mimeType: String = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension("pdf").toString()
        val selection = MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
        val selectionArgs = arrayOf(mimeType)
        val sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC"
        var queryUri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            queryUri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL)
        } else {
            queryUri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL)
        }
        // use closes the cursor when the block ends, also when an exception is thrown inside it.
        contentResolver.query(
            queryUri,
            projection,
            selection,
            selectionArgs,
            sortOrder
        ).use { cursor ->
            assert(cursor != null)
            // moveToFirst is false for an empty result, so the loop never runs and the empty list
            // is returned.
            if (cursor!!.moveToFirst()) {
                val displayNameColumn: Int =
                    cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME)

                val dataPathColumn: Int =
                    cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME)

                do {
                    // Adds the display name of each row, in query order, so the list keeps the
                    // newest-first sorting.
                    pdfPaths.add(cursor.getString(displayNameColumn))
                    Log.d("dsdsdsds", "getPdf: "+cursor.getString(displayNameColumn))
                } while (cursor.moveToNext())
            }
        }

        return pdfPaths
    }

    /**
     * Replaces pdfPaths only when the query finds at least one file. With none, the previous list,
     * empty at start, stays in place.
     */
    fun loadPdfFiles() {
        if (queryPdfFiles() != null) {
            var pdfFiles = queryPdfFiles()
            if (pdfFiles.size > 0 ) {
                pdfPaths = queryPdfFiles()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_files)
        // Called after setContentView, since setupViews looks up lv_pdf in that layout.
        setupViews()
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray,

    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for any other request code are ignored.
        if (requestCode == permissionRequestCode) {
            // grantResults can be empty when the request is interrupted, so its size is checked
            // before index 0 is read.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadPdfFiles()
                adapter = PdfFileAdapter(applicationContext, pdfPaths)
                listView.adapter = adapter
            } else {
                Toast.makeText(
                    applicationContext,
                    "Please allow the permission",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
