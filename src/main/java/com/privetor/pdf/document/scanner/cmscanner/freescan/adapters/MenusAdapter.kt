/*
 * Shows a list of menu labels as rows. Each row gets its text and an icon chosen by matching the
 * label against fixed strings, and a tap reports the row's position back through onMenusItemClick.
 * The host supplies both the labels and the callback, and the adapter keeps no selection state of
 * its own. onCreateViewHolder inflates each row, and onBindViewHolder fills it and attaches the
 * click listener.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * menusList is read by index on every bind. A label gets an icon only if it equals one of the
 * exact strings compared in onBindViewHolder.
 */
class MenusAdapter(private val context: Context, private val menusList: ArrayList<String>, val onMenusItemClick: (position: Int) -> Unit): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Holds only the inflated view. Child views are looked up with findViewById on
    // itemView.
    class MenuViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {

    }

    override fun getItemCount(): Int {
       return menusList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MenuViewHolder).itemView.findViewById<TextView>(R.id.tv_menuItemText).setText(menusList[position])
        // The comparison is exact and case-sensitive. For a label matching none of the seven
        // branches no load is started, so the ImageView keeps whatever it already holds.
        if (menusList[position] == "Add Image") {
            Glide.with(context)
                .asBitmap()
                .load(R.drawable.ic_add_image).into(holder.itemView.findViewById<ImageView>(R.id.iv_menuItem))
        } else if (menusList[position] == "Delete") {
            Glide.with(context)
                .asBitmap()
                .load(R.drawable.ic_delete).into(holder.itemView.findViewById<ImageView>(R.id.iv_menuItem))
        } else if (menusList[position] == "Reset") {
            Glide.with(context)
                .asBitmap()
                .load(R.drawable.ic_reset_img).into(holder.itemView.findViewById<ImageView>(R.id.iv_menuItem))
        } else if (menusList[position] == "Edit") {
            Glide.with(context)
                .asBitmap()
                .load(R.drawable.ic_filter).into(holder.itemView.findViewById<ImageView>(R.id.iv_menuItem))
        } else if (menusList[position] == "Preview") {
            Glide.with(context)
                .asBitmap()
                .load(R.drawable.ic_adjust).into(holder.itemView.findViewById<ImageView>(R.id.iv_menuItem))
        } else if (menusList[position] == "Share") {
            Glide.with(context)
                .asBitmap()
                .load(R.drawable.share_pdf).into(holder.itemView.findViewById<ImageView>(R.id.iv_menuItem))
        } else if (menusList[position] == "Rotate") {
            Glide.with(context)
                .asBitmap()
                .load(R.drawable.ic_rotate).into(holder.itemView.findViewById<ImageView>(R.id.iv_menuItem))
        }
        // The listener is replaced on each bind. The position it captures is the one from this
        // bind, not a lookup at tap time.
        holder.itemView.findViewById<LinearLayout>(R.id.ll_menuItemMain).setOnClickListener {
            // Every row is rebound before the host callback runs.
            notifyDataSetChanged()
            onMenusItemClick(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return MenuViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.pdf_menu_item_layout, parent, false))
    }

}
