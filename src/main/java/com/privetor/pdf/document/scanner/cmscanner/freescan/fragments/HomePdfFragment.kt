/*
 * Shows the saved scans from the Room database as a two-column grid, or an empty-state layout when
 * there are none. On each resume it shows an interstitial, then checks camera and storage
 * permissions; with all three granted it loads the list, otherwise it requests them and loads once
 * EasyPermissions reports the grant. Loading runs the DAO query on a one-off background thread and
 * posts to a shared LiveData whose single observer rebuilds the adapter. Tapping a card shows an
 * interstitial and then opens an image viewer or a PDF viewer; record changes from the adapter
 * come back through onRecordLoaded.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.ViewIds
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.HomePdfPageActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.PdfViewerActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.SinglePdfImagesActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.adapters.FileAdapter
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.AppDatabase
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.MyFilesModel
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.FileUtils
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.GridSpacingDecoration
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.RecordCallback
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adhelper.AdHelper
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adhelper.BannerAdHelper
import java.util.concurrent.Executors
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class HomePdfFragment : Fragment(), RecordCallback, EasyPermissions.PermissionCallbacks {

    lateinit var recyclerView: RecyclerView
    lateinit var mActivity: Activity
    /**
     * Set to this fragment in onCreateView and handed to every FileAdapter, so changes made in the
     * adapter call onRecordLoaded here.
     */
    lateinit var fileNameChange: RecordCallback
    lateinit var adapter: FileAdapter
    private var imageUri: Uri? = null
    lateinit var llNotFound: LinearLayout
    /**
     * Shared across loads: every fetchFiles call posts into this same instance, and observeFiles
     * attaches the one observer to it.
     */
    val filesLiveData = MutableLiveData<ArrayList<MyFilesModel>>()
    /**
     * Backs openFile; it is the same list object given to the adapter, so an adapter position
     * indexes the matching entry here.
     */
    var filesList = ArrayList<MyFilesModel>()

    private fun observeFiles() {
        // One observer at a time, tied to this fragment's view: each resume replaces the last one.
        filesLiveData.removeObservers(viewLifecycleOwner)
        // If a value is already held from an earlier load, LiveData delivers it to this new
        // observer once it is active, before the fresh query's result arrives.
        fetchFiles().observe(viewLifecycleOwner, object : Observer<ArrayList<MyFilesModel>> {
            override fun onChanged(fileList: ArrayList<MyFilesModel>) {
                when {
                    fileList.size > 0 -> {
                        Log.e("MainSize", "setFilesAdapter: " + fileList.size)
                        filesList = fileList
                        llNotFound.setVisibility(View.GONE)
                        recyclerView.setVisibility(View.VISIBLE)

                        // A new adapter is built for each delivery instead of updating the old
                        // one; a tap shows an interstitial first and opens the file only when the
                        // ad reports it has finished.
                        adapter = FileAdapter(mActivity, filesList, fileNameChange) { position ->
                            // Call the onItemClicked function to handle additional actions if needed
                            onItemClicked(position)
                            AdHelper.getInstance().showAdAtIndex(requireActivity(),true,0,AppSettings.getAdsConfig().interstitialPreference,false,object:AdHelper.OnAdFinishedListener{
                                override fun onFinished() {
                                    openFile(position)
                                }
                            })

                        }
                        // Two columns with every item one span wide, so each card takes half a
                        // row.
                        val layoutManager = GridLayoutManager(requireContext(), 2)
                        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                            override fun getSpanSize(position: Int): Int {
                                return 1
                            }
                        })
                        if(layoutManager.spanCount == 1){
                            recyclerView.addItemDecoration(
                                GridSpacingDecoration(2, FileUtils.dpToPx(requireActivity(), 20), false)
                            )
                        }
                        recyclerView.setLayoutManager(layoutManager)
                        recyclerView.setHasFixedSize(true)
                        recyclerView.setNestedScrollingEnabled(false)
                        recyclerView.setAdapter(adapter);

                    }
                    else -> {
                        llNotFound.setVisibility(View.VISIBLE)
                        recyclerView.setVisibility(View.GONE)
                    }
                }
            }
        })
    }

    // Loads the saved files on a background thread and posts them to the live data
    fun fetchFiles(): LiveData<ArrayList<MyFilesModel>> {
        // A fresh single-thread executor for each call; shutdown below still lets the queued query
        // run, and the thread then ends.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute(Runnable {
            val fileList = AppDatabase.getDatabase(mActivity).fileDao().getAllFiles()
            // postValue hands the list to the main thread, where the observer runs; the cast
            // throws ClassCastException if the DAO returns a list of another class.
            filesLiveData.postValue(fileList as ArrayList<MyFilesModel>?)
        })
        executor.shutdown()
        return filesLiveData
    }

    /**
     * Empty body; each card tap calls it before the interstitial.
     */
    fun onItemClicked(position: Int) {
    }

    /**
     * The adapter calls back here after a record changes. After a rename the list is reloaded from
     * the database, and the list is shown once the reload is done. Otherwise the record is dropped
     * from memory.
     */
    override fun onRecordLoaded(myFilesModel: MyFilesModel) {
        val fileList = ArrayList<MyFilesModel>()
        if (AppSettings.isReloadFileList()) {
            val executor = Executors.newSingleThreadExecutor()
            // get() blocks the calling thread until the query has replaced filesList, so the UI
            // step below sees the reloaded list.
            executor.submit(Runnable {
                filesList = AppDatabase.getDatabase(mActivity)
                    .fileDao().getAllFiles() as ArrayList<MyFilesModel>
            }).get()
            executor.shutdown()
        } else {
            // ArrayList.remove uses equals, and MyFilesModel equality ignores id and timestamp, so
            // the first entry with the same name, date, type and image lists is removed; nothing
            // changes if none matches.
            filesList.remove(myFilesModel)
        }

        // Views are touched only on the main thread; runOnUiThread runs the block at once if
        // already there and otherwise queues it.
        requireActivity().runOnUiThread(Runnable {
            if (filesList == null || filesList.size <= 0) {
                llNotFound.setVisibility(View.VISIBLE)
                recyclerView.setVisibility(View.GONE)
            } else {

                // Same adapter and grid setup as in observeFiles, rebuilt from the current
                // filesList.
                adapter = FileAdapter(requireActivity(), filesList, fileNameChange) { position ->
                    // Call the onItemClicked function to handle additional actions if needed
                    onItemClicked(position)
                    AdHelper.getInstance().showAdAtIndex(requireActivity(),true,0,AppSettings.getAdsConfig().interstitialPreference,false,object:AdHelper.OnAdFinishedListener{
                        override fun onFinished() {
                            openFile(position)
                        }
                    })
                }
                val layoutManager = GridLayoutManager(requireContext(), 2)
                layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return 1
                    }
                })
                if(layoutManager.spanCount == 1){
                    recyclerView.addItemDecoration(
                        GridSpacingDecoration(2, FileUtils.dpToPx(requireActivity(), 20), false)
                    )
                }
                llNotFound.setVisibility(View.GONE)
                recyclerView.setVisibility(View.VISIBLE)
                recyclerView.setLayoutManager(layoutManager)
                recyclerView.setHasFixedSize(true)
                recyclerView.setNestedScrollingEnabled(false)
                recyclerView.setAdapter(adapter);
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Nothing is chained to this ad's finish, so the permission check below runs as soon as
        // showAdAtIndex returns.
        AdHelper.getInstance().showAdAtIndex(requireActivity(),true,0,AppSettings.getAdsConfig().interstitialPreference,true,EmptyAdCallback)
        val permissions = arrayOf<String>(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // The list loads only with all three permissions held; missing any one requests all three
        // under code 2002, and that grant ends in onPermissionsGranted.
        if (EasyPermissions.hasPermissions(mActivity, Manifest.permission.CAMERA)) {
            if (EasyPermissions.hasPermissions(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (EasyPermissions.hasPermissions(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    observeFiles()
                    return
                }
            }
            EasyPermissions.requestPermissions(
                mActivity,
                "StoragePermission",
                2002,
                *permissions
            )
        } else {
            EasyPermissions.requestPermissions(
                mActivity,
                "StoragePermission",
                2002,
                *permissions
            )
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // A grant for request 103 starts a camera capture that writes into a newly created image
        // URI under result code 1001; any other grant, such as 2002 from onResume, loads the list.
        if(requestCode == 103){
            imageUri =FileUtils.createImageUri(requireContext()!!)
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            }
            startActivityForResult(cameraIntent, 1001)
        }else{
            observeFiles()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Only a permanent denial sends the user to the system settings dialog; a plain denial
        // leaves the list unloaded until the next resume asks again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied on this
        // fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_home_pdf, container, false)
        // The host must be a HomePdfPageActivity or this cast throws; mActivity is later used for
        // database access and permission checks.
        mActivity = activity as HomePdfPageActivity
        recyclerView = rootView.findViewById(ViewIds.rv_MyPdfFiles)
        llNotFound = rootView.findViewById(ViewIds.ll_notFound)
        fileNameChange = this
        BannerAdHelper.loadAd(requireContext(),rootView.findViewById(R.id.banner_container1),0, AppSettings.getAdsConfig().bannerPreference)

        return rootView
    }

    fun openFile(pos: Int) {
        // "img" entries open the whole selectedImages list with the file name as title; any other
        // type is treated as a PDF whose path is the first selectedImages entry, so that list must
        // be non-null and non-empty or this throws.
        if (filesList[pos].fileType == "img") {
            val intent = Intent(context, SinglePdfImagesActivity::class.java).apply {
                putStringArrayListExtra(
                    "imagesList",
                    filesList[pos].selectedImages
                )
                putExtra("toolbar_title", filesList[pos].fileName)
            }
            startActivity(intent)
        } else {
            val intent = Intent(context, PdfViewerActivity::class.java)
            intent!!.putExtra("pdffile", filesList.get(pos).selectedImages!!.get(0))
            startActivity(intent)

        }
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The ad shown on onResume has nothing to run afterwards, so its finish callback is a no-op.
     */
    private object EmptyAdCallback: AdHelper.OnAdFinishedListener {
        override fun onFinished() {

        }
    }
}
