/*
 * Shows a list of adjust option labels and reports taps. A tap saves the tapped index in
 * AppSettings, redraws every row so the highlight moves to that row, and then passes the index to
 * onAdjustItemClick.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.ViewIds
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings

/**
 * Lists adjust options. The highlighted row is whatever index
 * AppSettings.getSelectedAdjustPosition() returns, so the choice is read from stored settings
 * rather than kept in this adapter.
 */
class AdjustAdapter(
    context: Context,
    private val adjustItems: ArrayList<String>,
    val onAdjustItemClick : (i : Int)-> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class AdjustViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) { }

    override fun getItemCount(): Int {
        return adjustItems.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val adjustHolder=holder as AdjustViewHolder

        // Rows other than the stored index get white text, and the stored index gets the highlight
        // color. Both branches must set a color because a recycled row view keeps the color of the
        // row it last showed.
        if(AppSettings.getSelectedAdjustPosition()!=position){
            adjustHolder.itemView.findViewById<TextView>(ViewIds.tv_adjust_item).setTextColor(Color.parseColor("#FFFFFF"))
        }else{
            adjustHolder.itemView.findViewById<TextView>(ViewIds.tv_adjust_item).setTextColor(Color.parseColor("#EE1809"))
        }

        adjustHolder.itemView.findViewById<TextView>(ViewIds.tv_adjust_item).text=adjustItems[position]

        adjustHolder.itemView.findViewById<ConstraintLayout>(ViewIds.cl_adjustMain).setOnClickListener {

            // The index must be saved before notifyDataSetChanged. That call rebinds every row,
            // and each rebind reads the stored index, so the old row loses its highlight and this
            // row keeps it.
            AppSettings.setSelectedAdjustPosition(position)

            adjustHolder.itemView.findViewById<TextView>(ViewIds.tv_adjust_item).setTextColor(Color.parseColor("#EE1809"))
            notifyDataSetChanged()
            // The callback runs last, after the stored index is updated, so a listener that reads
            // AppSettings sees the new choice.
            onAdjustItemClick.invoke(position)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adjust_item_layout, parent, false)
        return AdjustViewHolder(view)
    }
}
