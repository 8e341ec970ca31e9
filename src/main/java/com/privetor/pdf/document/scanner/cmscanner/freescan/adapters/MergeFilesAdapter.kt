/*
 * Binds each path in the given list to a merge_files_item row showing only the file name, and
 * forwards taps to the listener: open and remove with the row's path, move up and down with its
 * current position. The adapter never edits the list itself; it holds the caller's list, so the
 * caller changes it and notifies the adapter.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import java.io.File

/** The PDFs picked for a merge, in merge order; each row can be removed, moved up or down, or opened. */
class MergeFilesAdapter(
    private val context: Context,
    private val paths: ArrayList<String>,
    private val listener: OnFileItemClickListener
) : RecyclerView.Adapter<MergeFilesAdapter.ViewHolder>() {

    interface OnFileItemClickListener {
        fun onFileRemoved(pdfPath: String)
        fun moveItemUp(id: Int)
        fun moveItemDown(id: Int)
        fun openPdf(pdfPath: String)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.merge_files_item, parent, false))

    override fun getItemCount(): Int = paths.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val path = paths[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.fileName).text = File(path).name
        view.setOnClickListener { listener.openPdf(path) }
        view.findViewById<View>(R.id.removeFile).setOnClickListener { listener.onFileRemoved(path) }
        // Moving is offered only where a neighbour exists.
        view.findViewById<View>(R.id.moveUp).apply {
            // INVISIBLE rather than GONE keeps the button's space so rows stay aligned; the first
            // row has no up button, the last no down button.
            visibility = if (position > 0) View.VISIBLE else View.INVISIBLE
            // adapterPosition is read at tap time, so a row moved since binding reports where it
            // is now.
            setOnClickListener { listener.moveItemUp(holder.adapterPosition) }
        }
        view.findViewById<View>(R.id.moveDown).apply {
            visibility = if (position < paths.size - 1) View.VISIBLE else View.INVISIBLE
            setOnClickListener { listener.moveItemDown(holder.adapterPosition) }
        }
    }
}
