/*
 * Shows one round swatch for each color string and keeps the chosen index in selectedPosition,
 * which starts from the constructor value. A tap moves that index, rebinds every row so only the
 * chosen swatch has a border, and passes the index to onColorItemClick.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.ViewIds
import de.hdodenhof.circleimageview.CircleImageView

class ColorAdapter(
    context: Context,
    private var colorsList: ArrayList<String>,
    private var selectedPosition : Int,
    val onColorItemClick : (i : Int)-> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class ColorViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) { }

    override fun getItemCount(): Int {
        return colorsList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val colorHolder=holder as ColorViewHolder

        // The chosen swatch gets a border width of 5 and every other swatch gets 0. Setting both
        // cases clears a border left on a recycled view.
        if (selectedPosition ==position) {
            colorHolder.itemView.findViewById<CircleImageView>(ViewIds.civ_filter).borderWidth=5
        } else {
            colorHolder.itemView.findViewById<CircleImageView>(ViewIds.civ_filter).borderWidth=0

        }
        // Each entry must be text that Color.parseColor accepts, such as "#RRGGBB". Any other text
        // makes it throw IllegalArgumentException while the row is bound.
        colorHolder.itemView.findViewById<CircleImageView>(ViewIds.civ_filter).setBackgroundColor(Color.parseColor(colorsList[position]))

        colorHolder.itemView.findViewById<CardView>(ViewIds.cl_main).setOnClickListener {
            // Example: with selectedPosition at 2, tapping row 4 sets it to 4, and the rebind that
            // follows drops the border from row 2.
            selectedPosition = position
            colorHolder.itemView.findViewById<CircleImageView>(ViewIds.civ_filter).borderWidth=5
            notifyDataSetChanged()
            onColorItemClick.invoke(position)

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.color_item_layout, parent, false)
        return ColorViewHolder(view)
    }

}
