/*
 * Lists PDF files from FileInfo entries, with each row showing the file name and a thumbnail
 * rendered from the first page. Tapping a row opens PdfViewerActivity with the path in the
 * "pdffile" extra. A per-row popup menu either shares the file through a FileProvider content URI
 * or deletes it from disk and from the list. The adapter holds the caller's filesList and removes
 * entries from it directly, then redraws all rows. Thumbnails are rendered on the calling thread
 * during each bind.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.PdfViewerActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.model.FileInfo
import java.io.File

/**
 * filesList is changed in place by the delete action, so the list passed in by the caller loses
 * the entry as well.
 */
class PdfFilesAdapter(private val context: Context, private val filesList: ArrayList<FileInfo>):
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class FileViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

    }
    override fun getItemCount(): Int {
        return filesList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FileViewHolder).itemView.findViewById<TextView>(R.id.tv_fileName).text = filesList[position].fileName
        Log.e("PDFPATH", "onBindViewHolder: "+filesList[position].filePath )
        // Render the first page of the PDF as the item's thumbnail. A file that cannot be rendered
        // (corrupt, password-protected, no pages) keeps its row without one.
        try {
            // The file is opened read-only. A missing file throws here and goes to the outer
            // catch.
            val file = ParcelFileDescriptor.open(File(filesList[position].filePath.toString()), ParcelFileDescriptor.MODE_READ_ONLY)
            // PdfRenderer takes ownership of the descriptor and closes it in its own close(). The
            // descriptor is closed by hand only when the constructor fails, and the exception is
            // then rethrown.
            val renderer = try { PdfRenderer(file) } catch (e: Exception) { file.close(); throw e }
            // A document with no pages throws here. The renderer is closed and the error is
            // rethrown to the outer catch.
            val screen = try { renderer.openPage(0) } catch (e: Exception) { renderer.close(); throw e }
            // The bitmap uses the page size in points at one pixel per point. An A4 page of 595 by
            // 842 points gives a 595 x 842 ARGB_8888 bitmap at 4 bytes a pixel, about 2 MB.
            val bitmap = Bitmap.createBitmap(
                screen.width,
                screen.height,
                Bitmap.Config.ARGB_8888
            )
            screen.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            // The page is closed before the renderer, because PdfRenderer refuses to close while a
            // page is still open.
            screen.close()
            renderer.close()
            Glide
                .with(context)
                .asBitmap()
                .load(bitmap)
                .into(holder.itemView.findViewById<ImageView>(R.id.iv_mainImage))
        } catch (e: Exception) {
            Log.e("PDFPATH", "onBindViewHolder: " + e.message)
            // Clears any thumbnail left from an earlier bind of this recycled row.
            Glide.with(context).clear(holder.itemView.findViewById<ImageView>(R.id.iv_mainImage))
        }

        // The path is read from filesList when the row is tapped, using the position captured at
        // bind.
        holder.itemView.findViewById<View>(R.id.cv_mainFiles).setOnClickListener({
            val intent = Intent(context, PdfViewerActivity::class.java)
            intent.putExtra("pdffile",filesList[position].filePath)
            context.startActivity(intent)
        })

        holder.itemView.findViewById<View>(R.id.iv_popupMenu).setOnClickListener {

            val popupMenu = PopupMenu(context, holder.itemView.findViewById<View>(R.id.iv_popupMenu))
            popupMenu.inflate(R.menu.popup_menu_pdf)
            popupMenu.setOnMenuItemClickListener { it->

                if (it != null) {
                    when (it.itemId) {
                        R.id.menu_share -> {
                            popupMenu.dismiss()
                            val share = Intent(Intent.ACTION_SEND)
                            share.type = "application/pdf"
                            // The authority string must match the app's FileProvider.
                            // getUriForFile throws IllegalArgumentException for a file outside the
                            // provider's configured paths.
                            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                                "com.privetor.pdf.document.scanner.cmscanner.freescan.provider", File(filesList[position].filePath)))
                            // Lets the receiving app read the content URI without holding its own
                            // storage permission.
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            context.startActivity(share)

                        }
                        R.id.menu_delete -> {
                            popupMenu.dismiss()
                            try {
                                // The file is removed from disk before the list. If it cannot be
                                // removed, or an exception is thrown first, it is only logged and
                                // the row stays.
                                val file: File? = File(filesList[position].filePath)
                                // A file already gone from disk is not treated as an error, and
                                // only its list entry is removed.
                                if (file!!.exists()) {
                                    // check throws IllegalStateException when delete returns
                                    // false, which skips the list removal below.
                                    check(file.delete()) { "not deleted" }
                                }
                                // remove by element drops the first entry equal to this FileInfo.
                                filesList.remove(filesList[position])
                                notifyDataSetChanged()
                            } catch (e: Exception) {
                                Log.e("App", "Exception while deleting file " + e.message)
                            }
                        }
                    }
                }
               // Returns false, so the click is not reported as consumed. Both branches dismiss
               // the popup themselves.
               false
            }
            popupMenu.show()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FileViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.my_files_item_layout, parent, false))
    }
}
