/*
 * Shows saved signature images, and each row offers two actions, select and delete. Each action
 * reports the row index through its own callback. The adapter never changes its list in response
 * to these taps. To show a change, the new list is passed to setSignatures, which replaces the
 * reference and rebinds every row.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.ViewIds
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.SignatureModel

class SignatureAdapter(
    private val context: Context,
    private var sinnatureList: ArrayList<SignatureModel>,
    val onSignatureItemClick: (Int) -> Unit,
    val onSignatureDeleteClick: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class SignatureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    /**
     * The passed ArrayList is stored as it is, not copied, so later changes to that same list show
     * up the next time rows are bound.
     */
    fun setSignatures(sinnatureList: ArrayList<SignatureModel>) {
        this.sinnatureList = sinnatureList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return sinnatureList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val signatureHolder = holder as SignatureViewHolder

        // signaturePath is the source Glide loads from. The result is decoded as a bitmap and
        // placed into signatureImage once it is ready, which can be after the row is shown.
        Glide.with(context).asBitmap().load(sinnatureList[position].signaturePath)
            .into(signatureHolder.itemView.findViewById<ImageView>(ViewIds.signatureImage))

        signatureHolder.itemView.findViewById<TextView>(ViewIds.tv_signatureDelete)
            .setOnClickListener {
                // Both callbacks get the row position captured at bind time, not a record, so the
                // receiver must read the record from the same list this adapter holds.
                onSignatureDeleteClick.invoke(position)
            }

        signatureHolder.itemView.findViewById<TextView>(ViewIds.tv_signatureSelect)
            .setOnClickListener {
                onSignatureItemClick.invoke(position)
            }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_choose_signature, parent, false)
        return SignatureViewHolder(view)
    }
}
