/*
 * Lists saved file records with a thumbnail, name, date, page count and a tag for PDF records.
 * Each row has a tap callback and a popup menu. The menu renames the record through
 * FileNameDialog, deletes it on a background thread and returns to the main thread through a
 * Handler, or shares its page images through FileUtils. fileNameChange is the shared link back to
 * the caller: the rename dialog receives it, and it also receives the deleted record.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.adapters

import android.app.Activity
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.ViewIds
import com.privetor.pdf.document.scanner.cmscanner.freescan.dialogs.FileNameDialog
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.AppDatabase
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.MyFilesModel
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.FileUtils
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.RecordCallback
import java.util.concurrent.Executors

class FileAdapter(
    private val context: Activity,
    private val filesList: ArrayList<MyFilesModel>,
    private val fileNameChange: RecordCallback,
    val onFilesItemClick: (i: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    override fun getItemCount(): Int {
        return filesList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val fileHolder = holder as FileViewHolder

            fileHolder.itemView.findViewById<TextView>(ViewIds.tv_fileName).text = filesList[position].fileName
            // Glide loads the thumbnail from mainImage asynchronously, so the image can appear
            // after the row is already on screen.
            Glide.with(context).asBitmap().load(filesList[position].mainImage)
                .into(fileHolder.itemView.findViewById<ImageView>(ViewIds.iv_mainImage))

            fileHolder.itemView.findViewById<TextView>(ViewIds.tv_updatedTime).text =
                filesList[position].createdDate
            // selectedImages must be non-null, because the !! throws NullPointerException for a record
            // without a page list. The label is the page count, for example "3".
            fileHolder.itemView.findViewById<TextView>(ViewIds.tv_TotalPages).text =
                filesList[position].selectedImages!!.size.toString()

            // Only the exact string "pdf" shows the tag, because the comparison is case-sensitive,
            // so "PDF" hides it. GONE removes the tag from the layout so it takes no space.
            if (filesList[position].fileType == "pdf") {
                fileHolder.itemView.findViewById<TextView>(ViewIds.iv_pdfTag).visibility = View.VISIBLE
            } else {
                fileHolder.itemView.findViewById<TextView>(ViewIds.iv_pdfTag).visibility = ViewGroup.GONE
            }

            fileHolder.itemView.findViewById<CardView>(ViewIds.cv_mainFiles).setOnClickListener {
                onFilesItemClick.invoke(position)

            }

            // A new PopupMenu is built on every tap, anchored to the menu icon, and its listener
            // picks the action by menu item id.
            fileHolder.itemView.findViewById<ImageView>(ViewIds.iv_popupMenu).setOnClickListener {

                val popupMenu = PopupMenu(
                    context,
                    fileHolder.itemView.findViewById<ImageView>(ViewIds.iv_popupMenu)
                )
                popupMenu.inflate(R.menu.popup_menu)

                popupMenu.setOnMenuItemClickListener { menuItem: MenuItem? ->
                    when (menuItem?.itemId) {
                        R.id.menu_rename -> {
                            popupMenu.dismiss()

                            // When the value returned by the dialog call is non-null, its fileName
                            // is logged and written straight into this row's title.
                            // notifyDataSetChanged also rebinds all rows from filesList.
                            val d = FileNameDialog.showFileNameDialog(context, filesList[position], fileNameChange)
                            notifyDataSetChanged()
                            d?.let {
                                Log.e("MENUITEMDATA", "onMenuItemClick: ${it.fileName}")
                            }

                            d?.let {
                                fileHolder.itemView.findViewById<TextView>(ViewIds.tv_fileName).text = it.fileName
                            }
                        }

                        R.id.menu_delete -> {
                            popupMenu.dismiss()
                            val handler =
                                Handler()  // Handler tied to the current (main) thread
                            // A single-thread executor keeps the database delete off the main
                            // thread. Calling shutdown right after execute still lets the queued
                            // delete run; it only refuses new tasks and lets the thread end once
                            // the delete finishes.
                            val databaseExecutor = Executors.newSingleThreadExecutor()
                            databaseExecutor.execute {
                                AppDatabase.getDatabase(context).fileDao()
                                    .deleteFile(filesList[position])
                                handler.post {
                                    // After the record is removed from the database, the reload
                                    // flag is cleared and the deleted record is passed to
                                    // onRecordLoaded. filesList itself is not changed here.
                                    AppSettings.setReloadFileList(false)
                                    fileNameChange.onRecordLoaded(filesList[position])
                                    notifyDataSetChanged()

                                }
                            }
                            databaseExecutor.shutdown()

                        }

                        // Sharing passes the record's page image list unchanged to
                        // FileUtils.shareFiles. Neither filesList nor the database is touched.
                        R.id.menu_share -> {
                            popupMenu.dismiss()
                            FileUtils.shareFiles(filesList[position].selectedImages, context)
                        }
                    }
                    // Returning false tells PopupMenu the click was not consumed. Each handled
                    // branch has already dismissed the menu itself.
                    false
                }
                popupMenu.show()
            }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.files_item_layout, parent, false)
        return FileViewHolder(view)
    }
}
