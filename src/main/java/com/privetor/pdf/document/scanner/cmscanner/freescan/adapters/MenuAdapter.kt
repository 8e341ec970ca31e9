/*
 * Fills a menu strip with one row per string in menusList, showing the text and an icon chosen by
 * exact string match. Colours come from comparing each row's position with the position stored in
 * AppSettings. A tap writes the new position there, restyles the tapped row at once, rebinds all
 * rows and then reports the position through onMenusItemClick. The stored position has to be
 * written before the rebind, because onBindViewHolder reads it back to decide which row looks
 * selected.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.ViewIds
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings

/**
 * One row per menusList string. The highlighted row is the index returned by
 * AppSettings.getSelectedMenuPosition, so the selection is kept outside this adapter and survives
 * the adapter being recreated.
 */
class MenuAdapter(private val context: Context, private val menusList: ArrayList<String>, private val onMenusItemClick: (position:Int) -> kotlin.Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun getOnMenusItemClick(): (Int) -> Unit {
        /**
         * Hands back the same callback given to the constructor.
         */
        return onMenusItemClick
    }

    override fun getItemCount(): Int {
        // An empty menusList gives no rows, so no clicks can happen.
        return menusList.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.apply {
            itemView.apply {
                findViewById<TextView>(ViewIds.tv_menuItemText).text=menusList[position]
                // Matching is exact and case-sensitive, so "reset" in lower case loads no icon.
                // For a string outside these ten, the text is set but the ImageView is not
                // reloaded, so a recycled view can keep the icon of the row it showed before.
                if (menusList[position] == "Reset")
                {
                    Glide.with(this@MenuAdapter.context).asBitmap().load(R.drawable.ic_reset_img).into(findViewById<ImageView>(ViewIds.iv_menuItem))
                }else if (menusList[position] == "Add Image")
                {
                    Glide.with(this@MenuAdapter.context).asBitmap().load(R.drawable.ic_add_image).into(findViewById<ImageView>(ViewIds.iv_menuItem))
                }else if (menusList[position] == "Delete")
                {
                    Glide.with(this@MenuAdapter.context).asBitmap().load(R.drawable.ic_delete).into(findViewById<ImageView>(ViewIds.iv_menuItem))
                }else if (menusList[position] == "Filters")
                {
                    Glide.with(this@MenuAdapter.context).asBitmap().load(R.drawable.ic_filter).into(findViewById<ImageView>(ViewIds.iv_menuItem))
                }else if (menusList[position] == "Adjust")
                {
                    Glide.with(this@MenuAdapter.context).asBitmap().load(R.drawable.ic_adjust).into(findViewById<ImageView>(ViewIds.iv_menuItem))
                }else if (menusList[position] == "Flip")
                {
                    Glide.with(this@MenuAdapter.context).asBitmap().load(R.drawable.flip).into(findViewById<ImageView>(ViewIds.iv_menuItem))
                }else if (menusList[position] == "Rotate")
                {
                    Glide.with(this@MenuAdapter.context).asBitmap().load(R.drawable.ic_rotate).into(findViewById<ImageView>(ViewIds.iv_menuItem))
                }else if (menusList[position] == "Color")
                {
                    Glide.with(this@MenuAdapter.context).asBitmap().load(R.drawable.ic_color).into(findViewById<ImageView>(ViewIds.iv_menuItem))
                }else if (menusList[position] == "Size")
                {
                    Glide.with(this@MenuAdapter.context).asBitmap().load(R.drawable.ic_size).into(findViewById<ImageView>(ViewIds.iv_menuItem))
                }else if (menusList[position] == "Add Sign")
                {
                    Glide.with(this@MenuAdapter.context).asBitmap().load(R.drawable.ic_sticker).into(findViewById<ImageView>(ViewIds.iv_menuItem))
                }
                // Rows that are not selected get a colorPrimary background with white text and
                // icon, and the selected row gets the inverse: a background_color background with
                // colorPrimary text and icon. Every branch sets all three properties so a recycled
                // view never keeps the colours of its previous position.
                if (AppSettings.getSelectedMenuPosition()!=position)
                {
                    findViewById<LinearLayout>(ViewIds.ll_menuItemMain).setBackgroundColor(this@MenuAdapter.context.resources.getColor(R.color.colorPrimary))
                    findViewById<TextView>(ViewIds.tv_menuItemText).setTextColor(this@MenuAdapter.context.resources.getColor(R.color.colorWhite))
                    findViewById<ImageView>(ViewIds.iv_menuItem).setColorFilter(this@MenuAdapter.context.resources.getColor(R.color.colorWhite))
                }else{
                    findViewById<LinearLayout>(ViewIds.ll_menuItemMain).setBackgroundColor(this@MenuAdapter.context.resources.getColor(R.color.background_color))
                    findViewById<TextView>(ViewIds.tv_menuItemText).setTextColor(this@MenuAdapter.context.resources.getColor(R.color.colorPrimary))
                    findViewById<ImageView>(ViewIds.iv_menuItem).setColorFilter(this@MenuAdapter.context.resources.getColor(R.color.colorPrimary))
                }

                findViewById<LinearLayout>(ViewIds.ll_menuItemMain).setOnClickListener {
                    // The position is stored first so that the rebind started by
                    // notifyDataSetChanged reads the new value. The direct recolouring below
                    // repeats the selected style on the tapped row before that rebind happens. For
                    // example, with row 2 selected, tapping row 5 stores 5. The rebind then
                    // restores row 2 to colorPrimary with white, leaves row 5 in the selected
                    // colours, and onMenusItemClick(5) runs last.
                    AppSettings.setSelectedMenuPosition(position)
                    findViewById<LinearLayout>(ViewIds.ll_menuItemMain).setBackgroundColor(this@MenuAdapter.context.resources.getColor(R.color.background_color))
                    findViewById<TextView>(ViewIds.tv_menuItemText).setTextColor(this@MenuAdapter.context.resources.getColor(R.color.colorPrimary))
                    findViewById<ImageView>(ViewIds.iv_menuItem).setColorFilter(this@MenuAdapter.context.resources.getColor(R.color.colorPrimary))
                    notifyDataSetChanged()
                    onMenusItemClick(position)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the view itself.
        return MenuViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.menu_item_layout, parent, false))
    }
}
