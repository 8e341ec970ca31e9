package com.privetor.pdf.document.scanner.cmscanner.freescan.activity

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.ViewIds
import com.privetor.pdf.document.scanner.cmscanner.freescan.adapters.MenusAdapter
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.AppDatabase
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.MyFilesModel
import com.privetor.pdf.document.scanner.cmscanner.freescan.data.ImageHolder
import com.privetor.pdf.document.scanner.cmscanner.freescan.scanner.ScannerConstants
import com.privetor.pdf.document.scanner.cmscanner.freescan.listeners.ImagePickListener
import com.privetor.pdf.document.scanner.cmscanner.freescan.model.MenuList
import com.privetor.pdf.document.scanner.cmscanner.freescan.pdf.PdfCreateTask
import com.privetor.pdf.document.scanner.cmscanner.freescan.pdf.PdfOptions
import com.privetor.pdf.document.scanner.cmscanner.freescan.helpers.preview.PreviewPagerAdapter
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.DialogHelper
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.FileUtils
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.ProgressDialog
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.UiHelper
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adhelper.AdHelper
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adhelper.BannerAdHelper
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import com.ToxicBakery.viewpager.transforms.DepthPageTransformer

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/**
 * Shows a scanned document's pages in a ViewPager and lets the user add, delete, reset, edit and
 * share them. The list of page paths is kept index-aligned with filesModel.originalImages. Each
 * database change runs on its own single-thread executor, and a Handler created on the main thread
 * posts the UI refresh back once the write is done.
 */
