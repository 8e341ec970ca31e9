// Stand-in for the photo picker dialog (outside code, not served): lists the image files of the
// shared Pictures folder, lets the user tap some and hands their Uris to the host's p(...).
package h.a.a

import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.pdf.document.scanner.cmscanner.freescan.R

class b_2 : DialogFragment() {
    interface a {
        fun p(photos: ArrayList<Uri>)
    }

    companion object x0_2 {
        private val EXTENSIONS = setOf("jpg", "jpeg", "png", "webp", "bmp", "gif")

        fun i(multiple: Boolean, allowCamera: Boolean, max: Int, theme: Int) = b_2().apply {
            arguments = Bundle().apply {
                putBoolean("multiple", multiple)
                putInt("max", max)
                putInt("theme", theme)
            }
        }
    }

    private val selected = ArrayList<Uri>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, requireArguments().getInt("theme"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.picker_dialog, container, false)
        val multiple = requireArguments().getBoolean("multiple")
        val max = requireArguments().getInt("max")
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val uris = pictures.walk().filter { it.isFile && it.extension.lowercase() in EXTENSIONS }
            .sortedByDescending { it.lastModified() }
            .map { Uri.fromFile(it) }.toList()
        val size = resources.displayMetrics.widthPixels / 3
        val grid = view.findViewById<RecyclerView>(R.id.picker_grid)
        grid.layoutManager = GridLayoutManager(context, 3)
        grid.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = uris.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
                }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val image = holder.itemView as ImageView
                h.a.a.a.a.loader.loadImage(image.context, image, uris[position])
                image.alpha = if (uris[position] in selected) 0.4f else 1f
                image.setOnClickListener {
                    val uri = uris[holder.adapterPosition]
                    if (!selected.remove(uri)) {
                        if (!multiple) selected.clear()
                        if (selected.size < max) selected.add(uri)
                    }
                    notifyDataSetChanged()
                }
            }
        }
        view.findViewById<View>(R.id.picker_done).setOnClickListener {
            if (selected.isNotEmpty()) (activity as? a)?.p(ArrayList(selected))
            dismiss()
        }
        return view
    }
}
