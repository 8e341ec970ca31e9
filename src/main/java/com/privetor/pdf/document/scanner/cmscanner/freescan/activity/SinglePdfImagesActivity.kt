/*
 * Shows the images stored in one saved record in a two-column grid, and lets the user delete
 * images, rename the record, add a picked image through the crop screen, or build a PDF from the
 * images. The record is found in onResume by matching the "toolbar_title" extra against every
 * stored file name, and imagesList and imageNames are then bound to that record's own lists.
 * Database reads and writes run on single-use executors, and their UI follow-ups are posted back
 * through a Handler made on the main thread. PDF creation goes createPdf, then createPdfFile, then
 * PdfCreateTask, with this activity as the callback that handles onPdfCreationStarted and
 * onPdfCreationFinished. Finishing a PDF, or deleting the last image, stores the change and
 * returns to HomePdfPageActivity.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.ActionMode
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.ViewIds
import com.privetor.pdf.document.scanner.cmscanner.freescan.adapters.PdfPageAdapter
import com.privetor.pdf.document.scanner.cmscanner.freescan.dialogs.FileNameDialog
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.AppDatabase
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.MyFilesModel
import com.privetor.pdf.document.scanner.cmscanner.freescan.data.ImageHolder
import com.privetor.pdf.document.scanner.cmscanner.freescan.listeners.ImagePickListener
import com.privetor.pdf.document.scanner.cmscanner.freescan.helpers.FileOpener
import com.privetor.pdf.document.scanner.cmscanner.freescan.pdf.PdfCreateTask
import com.privetor.pdf.document.scanner.cmscanner.freescan.pdf.PdfOptions
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.DialogHelper
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.FileUtils
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.GridSpacingDecoration
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.ProgressDialog
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.RecordCallback
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.UiHelper
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adhelper.AdHelper
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adhelper.BannerAdHelper
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import lv.chi.photopicker.PhotoPickerFragment
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

class SinglePdfImagesActivity : AppCompatActivity(), View.OnClickListener, RecordCallback,
    ImagePickListener, DialogHelper.DialogCallback, EasyPermissions.PermissionCallbacks,
    PhotoPickerFragment.Callback {
    /**
     * Paths of the images chosen for deletion. The same list instance is handed to every
     * PdfPageAdapter built here, and onPositiveClick and onDeleteSelectionClicked read it.
     */
    var selectedImages = ArrayList<String>()
    lateinit var loadingDialog: ProgressDialog
    var actionMode: ActionMode? = null
    /**
     * Starts as the launching intent's extra. onResume uses it as the key to find the record, and
     * onImagesPicked passes it on to the crop screen.
     */
    var toolbarTitle: String? = ""
    lateinit var pdfOptions: PdfOptions
    /**
     * Page paths in grid order. The PDF pages come from this list, and its first entry becomes the
     * thumbnail of any record written from here.
     */
    var imagesList = ArrayList<String>()
    lateinit var imagesAdapter: PdfPageAdapter
    private var captureUri: Uri? = null
    /**
     * Set by createPdfFile and read in onPdfCreationFinished as the new record's name.
     */
    private var pdfName = ""
    /**
     * Set to this activity in onCreate and handed to FileNameDialog when the edit icon is tapped.
     */
    lateinit var fileNameListener: RecordCallback
    /**
     * Output folder given to PdfCreateTask; it is computed once in onCreate.
     */
    private var storagePath: String? = null
    /**
     * An empty model until onResume finds the matching record. Its id is what lets
     * onDeleteSelectionClicked update that record instead of adding a new one.
     */
    var fileModel = MyFilesModel()

    /**
     * Index-aligned with imagesList: entry i names the image at imagesList[i]. Deletion keeps both
     * lists the same length.
     */
    var imageNames: ArrayList<String> = ArrayList()
    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.iv_back -> {
                onBackPressed()
            }

            // createPdf runs inside the ad helper's completion lambda, so PDF creation follows the
            // interstitial flow rather than starting straight away.
            R.id.iv_createPdfs -> {
                AdHelper.getInstance().showAdAtIndex(
                    this, false, 0,
                    AppSettings.getAdsConfig().interstitialPreference, false
                ) {
                    createPdf()
                }
            }

            R.id.iv_edit -> {
                FileNameDialog.showFileNameDialog(this, fileModel, fileNameListener)
            }
        }
    }

    /**
     * The picked result arrives in onImagesPicked, which uses only the first Uri.
     */
    private fun showImagePicker() {
        val imagePicker = PhotoPickerFragment.newInstance(
            false,
            true,
            1,
            R.style.ChiliPhotoPickerTheme
        )
        imagePicker.show(supportFragmentManager, "picker")
    }

    fun onSelectionChanged(count: Int) {

    }

    /**
     * No record is loaded here. The grid is built in onResume, which always runs after onCreate,
     * so the adapter and record exist only once that background load has posted back.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_pdf_images)
        DialogHelper(this)
        BannerAdHelper.loadAd(
            this,
            findViewById<LinearLayout>(R.id.banner_container1),
            0,
            AppSettings.getAdsConfig().bannerPreference
        )
        this.findViewById<ImageView>(ViewIds.iv_back).setOnClickListener(this)
        pdfOptions = PdfOptions()
        FileOpener(this)
        storagePath = UiHelper.getInstance().getExternalFilesDirPath(this)
        // If the extra is missing this is null, and onResume binds only a record whose fileName
        // equals that value.
        toolbarTitle = intent.getStringExtra("toolbar_title")
        this.findViewById<ImageView>(ViewIds.iv_edit).setOnClickListener(this)
        this.findViewById<ImageView>(ViewIds.iv_createPdfs).setOnClickListener(this)
        fileNameListener = this
        this.findViewById<TextView>(ViewIds.toolbar_title).text = toolbarTitle
        findViewById<FloatingActionButton>(ViewIds.selectImage).setOnClickListener {
            showImagePicker()
        }

    }

    /**
     * Every item takes one span, so with two columns the grid shows two images per row.
     */
    class PdfImagesSpanLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return 1
        }
    }

    /**
     * The output name is the short app name, '_' and a 14-digit stamp: day, month and four-digit
     * year, then hour, minute and second with no separators. Because the name is stored in the
     * pdfName field, onPdfCreationFinished can reuse it as the new record's name.
     */
    private fun createPdfFile() {
        val df = SimpleDateFormat("ddMMyyyyHHmmss", Locale.getDefault()).format(
            Date()
        )
        pdfName = resources.getString(R.string.app_name_short) + '_' + df

        // Page order in the PDF follows imagesList at the moment of this call.
        pdfOptions.setImagePaths(imagesList)
        pdfOptions.setImageScaleType("stretch_image")
        pdfOptions.setPageNumberStyle("pg_num_style_page_x_of_n")
        pdfOptions.setPdfTitle(resources.getString(R.string.app_name_short))
        pdfOptions.setPageColor(resources.getColor(R.color.colorWhite))
        pdfOptions.setOutFileName(pdfName)
        // This activity is passed as the callback, and onPdfCreationFinished reads the pdfName set above.
        PdfCreateTask(pdfOptions, storagePath, this).execute()
    }

    /**
     * Removes each selected path together with its name, then either rewrites the record with the
     * remaining images or deletes the record and leaves the screen. Every selected path must be in
     * imagesList, because its index there chooses which name is removed.
     */
    fun onDeleteSelectionClicked() {
        for (i in selectedImages.indices) {
            // The name sits at the image's position in the grid, not at its place in the selection.
            imageNames.removeAt(imagesList.indexOf(selectedImages[i]))
            // This must come after the name removal: once the path is gone, indexOf can no longer
            // find it. For example, with images [a,b,c], names [na,nb,nc] and selection [b],
            // indexOf(b) is 1, so nb is removed and then b, leaving [a,c] and [na,nc]. With
            // duplicate paths, indexOf and remove both act on the first occurrence, so the two
            // lists stay aligned.
            imagesList.remove(selectedImages[i])

            imagesAdapter.notifyDataSetChanged()

            if (actionMode != null) {
                actionMode?.finish()

            }
        }
        // Images remain, so the record is updated in place. The first remaining image becomes its
        // thumbnail, and the timestamp uses a dashed, colon-separated format, unlike the PDF file
        // name.
        if (imagesList.size > 0) {
            val df = SimpleDateFormat("dd-MM-yyyy_HH:mm:ss", Locale.getDefault())
                .format(
                    Date()
                )
            val model = MyFilesModel(
                fileModel.fileName,
                df,
                "img",
                imagesList[0],
                imagesList,
                imageNames
            )
            // Copying the id makes updateFile target the existing row instead of a new one.
            model.id = fileModel.id

            // Update the record in the database
            val handler = Handler()
            val executorService = Executors.newSingleThreadExecutor()
            executorService.execute {
                AppDatabase.getDatabase(this).fileDao().updateFile(model)
                handler.post {
                    imagesAdapter.notifyDataSetChanged()

                    if (actionMode != null) {
                        actionMode?.finish()

                    }

                }
            }
            // shutdown lets the submitted task finish and accepts no new ones, so the worker
            // thread ends after this single database call.
            executorService.shutdown()
        } else {
            val handler = Handler()
            val executorService = Executors.newSingleThreadExecutor()
            executorService.execute {
                AppDatabase.getDatabase(this).fileDao().deleteFile(fileModel)
                handler.post {
                    imagesAdapter.notifyDataSetChanged()

                    if (actionMode != null) {
                        actionMode?.finish()

                    }
                    val intent =
                        Intent(this@SinglePdfImagesActivity, HomePdfPageActivity::class.java)
                    startActivity(intent)
                    finish()


                }
            }
            executorService.shutdown()
        }


    }


    /**
     * fileModel.selectedImages!! throws if the record has not been loaded yet.
     */
    fun createPdf() {
        val df = SimpleDateFormat("dd-MM-yyyy_HH:mm:ss", Locale.getDefault())
            .format(
                Date()
            )
        val pdfName =
            resources.getString(R.string.app_name_short) + '_' + df + ".pdf"

        val filesList = ArrayList<File>()
        for (imagePath in fileModel.selectedImages!!) {
            val file = File(imagePath)
            filesList.add(file)
        }

        // createPdfFile reads imagesList and pdfOptions, not the values computed above.
        createPdfFile()

    }

    /**
     * The viewer receives the whole image list, the record serialized to JSON with Gson, and the
     * index of the tapped image.
     */
    fun openPdfViewer(position: Int) {
        val intent = Intent(this, PdfViewActivity::class.java)
        intent.putExtra(AppSettings.getAllImagesKey(), imagesList)
        intent.putExtra("myFilesModel", Gson().toJson(fileModel))
        intent.putExtra("selectedPos", position)
        startActivity(intent)

    }

    /**
     * runOnUiThread keeps the view and adapter work on the main thread whichever thread delivers
     * the record. Unlike onResume, this does not rebind imagesList, imageNames or fileModel, so
     * deletion and PDF creation keep using what onResume set.
     */
    override fun onRecordLoaded(myFilesModel: MyFilesModel) {
        runOnUiThread {
            val toolbarTitleView =
                findViewById<TextView>(ViewIds.toolbar_title)
            toolbarTitleView.text = myFilesModel.fileName
            toolbarTitle = myFilesModel.fileName

            // Initialize your adapter and recyclerView here
            imagesAdapter = PdfPageAdapter(
                this,
                myFilesModel.selectedImages!!,
                selectedImages,
                myFilesModel.fileName,
                myFilesModel) { position ->
                AdHelper.getInstance().showAdAtIndex(
                    this, false, 0,
                    AppSettings.getAdsConfig().interstitialPreference, false
                ) {
                    openPdfViewer(position)
                }

            }

            val numColumns = 2
            val layoutManager = GridLayoutManager(this, numColumns)
            layoutManager.spanSizeLookup = PdfImagesSpanLookup()
            if (layoutManager.spanCount == 1) {
                val spacingInDp = 20 // Set your desired spacing

                val spacingInPx = FileUtils.dpToPx(this, spacingInDp)
                findViewById<RecyclerView>(ViewIds.rv_pdfImages)
                    .addItemDecoration(GridSpacingDecoration(numColumns, spacingInPx, false))
            }
            findViewById<RecyclerView>(ViewIds.rv_pdfImages).layoutManager = layoutManager


            // Declares that adapter changes do not change the RecyclerView's own size, which lets
            // it skip re-measuring itself on updates.
            findViewById<RecyclerView>(ViewIds.rv_pdfImages).setHasFixedSize(true)


            findViewById<RecyclerView>(ViewIds.rv_pdfImages).isNestedScrollingEnabled = false
            findViewById<RecyclerView>(ViewIds.rv_pdfImages).adapter = imagesAdapter


        }
    }

    /**
     * The dialog cannot be cancelled by back or by touching outside, so it stays until
     * onPdfCreationFinished closes it.
     */
    override fun onPdfCreationStarted() {
        // A new dialog is made on every start and stored in the lateinit field that
        // onPdfCreationFinished closes.
        loadingDialog = ProgressDialog(
            this,
            android.R.style.Theme_Translucent_NoTitleBar
        )
        loadingDialog.show()
        loadingDialog.setCancelable(false)
        loadingDialog.setCanceledOnTouchOutside(false)
    }

    /**
     * loadingDialog is lateinit, so onPdfCreationStarted must have run before this, or reading it throws.
     */
    override fun onPdfCreationFinished(pdfCreated: Boolean, pdfPath: String?) {
        loadingDialog.cancel()
        loadingDialog.dismiss()
        // On success a new "pdf" record is added rather than changing the image record. Its name
        // is the pdfName set in createPdfFile, and the same one-item paths list fills both list
        // fields. The paths list is empty when pdfPath is null.
        if (pdfCreated) {
            val paths = ArrayList<String>()
            if (pdfPath != null) {
                paths.add(pdfPath)
            }
            val df = SimpleDateFormat("dd-MM-yyyy_HH:mm:ss", Locale.getDefault())
                .format(
                    Date()
                )
            val model = MyFilesModel(
                pdfName,
                df,
                "pdf",
                imagesList[0],
                paths,
                paths
            )

            // Insert into database
            val handler = Handler()
            val executorService = Executors.newSingleThreadExecutor()
            executorService.execute {
                AppDatabase.getDatabase(this).fileDao().insertFile(model)
                // The screen switches to HomePdfPageActivity only after insertFile returns, so the
                // home screen can already read the new row.
                handler.post {

                    val intent =
                        Intent(this@SinglePdfImagesActivity, HomePdfPageActivity::class.java)
                    startActivity(intent)
                    finish()


                }
            }
            executorService.shutdown()


        } else {
            // On failure the user sees a toast and a snackbar and stays on this screen with the
            // images unchanged.
            Toast.makeText(this@SinglePdfImagesActivity, "PDFFailed", Toast.LENGTH_LONG).show()
            UiHelper.getInstance().showSnackbarById(
                this,
                R.string.snackbar_folder_not_created
            )
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // Only request code 103 opens the camera. The photo is written to the fresh captureUri
        // passed as EXTRA_OUTPUT, and the capture is started with request code 1001.
        if (requestCode == 103) {
            captureUri = FileUtils.createImageUri(this)
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
            startActivityForResult(cameraIntent, 1001)
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // A permanent denial opens the app-settings dialog. Other denials do nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this)
                .build()
                .show()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Runs each time the screen comes back, so the record and grid are reloaded from the database
     * after every return, for example from the viewer. The ad call passes true as its last flag
     * and an empty completion block.
     */
    override fun onResume() {
        super.onResume()

        AdHelper.getInstance().showAdAtIndex(
            this, false, 0, AppSettings.getAdsConfig().interstitialPreference, true
        ) { }
        val handler = Handler()
        val executorService = Executors.newSingleThreadExecutor()
        executorService.execute {
            // allFiles is read on the worker thread. The loop that follows runs on the main thread
            // through the posted block.
            val list = AppDatabase.getDatabase(this).fileDao().allFiles
            handler.post {
                for (model in list) {
                    // Every record whose name equals toolbarTitle is bound in turn, so if several
                    // match, the last one in the list wins.
                    if (model != null && model.fileName == toolbarTitle) {
                        fileModel = model
                        // These assignments share the record's own lists rather than copying them,
                        // so removing from imagesList also changes fileModel.selectedImages.
                        imagesList = fileModel.selectedImages!!
                        imageNames = fileModel.originalImages!!

                        // A matching record with no images leaves the previous adapter and layout
                        // in place.
                        if (imagesList.size > 0) {
                            imagesAdapter = PdfPageAdapter(
                                this, imagesList,
                                selectedImages,
                                fileModel.fileName,
                                fileModel,

                                ) { position: Int ->
                                onSelectionChanged(
                                    position
                                )
                                AdHelper.getInstance().showAdAtIndex(
                                    this, false, 0,
                                    AppSettings.getAdsConfig().interstitialPreference, false
                                ) {
                                    openPdfViewer(position)
                                }

                            }
                            val numColumns = 2
                            val layoutManager = GridLayoutManager(this, numColumns)

                            layoutManager.spanSizeLookup = PdfImagesSpanLookupAlt()
                            if (layoutManager.spanCount == 1) {
                                val spacingInDp = 20 // Set your desired spacing

                                val spacingInPx = FileUtils.dpToPx(this, spacingInDp)
                                findViewById<RecyclerView>(ViewIds.rv_pdfImages).addItemDecoration(
                                    GridSpacingDecoration(
                                        numColumns,
                                        spacingInPx,
                                        false
                                    )
                                )
                            }
                            findViewById<RecyclerView>(ViewIds.rv_pdfImages).layoutManager =
                                layoutManager


                            findViewById<RecyclerView>(ViewIds.rv_pdfImages).setHasFixedSize(true)


                            findViewById<RecyclerView>(ViewIds.rv_pdfImages).isNestedScrollingEnabled =
                                false
                            findViewById<RecyclerView>(ViewIds.rv_pdfImages).adapter =
                                imagesAdapter

                        }
                    }
                }
            }
        }
        executorService.shutdown()
    }

    /**
     * Same one-span rule as PdfImagesSpanLookup; onResume uses this one.
     */
    class PdfImagesSpanLookupAlt : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return 1
        }
    }

    /**
     * Dialog id 1 deletes the selection, but only when something is selected. Id 2 ends action
     * mode and refreshes the grid. Other ids do nothing.
     */
    override fun onPositiveClick(id: Int) {
        if (id == 1) {
            if (selectedImages.size > 0) {
                onDeleteSelectionClicked()

            }
        } else if (id == 2) {
            if (actionMode != null) {
                actionMode?.finish()
            }
            imagesAdapter.notifyDataSetChanged()
        }

    }

    /**
     * Only shows a short toast; no state changes.
     */
    override fun onNegativeClick(id: Int) {
        Toast.makeText(applicationContext, "onNegativeClick", Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * Only shows a short toast; no state changes.
     */
    override fun onNeutralClick(id: Int) {
        Toast.makeText(applicationContext, "onNeutralClick", Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * Only photos[0] is used, so an empty list throws. The full bitmap is decoded and left in the
     * shared ImageHolder.bitmap for ImageCropActivity to read. The toolbar title and the
     * selected-from flag go with the intent, and this activity then finishes.
     */
    override fun onImagesPicked(photos: ArrayList<Uri>) {
        AdHelper.getInstance().showAdAtIndex(
            this,
            false,
            0,
            AppSettings.getAdsConfig().interstitialPreference,
            false
        ) {
            ImageHolder.bitmap =
                MediaStore.Images.Media.getBitmap(this.contentResolver, photos[0])


            val intent = Intent(this@SinglePdfImagesActivity, ImageCropActivity::class.java)
            intent.putExtra(AppSettings.getSelectedFromKey(), true)
            intent.putExtra("toolbar_title", toolbarTitle)
            startActivity(intent)
            finish()
        }
    }
}
