/*
 * Shows each page image path of a scanned document as a row with a thumbnail, its 1-based page
 * number and a popup menu. Tapping a card passes its position to the caller's callback. The menu
 * either shares the page or deletes it. Deleting removes the page from imagesList and from the
 * model's originalImages, then on one background thread either updates the stored record with the
 * remaining pages or deletes the record when none remain. A Handler then posts back to finish the
 * current Activity and open HomePdfPageActivity, so the context must be an Activity.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.provider.MediaStore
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
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.HomePdfPageActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.AppDatabase
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.MyFilesModel

import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/**
 * imagesList is held by reference, so page removals made here also change the caller's list.
 */
class PdfPageAdapter(
    private val context: Context,
    private val imagesList: ArrayList<String>,
    selectedList: ArrayList<String>,
    fileName: String,
    private val myFilesModel: MyFilesModel,
    val onFilesItemClick: (position: Int) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Shift between adapter positions and indices in imagesList
    val offset: Int = 0

    // Stores the bitmap in the media store so it can be shared by URI
    fun saveBitmapToUri(inContext: Context, inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // The media store keeps its own copy of the bitmap and returns a content URI string for
        // it.
        val path = MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "Title", null)
        return Uri.parse(path)
    }

    override fun getItemCount(): Int {
        // With offset 0 the row count equals the number of paths, for example 3 paths give 3 rows.
        return offset + imagesList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val filesViewHolder = holder as PageViewHolder
        val requestManager = Glide.with(context)
        // Glide loads the file path as a bitmap into the row's thumbnail, so position 2 loads
        // imagesList[2] while offset is 0.
        requestManager.asBitmap().load(imagesList[position - offset])
            .into(filesViewHolder.itemView.findViewById<ImageView>(ViewIds.iv_mainImage))
        // The listener keeps the position it was bound with, not the holder's current one, so it
        // stays correct only until the row is bound again.
        filesViewHolder.itemView.findViewById<CardView>(ViewIds.cv_mainFiles).setOnClickListener {
            onFilesItemClick(position)
        }
        filesViewHolder.itemView.findViewById<ImageView>(ViewIds.iv_popupMenu).setOnClickListener(PopupMenuOpener(filesViewHolder, position))
        // Page numbers start at 1: position 0 shows "1".
        filesViewHolder.itemView.findViewById<TextView>(ViewIds.tv_pageNumber).text = (position - offset + 1).toString()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.pdf_single_item_layout, parent, false)
        return PageViewHolder(view)
    }

    class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class PopupMenuOpener(
        private val filesViewHolder: PageViewHolder,
        private val position: Int
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            // The menu is anchored to this row's menu icon.
            PopupMenu(context, filesViewHolder.itemView.findViewById<ImageView>(ViewIds.iv_popupMenu)).apply {
                inflate(R.menu.single_page_popup_menu)
                // The listener receives the PopupMenu so it can dismiss the menu before acting.
                setOnMenuItemClickListener(PopupItemClickListener(this))
                show()
            }
        }

        inner class PopupItemClickListener(private val menu: PopupMenu) : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                item?.let {
                    when (it.itemId) {
                        R.id.menu_share -> {
                            menu.dismiss()
                            // The full page file is decoded from its path, not from the Glide
                            // thumbnail.
                            val bitmap = BitmapFactory.decodeFile(imagesList[position - offset])
                            val shareIntent = Intent(Intent.ACTION_SEND)
                            shareIntent.setType("image/*")
                            // The shared stream is the media-store URI of the inserted copy, not
                            // the original file path.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, saveBitmapToUri(context, bitmap))
                            context.startActivity(Intent.createChooser(shareIntent, "Share Image"))
                        }

                        R.id.menu_delete -> {
                            menu.dismiss()
                            // The pattern gives day-month-year_hour:minute:second, which is stored
                            // as the record's new date.
                            val date = SimpleDateFormat("dd-MM-yyyy_HH:mm:ss", Locale.getDefault()).format(Date())
                            // This removes the first entry equal to the tapped path, so when paths
                            // are duplicated an earlier copy is the one removed.
                            imagesList.remove(imagesList[position - offset])
                            // originalImages is treated as index-aligned with imagesList, so the
                            // same index is removed from both. The !! throws if originalImages is
                            // null.
                            myFilesModel.originalImages!!.removeAt(position - offset)
                            // Rows are rebound so each keeps the position of its page.
                            notifyDataSetChanged()
                            // Remaining pages mean the record is rewritten; an empty list means
                            // the whole record is deleted.
                            if (imagesList.size > 0) {
                                // The rebuilt model keeps the name, takes the new date and type
                                // "img", uses the first remaining page as its cover and shares the
                                // trimmed lists.
                                val fileModel1 = MyFilesModel(myFilesModel.fileName, date, "img", imagesList[0], imagesList, myFilesModel.originalImages)
                                // Copying the id points the update at the same stored record.
                                fileModel1.id = myFilesModel.id
                                // Handler() binds to the looper of the thread handling the menu
                                // click, so the navigation runnables run there.
                                val handler = Handler()
                                // shutdown still lets the task already submitted run to
                                // completion, but the executor accepts no more tasks.
                                Executors.newSingleThreadExecutor().apply { execute(SaveDocumentRunnable(fileModel1, handler)) }.shutdown()
                            } else {
                                val handler1 = Handler()
                                Executors.newSingleThreadExecutor().apply { execute(DeleteDocumentRunnable(handler1)) }.shutdown()
                            }
                        }
                    }
                }
                // Returning false reports the item click as not consumed.
                return false
            }

            inner class SaveDocumentRunnable(
                private val myFilesModel: MyFilesModel,
                private val handler: Handler
            ) : Runnable {
                override fun run() {
                    // The database write runs on the executor thread. Navigation is posted only
                    // after it returns.
                    AppDatabase.getDatabase(context).fileDao().updateFile(myFilesModel)
                    handler.post(NavigateHomeRunnable())
                }

                inner class NavigateHomeRunnable : Runnable {
                    override fun run() {
                        val intent = Intent(context, HomePdfPageActivity::class.java)
                        context.startActivity(intent)
                        (context as Activity).finish()
                    }
                }
            }

            inner class DeleteDocumentRunnable(private val handler: Handler) : Runnable {
                override fun run() {
                    // This deletes the adapter's original model, which still holds the record id.
                    AppDatabase.getDatabase(context).fileDao().deleteFile(myFilesModel)
                    handler.post(ResetAndNavigateHomeRunnable())
                }

                inner class ResetAndNavigateHomeRunnable : Runnable {
                    override fun run() {
                        // The view is refreshed to the now-empty list before the screen is left.
                        notifyDataSetChanged()
                        val intent = Intent(context, HomePdfPageActivity::class.java)
                        // CLEAR_TOP clears any activities above an existing home instance in the
                        // task; the save path does not set this flag.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        context.startActivity(intent)
                        (context as Activity).finish()
                    }
                }
            }
        }
    }
}
