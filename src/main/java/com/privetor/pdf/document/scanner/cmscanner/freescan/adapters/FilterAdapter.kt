/*
 * Shows a fixed strip of 17 round filter thumbnails and tracks which one is chosen. Row 0 shows
 * originalImage as given, and each of rows 1 to 16 shows what a matching photoFilter method
 * returns for that same bitmap. The chosen row is held in selectedPosition and is drawn with a
 * thick border. A tap stores the new position, rebinds every row so only one border stays visible,
 * and then passes the position to onFilterItemClick.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.adapters

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.ViewIds
import de.hdodenhof.circleimageview.CircleImageView

/**
 * selectedPosition is the row that starts highlighted and is replaced on each tap.
 * onFilterItemClick is called with a position from 0 to 16, after the adapter's own state has been
 * updated.
 */
class FilterAdapter(private val context: Context, private val originalImage: Bitmap, private val photoFilter: d.g.a.a.PhotoFilter, private var selectedPosition: Int, private val onFilterItemClick: (position:Int) -> kotlin.Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        /**
         * The count is fixed and must match the `when` branches 0 to 16 below. Any extra position
         * would match no branch, so a recycled view would keep whatever thumbnail it showed
         * before.
         */
        return 17
    }

    /**
     * Hands back the same callback given to the constructor.
     */
    fun getOnFilterItemClick(): (Int) -> Unit {
        return onFilterItemClick
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.apply {
            // Both branches are needed because views are recycled. Without the reset to 0, a view
            // that once showed the selected row would keep its border when it is rebound to
            // another position.
            if (selectedPosition == position)
                itemView.findViewById<CircleImageView>(ViewIds.civ_filter).borderWidth = 5
            else
                itemView.findViewById<CircleImageView>(ViewIds.civ_filter).borderWidth = 0

            // Each thumbnail is made again on every bind, because nothing is cached here.
            // Scrolling a row back into view calls its photoFilter method on originalImage once
            // more.
            when (position) {
                0 -> {
                    itemView.findViewById<CircleImageView>(ViewIds.civ_filter).setImageBitmap(originalImage)
                }
                1 -> {
                    itemView.findViewById<CircleImageView>(ViewIds.civ_filter).setImageBitmap(photoFilter.one(context, originalImage))
                }
                2 -> {
                    itemView.findViewById<CircleImageView>(ViewIds.civ_filter).setImageBitmap(photoFilter.two(context, originalImage))
                }
                3 -> {
                    itemView.findViewById<CircleImageView>(ViewIds.civ_filter).setImageBitmap(photoFilter.three(context, originalImage))
                }
                4 -> {
                    itemView.findViewById<CircleImageView>(ViewIds.civ_filter).setImageBitmap(photoFilter.four(context, originalImage))
                }
                5 -> {
                    itemView.findViewById<CircleImageView>(ViewIds.civ_filter).setImageBitmap(photoFilter.five(context, originalImage))

                }
                6 -> {
                    itemView.findViewById<CircleImageView>(ViewIds.civ_filter).setImageBitmap(photoFilter.six(context, originalImage))
                }
                7 -> {
                    itemView.findViewById<CircleImageView>(ViewIds.civ_filter).setImageBitmap(photoFilter.seven(context, originalImage))

                }
                8 -> {
                    itemView.findViewById<CircleImageView>(ViewIds.civ_filter).setImageBitmap(photoFilter.eight(context, originalImage))
                }
                9 -> {
                    itemView.findViewById<CircleImageView>(ViewIds.civ_filter).setImageBitmap(photoFilter.nine(context, originalImage))
                }
                10 -> {
                    itemView.findViewById<CircleImageView>(ViewIds.civ_filter).setImageBitmap(photoFilter.ten(context, originalImage))
                }
                11 -> {
                    itemView.findViewById<CircleImageView>(ViewIds.civ_filter).setImageBitmap(photoFilter.eleven(context, originalImage))

                }
                12 -> {
                    itemView.findViewById<CircleImageView>(ViewIds.civ_filter).setImageBitmap(photoFilter.twelve(context, originalImage))

                }
                13 -> {
                    itemView.findViewById<CircleImageView>(ViewIds.civ_filter).setImageBitmap(photoFilter.thirteen(context, originalImage))

                }
                14 -> {
                    itemView.findViewById<CircleImageView>(ViewIds.civ_filter).setImageBitmap(photoFilter.fourteen(context, originalImage))
                }
                15 -> {
                    itemView.findViewById<CircleImageView>(ViewIds.civ_filter).setImageBitmap(photoFilter.fifteen(context, originalImage))
                }
                16 -> {
                    itemView.findViewById<CircleImageView>(ViewIds.civ_filter).setImageBitmap(photoFilter.sixteen(context, originalImage))
                }
            }
            // The listener captures the position from this bind, which stays correct because
            // notifyDataSetChanged rebinds all rows. For example, with row 3 selected, tapping row
            // 7 sets selectedPosition to 7. The rebind then gives row 3 border 0 and row 7 border
            // 5, and the callback runs last.
            itemView.findViewById<ConstraintLayout>(ViewIds.cl_main).setOnClickListener {
                selectedPosition = position
                itemView.findViewById<CircleImageView>(ViewIds.civ_filter).borderWidth = 5
                notifyDataSetChanged()
                onFilterItemClick(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the view itself.
        return FilterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.filter_item_layout, parent, false))
    }
}