class PdfViewActivity : AppCompatActivity() , View.OnClickListener, ImagePickListener, DialogHelper.DialogCallback,
    lv.chi.photopicker.PhotoPickerFragment.Callback {

    /**
     * Created in onPdfCreationStarted and closed in onPdfCreationFinished, so the start callback
     * must run before the finish callback.
     */
    lateinit var loader: ProgressDialog
    private var confirmDialog: DialogHelper? = null
    /**
     * After any scroll this holds the one-based page number (position + 1), and the share actions
     * read imagePaths[currentPage - 1]. Its first value comes straight from the intent's
     * selectedPos.
     */
    var currentPage = 0
    /**
     * Zero-based index of the page in view, set only by onPageScrolled. Delete, reset and
     * openEditor all index both path lists with it, and it stays 0 until the first scroll
     * callback.
     */
    var selectedIndex = 0
    /**
     * Chooses what onPdfCreationFinished does with a finished PDF: when true, it inserts a new
     * database record and goes home; when false, it shares the file.
     */
    private var isSavingPdf = false
    private lateinit var bottomSheet: BottomSheetBehavior<NestedScrollView>
    lateinit var previewAdapter: PreviewPagerAdapter
    lateinit var viewPager: ViewPager
    /**
     * Assigned only when the intent carries a myFilesModel JSON. Delete, reset, edit, add and
     * createPdf all read it, and reading a lateinit before assignment throws.
     */
    lateinit var filesModel: MyFilesModel
    lateinit var pdfOptions: PdfOptions
    private var pdfFolder: String? = null
    /**
     * Filled once from the asset file by loadPdfMenus and observed by setupPdfMenu.
     */
    private val menuLiveData = MutableLiveData<MenuList>()
    /**
     * Edited image path for each page; entry i pairs with filesModel.originalImages[i].
     */
    var imagePaths = ArrayList<String>()
    private var pdfName = ""
    /**
     * Set just before the shared confirm dialog opens, so onPositiveClick knows whether the user
     * confirmed Delete or Reset.
     */
    private var deleteMode = true
    /**
     * Stored with a saved PDF record; pdfShare sets it to the shared page's image path.
     */
    private var selectedPdfPath = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_view)

        confirmDialog = DialogHelper(this)

        // Load Ad
        BannerAdHelper.loadAd(this, findViewById<LinearLayout>(R.id.banner_container1), 0, AppSettings.adsConfig.bannerPreference)

        // The !! throws if the intent lacks the image list, so callers must always pass it.
        imagePaths = intent.getStringArrayListExtra(AppSettings.allImagesKey)!!
        pdfOptions = PdfOptions()
        pdfFolder = UiHelper.getInstance().getExternalFilesDirPath(this)
        currentPage = intent.getIntExtra("selectedPos", 0)
        val json = intent.getStringExtra("myFilesModel")

        // Without this extra filesModel stays unassigned, and every later menu action that reads
        // it fails.
        if (json != null) {
            val type = RestoredFilesTypeToken().type
            filesModel = Gson().fromJson(json, type)
        }

        // Shows the raw selectedPos value until the first scroll callback replaces it with
        // position + 1.
        findViewById<TextView>(ViewIds.toolbar_pageNumber).text =
            "${currentPage} of ${imagePaths.size}"

        findViewById<ImageView>(ViewIds.btnClose).setOnClickListener(this)
        findViewById<LinearLayout>(ViewIds.imageShare).setOnClickListener(this)
        findViewById<LinearLayout>(ViewIds.pdfShare).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.closeFilter).setOnClickListener(this)

        // Hidden at start; the Share menu item expands it after its ad, and closeFilter or either
        // share button hides it again.
        bottomSheet = BottomSheetBehavior.from(findViewById(ViewIds.scrollViewShareButton) as NestedScrollView)
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN)

        viewPager = findViewById<ViewPager>(R.id.viewpager)
        previewAdapter = PreviewPagerAdapter(this, imagePaths)
        viewPager.adapter = previewAdapter
        viewPager.setCurrentItem(currentPage)
        // The true argument asks ViewPager to draw pages in reverse order, which the depth
        // transform needs so the incoming page stacks correctly.
        viewPager.setPageTransformer(true, DepthPageTransformer())
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                Log.e("StateChange", "onPageScrollStateChanged: ")
            }

            // This fires continually during a drag with the left-most visible position, so the
            // counter and selectedIndex track the scroll. For example, while swiping from index 2
            // to 3, position stays 2 ("3 of N") until the page settles at 3 ("4 of N").
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                currentPage = position + 1
                selectedIndex = position
                findViewById<TextView>(ViewIds.toolbar_pageNumber).setText(
                    "$currentPage of ${imagePaths.size}"
                )
            }

            override fun onPageSelected(position: Int) {
                Log.e("SelectedPage", "onPageSelected: $position")
            }
        })

        // Must run after the views exist, because the observer looks up the menu RecyclerView.
        setupPdfMenu()
    }
    override fun onResume() {
        super.onResume()
        // Passes the shared no-op listener, because nothing has to wait for this ad to finish.
        AdHelper.getInstance().showAdAtIndex(
            this,
            false,
            0,
            AppSettings.adsConfig.interstitialPreference,
            true,
            NoOpDialogCallback.NO_OP
        )
    }


    /**
     * postValue hands the parsed menu to the main thread later. The observer added in setupPdfMenu
     * therefore receives it even though it subscribes after this returns.
     */
    private fun loadPdfMenus(): LiveData<MenuList> {
        val json = FileUtils.readAssetFile(this, "pdf_menus.json")
        val listType = MenuItemsTypeToken().type
        menuLiveData.postValue(Gson().fromJson(json, listType))
        return menuLiveData
    }

    private fun setupPdfMenu() {
        // The adapter reports only a position, so the click handler also gets the label list to
        // map that position back to a label.
        loadPdfMenus().observe(this, Observer<MenuList> { response ->
            val menuAdapter =
                MenusAdapter(this@PdfViewActivity, response.menuList!!) { clickPosition ->
                    onMenuItemClicked(
                        clickPosition,
                        response.menuList!!
                    )
                }
            // Menu items scroll horizontally inside the bottom area; turning off nested scrolling
            // keeps the RecyclerView from handing its scroll to the parent.
            findViewById<RecyclerView>(ViewIds.rv_pdfMenuItems).layoutManager =
                LinearLayoutManager(this@PdfViewActivity, RecyclerView.HORIZONTAL, false)
            findViewById<RecyclerView>(ViewIds.rv_pdfMenuItems).setHasFixedSize(true)
            findViewById<RecyclerView>(ViewIds.rv_pdfMenuItems).setNestedScrollingEnabled(false)
            findViewById<RecyclerView>(ViewIds.rv_pdfMenuItems).adapter = menuAdapter
        })
    }

    /**
     * Chooses an action by comparing the tapped label with fixed strings, so the labels in
     * pdf_menus.json must match exactly. An unmatched label does nothing, and the Preview and
     * Rotate branches are empty.
     */
    private fun onMenuItemClicked(clickPosition: Int, menuList: ArrayList<String>) {
        when {
            menuList[clickPosition] == "Add Image" -> {
                openImagePicker()
            }
            menuList[clickPosition] == "Delete" -> {
                deleteMode = true
                // Delete and Reset open the same dialog with the same which value of 1, so
                // deleteMode is the only thing that separates them in onPositiveClick.
                confirmDialog!!.showDialog(
                    "",
                    "Are You Sure want to delete this file?",
                    "Delete",
                    "Cancel",
                    1,
                    false
                )
            }
            menuList[clickPosition] == "Reset" -> {
                deleteMode = false
                confirmDialog!!.showDialog(
                    "Restore Original Image",
                    "Are you sure want to restore original image your all changes will lost ?",
                    "Restore",
                    "Cancel",
                    1,
                    false
                )
            }
            menuList[clickPosition] == "Edit" -> {
                // The editor opens only from the ad's finish callback, so the interstitial always
                // comes first.
                AdHelper.getInstance().showAdAtIndex(
                    this@PdfViewActivity,
                    false,
                    0,
                    AppSettings.adsConfig.interstitialPreference,
                    false,
                    object : AdHelper.OnAdFinishedListener {
                        override fun onFinished() {
                            openEditor()
                        }
                    })
            }
            menuList[clickPosition] == "Preview" -> {
            }


            menuList.get(clickPosition) == "Share" -> {
                AdHelper.getInstance().showAdAtIndex(
                    this@PdfViewActivity,
                    false,
                    0,
                    AppSettings.adsConfig.interstitialPreference,
                    false,
                    object : AdHelper.OnAdFinishedListener {
                        override fun onFinished() {
                            // The share sheet opens only after the ad finishes; its two buttons
                            // lead to image share or PDF share in onClick.
                            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED)
                        }
                    })
            }

            menuList.get(clickPosition) == "Rotate" -> {
            }
        }

    }


    /**
     * The picked result arrives in onImagesPicked, which uses only the first Uri.
     */
    private fun openImagePicker() {
        lv.chi.photopicker.PhotoPickerFragment
            .newInstance(
                false,
                true,
                1,
                R.style.ChiliPhotoPickerTheme,
                )
            .show(supportFragmentManager, "picker")
    }

    /**
     * Removes the page at selectedIndex from both path lists at once so they stay index-aligned.
     * For example, with pages [a,b,c] and selectedIndex 1, both lists drop their second entry and
     * the record is updated with two pages. When the last page is removed, the whole record is
     * deleted and the user is sent home instead.
     */
    private fun deleteCurrentImage() {
        if (imagePaths.size > 0) {
            filesModel.originalImages?.removeAt(selectedIndex)
            // remove(value) drops the first entry equal to that string, which is the selected one
            // only if no earlier page has the same path.
            imagePaths.remove(imagePaths.get(selectedIndex))

            // Copies the list because filesModel.selectedImages is set to the live imagePaths list
            // just below; the save task and the new pager then work from this snapshot.
            val paths = arrayListOf<String>()
            paths.addAll(imagePaths)

            val oldFiles = arrayListOf<String>()
            oldFiles.addAll(filesModel.originalImages!!)

            filesModel.selectedImages = imagePaths
            filesModel.originalImages = oldFiles

            // An empty list means the document has no pages left, so the else branch deletes it
            // instead of saving an empty record.
            if (paths.size > 0) {
                val myFiles = MyFilesModel()
                myFiles.selectedImages = paths
                myFiles.fileType = "img"
                myFiles.originalImages = oldFiles
                myFiles.createdDate = filesModel.createdDate
                myFiles.fileName = filesModel.fileName
                myFiles.id = filesModel.id
                myFiles.mainImage = paths[0]
                // A Handler made with no Looper binds to the calling thread, here the main thread,
                // so the pager refresh posted by PdfSaveTask runs on the UI thread.
                val handler = Handler()
                val executor = Executors.newSingleThreadExecutor()
                executor.execute(
                    PdfSaveTask(
                        this, myFiles, handler, paths
                    )
                )
                // shutdown lets the queued task finish and then ends the worker thread; it does
                // not wait for the task.
                executor.shutdown()
            } else {
                val b = Handler()
                val executor = Executors.newSingleThreadExecutor()
                executor.execute(object : Runnable {
                    override fun run() {
                        val appDatabase = AppDatabase.getDatabase(this@PdfViewActivity)
                        // Deletes using the activity's own model, whose id identifies the record.
                        appDatabase.fileDao().deleteFile(filesModel)
                        b.post(object : Runnable {
                            override fun run() {
                                val intent =
                                    Intent(this@PdfViewActivity, HomePdfPageActivity::class.java)
                                intent.setFlags(268468224)
                                startActivity(intent)
                                finish()
                            }
                        })
                    }
                })
                executor.shutdown()

            }
        }
    }

    /**
     * The editor reads both bitmaps from ScannerConstants, not from the intent. originalImages must
     * have an entry at selectedIndex, or this throws.
     */
    fun openEditor() {
        // decodeFile returns null when a path can't be decoded, and that null would then be stored
        // for the editor.
        val bitmap1 = BitmapFactory.decodeFile(imagePaths[selectedIndex])
        val bitmap2 = BitmapFactory.decodeFile(filesModel.originalImages!![selectedIndex])
            ScannerConstants.selectedImageBitmap = bitmap1
            ScannerConstants.mainoriginalImageBitmap = bitmap2
        val intent = Intent(this@PdfViewActivity, EditPhotoActivity::class.java)
        intent.putExtra("selected_imagePath", imagePaths[selectedIndex])
        intent.putExtra("toolbar_title", filesModel.fileName)
        intent.putExtra("edit_pdf", true)
        // The editor sends this back as selectedPos, and onActivityResult uses it as the pager
        // index.
        intent.putExtra("selectedPos", currentPage)
        // Request code 3000 is the only one onActivityResult handles.
        startActivityForResult(intent, 3000)
    }

    override fun onNegativeClick(which: Int) {
        Log.e("onNegativeClick", "onNegativeClick: ")
    }

    /**
     * The which argument is not read; deleteMode alone picks delete or reset.
     */
    override fun onPositiveClick(which: Int) {
        if (deleteMode) {
            deleteCurrentImage()
        } else {
            // Reset puts the page's original path back in place of its edited path. For example,
            // with imagePaths [a',b',c], originals [a,b,c] and selectedIndex 0, the result is
            // [a,b',c]. The original file itself is not changed.
            imagePaths[selectedIndex] = filesModel.originalImages!![selectedIndex]
            val oldFiles = arrayListOf<String>()
            oldFiles.addAll(filesModel.originalImages!!)
            val myFiles = MyFilesModel()
            // The record gets the live imagePaths list, so it includes the reset entry made above.
            myFiles.selectedImages = imagePaths
            myFiles.fileType = "img"
            myFiles.originalImages = oldFiles
            myFiles.createdDate = filesModel.createdDate
            myFiles.fileName = filesModel.fileName
            myFiles.id = filesModel.id
            // The first page's path serves as the document's main image.
            myFiles.mainImage = imagePaths[0].toString()
            val handler = Handler()
            val executor = Executors.newSingleThreadExecutor()
            executor.execute(object : Runnable {
                override fun run() {
                    AppDatabase.getDatabase(this@PdfViewActivity).fileDao()
                        .updateFile(myFiles)
                    handler.post(object : Runnable {
                        override fun run() {
                            // A new adapter is built because the page's path changed, and
                            // setCurrentItem keeps the user on the page that was reset.
                            previewAdapter = PreviewPagerAdapter(this@PdfViewActivity, imagePaths)
                            viewPager.adapter = previewAdapter
                            viewPager.setCurrentItem(selectedIndex)
                            viewPager.setPageTransformer(true, DepthPageTransformer())
                        }
                    })
                }
            })
            executor.shutdown()
        }
    }

    override fun onNeutralClick(which: Int) {
        Log.e("onNeutralClick", "onNeutralClick: ")
    }

    /**
     * Writes the updated record on the executor thread, then posts UpdatePagerTask to the given
     * main-thread Handler. It holds the activity strongly until the task finishes.
     */
    class PdfSaveTask(
        val activity: PdfViewActivity, val model: MyFilesModel,
        val handler: Handler, val list: ArrayList<String>
    ) : Runnable {
        override fun run() {
            AppDatabase.getDatabase(activity).fileDao().updateFile(model)
            // The write happens off the main thread; only the view changes are posted back to the
            // main thread.
            handler.post(UpdatePagerTask(this))
        }

        /**
         * Rebuilds the pager from the task's list after a delete and shows the new page count.
         */
        class UpdatePagerTask(val saveTask: PdfSaveTask) : Runnable {
            override fun run() {

                // Uses the one-based page counter minus one. For example, deleting page 3 of 3
                // shows "2 of 2".
                saveTask.activity.findViewById<TextView>(ViewIds.toolbar_pageNumber).text =
                    "${saveTask.activity.currentPage - 1} of ${saveTask.list.size}"
                // A new adapter is needed because the page list shrank. The position is not set
                // here, so ViewPager decides which page to show.
                saveTask.activity.previewAdapter =
                    PreviewPagerAdapter(saveTask.activity, saveTask.list)
                saveTask.activity.viewPager.adapter = saveTask.activity.previewAdapter
                saveTask.activity.viewPager.setPageTransformer(
                     true,
                    DepthPageTransformer()
                )
            }
        }
    }


    /**
     * Gson needs these subclasses to capture the full generic type at runtime. SavedFilesTypeToken
     * and RestoredFilesTypeToken resolve to the same MyFilesModel type.
     */
    class MenuItemsTypeToken : TypeToken<MenuList>()
    class SavedFilesTypeToken : TypeToken<MyFilesModel>()
    class RestoredFilesTypeToken : TypeToken<MyFilesModel>()

    /**
     * Shows a full-screen progress dialog that back and outside taps cannot close, so the user
     * waits for the PDF to finish.
     */
    override fun onPdfCreationStarted() {
        loader = ProgressDialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        loader.show()
        loader.setCancelable(false)
        loader.setCanceledOnTouchOutside(false)
    }

    /**
     * On failure it shows both a toast and a snackbar and stores nothing. On success, isSavingPdf
     * decides between saving a record and sharing the file.
     */
    override fun onPdfCreationFinished(success: Boolean, path: String?) {
        loader.cancel()
        loader.dismiss()
        if (!success) {
            Toast.makeText(this, "PDFFailed", Toast.LENGTH_LONG).show()
            UiHelper.getInstance().showSnackbarById(this, R.string.snackbar_folder_not_created)
        } else {
            if (isSavingPdf) {
                val filePaths = ArrayList<String>()
                path?.let { filePaths.add(it) }
                // This human-readable timestamp becomes the new record's created date; savePdfFile
                // uses a separate compact format for the file name.
                val sdfDate = SimpleDateFormat("dd-MM-yyyy_HH:mm:ss", Locale.getDefault())
                val date = sdfDate.format(Date())
                // The new PDF's path is passed in both list positions of the constructor, with
                // pdfName as set by the latest savePdfFile call.
                val myFilesModel = MyFilesModel(pdfName, date, "pdf", selectedPdfPath, filePaths, filePaths
                )
                val handler = Handler()
                val executor = Executors.newSingleThreadExecutor()
                executor.execute(object : Runnable {
                    override fun run() {
                        val appDatabase = AppDatabase.getDatabase(this@PdfViewActivity)
                        appDatabase.fileDao().insertFile(
                            myFilesModel
                        )
                        handler.post(object : Runnable {
                            override fun run() {
                                // Return home only after the insert has finished on the worker
                                // thread.
                                val intent =Intent(this@PdfViewActivity, HomePdfPageActivity::class.java)
                                startActivity(intent)
                                finish()
                            }
                        })
                    }
                })
                executor.shutdown()
            } else {
                // The !! means a success callback must always supply a path before sharing.
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.type = "application/pdf"
                // A content Uri from the app's FileProvider, readable by the receiving app.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
                    "com.privetor.pdf.document.scanner.cmscanner.freescan.provider", File(path!!)))
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(intent)
            }
        }
    }

    /**
     * Only a RESULT_OK result for request 3000 is handled; a cancelled edit leaves the pages and
     * model unchanged.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 3000) {
            if ((data != null)) {
                // The !! throws if the editor's result lacks the image list.
                imagePaths = data.getStringArrayListExtra(AppSettings.allImagesKey)!!
                // The image list, currentPage and the model all come from the editor's result.
                currentPage = data.getIntExtra("selectedPos", 0)
                val json = data.getStringExtra("myFilesModel")
                if (json != null) {
                    val type =  SavedFilesTypeToken().type
                    filesModel =  Gson().fromJson(json, type)
                }
                // The pager is rebuilt because the editor may have replaced page files.
                previewAdapter = PreviewPagerAdapter(this, imagePaths)
                viewPager.adapter = previewAdapter
                viewPager.setCurrentItem(currentPage)
                viewPager.setPageTransformer(true, DepthPageTransformer())
            }
        }
    }

    /**
     * Uses only the first picked Uri. It writes the image as a JPEG into the app-private imageDir
     * and appends the new path to both the edited and original lists, so the pair stays
     * index-aligned.
     */
    override fun onImagesPicked(photos: java.util.ArrayList<Uri>) {

        val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, photos.get(0))
        // The decoded bitmap is also kept in ImageHolder.currentBitmap for other screens to read.
        ImageHolder.currentBitmap=(bitmap)
        // Files are named by Unix seconds, so two picks in the same second get the same name. The
        // exists check below then skips writing, and the existing file is reused.
        val fileName = (System.currentTimeMillis() / 1000).toString()
        val cw = ContextWrapper(applicationContext)
        val directory = cw.getDir("imageDir", Context.MODE_PRIVATE)
        val path = File(directory, "$fileName.jpg")
        if (!path.exists()) {
            Log.d("path", path.toString())
            try {
                FileOutputStream(path).use { stream ->
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)) throw IOException("not written")
                    stream.flush()
                }

            } catch (e: IOException) {
                // Nothing is added when the picked image could not be written.
                e.printStackTrace()
                Toast.makeText(this, "Image not added", Toast.LENGTH_SHORT).show()
                return
            }
        }
        // Works on copies; the live lists are swapped only on the main thread after the database
        // write succeeds.
        val imagePathList = arrayListOf<String>()
        imagePathList.addAll(imagePaths)
        imagePathList.add(path.toString())
        val oldImagePathList = arrayListOf<String>()
        oldImagePathList.addAll(filesModel.originalImages!!)

        oldImagePathList.add(path.toString())
        val myFilesModel = MyFilesModel()
        myFilesModel.selectedImages = imagePathList
        myFilesModel.fileType = "img"
        myFilesModel.originalImages = oldImagePathList
        myFilesModel.createdDate = filesModel.createdDate
        myFilesModel.fileName = filesModel.fileName
        myFilesModel.id = filesModel.id
        myFilesModel.mainImage = imagePathList.get(0)
        val handler = Handler()
        val executor = Executors.newSingleThreadExecutor()
        executor.execute(object : Runnable {
            override fun run() {
                AppDatabase.getDatabase(this@PdfViewActivity).fileDao().updateFile(
                    myFilesModel
                )

                handler.post(object : Runnable {
                    override fun run() {
                        // Both lists are swapped together on the main thread so the pager and the
                        // editor always see matching lengths.
                        imagePaths = imagePathList
                        filesModel.originalImages = oldImagePathList

                       // The pager jumps to the newly appended last page. For example, going from
                       // 4 pages to 5 shows "5 of 5" with index 4 selected.
                       findViewById<TextView>(ViewIds.toolbar_pageNumber).text =
                            "${imagePathList.size} of ${imagePathList.size}"
                        previewAdapter = PreviewPagerAdapter(this@PdfViewActivity, imagePathList)
                        viewPager.adapter = previewAdapter
                        viewPager.setCurrentItem(imagePathList.size - 1)
                        viewPager.setPageTransformer(true, DepthPageTransformer())
                    }
                })
            }
        })
        executor.shutdown()
    }

    /**
     * super.onBackPressed runs first, so the activity is already finishing when the ad request is
     * made; the listener finishes it again once the ad ends.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        AdHelper.getInstance().showAdAtIndex(
            this,
            false,
            0,
            AppSettings.adsConfig.interstitialPreference,
            false,
            object : AdHelper.OnAdFinishedListener {
                override fun onFinished() {
                    finish()
                }
            })
    }

    /**
     * Dispatches on the clicked view's id for the four views registered in onCreate.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnClose -> {
                onBackPressed()
            }
            R.id.closeFilter -> {
                // Hide the share bottom sheet
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN)
            }
            // Index currentPage - 1 turns the one-based counter into a list index. For example,
            // page 2 reads imagePaths[1].
            R.id.imageShare -> {
                //Perform an action for image share
                val myBitmap = BitmapFactory.decodeFile(imagePaths[currentPage - 1])
                Log.e("imageList", "onClick: " + imagePaths[currentPage - 1])
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN)
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "image/*"
                // The image is shared through a new entry in the shared image store, made by
                // bitmapToUri.
                shareIntent.putExtra(Intent.EXTRA_STREAM, bitmapToUri(this, myBitmap))
                startActivity(Intent.createChooser(shareIntent, "Share Image"))
            }
            // Builds a one-page PDF from the current page. Clearing isSavingPdf sends the finished
            // file to the share branch of onPdfCreationFinished instead of the database.
            R.id.pdfShare -> {
                // Share the current page as a PDF
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN)
                val files = ArrayList<String>()
                files.add(imagePaths[currentPage - 1])
                isSavingPdf = false
                selectedPdfPath = files[0]
                createPdf(files)
            }
        }
    }
    /**
     * Only saveImages reaches savePdfFile, which makes the PDF. The !! on
     * filesModel.selectedImages still throws if that list is null.
     */
    fun createPdf(saveImages: ArrayList<String>) {

        val pdfDate = SimpleDateFormat("dd-MM-yyyy_HH:mm:ss", Locale.getDefault())
        val date = pdfDate.format(Date())
        val pdfName = "${resources.getString(R.string.app_name_short)}_${date}.pdf"
        val imageFiles: ArrayList<File> = arrayListOf<File>()
        for (files in filesModel.selectedImages!!) {
            imageFiles.add(File(files))
        }
        savePdfFile( saveImages)
    }
    /**
     * Gets a Uri by inserting the bitmap into the device's shared image store with
     * MediaStore.Images.Media.insertImage, which returns the new entry's Uri as a string. Each
     * call adds another gallery entry titled "Title".
     */
    fun bitmapToUri(inContext: Context, inImage: Bitmap): Uri? {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path = MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "Title", null)
        return Uri.parse(path)

    }
    /**
     * Builds the output name from the short app name plus a 14-digit compact timestamp, fills in
     * the options, and starts PdfCreateTask writing into pdfFolder with this activity as its
     * listener.
     */
    private fun savePdfFile(images: ArrayList<String>) {

        val sdfDate = SimpleDateFormat("ddMMyyyyHHmmss", Locale.getDefault())
        val date = sdfDate.format(Date())
        // Stored in the field because onPdfCreationFinished uses it later as the saved record's
        // name.
        pdfName = "${resources.getString(R.string.app_name_short)}_${date}"

        pdfOptions.setImagePaths(images) //  Images List
        pdfOptions.setPageSize("A4") // Page Size
        pdfOptions.setImageScaleType("stretch_image")
        pdfOptions.setPdfTitle(resources.getString(R.string.app_name_short)) // Pdf Title
        pdfOptions.setPageColor(resources.getColor(R.color.colorWhite))
        pdfOptions.setOutFileName(pdfName)
        PdfCreateTask(pdfOptions, pdfFolder, this).execute()
    }
    /**
     * Listener for ads where nothing needs to happen afterwards; NO_OP is a single shared
     * instance.
     */
    class NoOpDialogCallback : AdHelper.OnAdFinishedListener {
        companion object {
            val NO_OP = NoOpDialogCallback()
        }

        override fun onFinished() {
            // No-op implementation
        }
    }
}
