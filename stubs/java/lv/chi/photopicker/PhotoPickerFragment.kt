// Stand-in for the photo picker dialog (outside code, not served): lists the image files of the
// shared Pictures folder, lets the user tap some and hands their Uris to the host's onImagesPicked. With the
// camera allowed, a first "Camera" cell asks the device's camera app for a photo into a new file shared
// through the app's FileProvider, and hands that file's Uri to onImagesPicked the same way.
package lv.chi.photopicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import java.io.File

class PhotoPickerFragment : DialogFragment() {
    interface Callback {
        fun onImagesPicked(photos: ArrayList<Uri>)
    }

    companion object {
        private val EXTENSIONS = setOf("jpg", "jpeg", "png", "webp", "bmp", "gif")
        private const val CAPTURE = 1

        fun newInstance(multiple: Boolean, allowCamera: Boolean, maxSelection: Int, theme: Int) = PhotoPickerFragment().apply {
            arguments = Bundle().apply {
                putBoolean("multiple", multiple)
                putBoolean("allowCamera", allowCamera)
                putInt("maxSelection", maxSelection)
                putInt("theme", theme)
            }
        }
    }

    private val selected = ArrayList<Uri>()
    private var photo: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, requireArguments().getInt("theme"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.picker_dialog, container, false)
        val multiple = requireArguments().getBoolean("multiple")
        val maxSelection = requireArguments().getInt("maxSelection")
        // Image files are read straight from disk under the public Pictures folder, whereas the
        // library lists images through a media store query.
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val uris = pictures.walk().filter { it.isFile && it.extension.lowercase() in EXTENSIONS }
            .sortedByDescending { it.lastModified() }
            .map { Uri.fromFile(it) }.toList()
        // A null cell is the camera's.
        val cells = (if (requireArguments().getBoolean("allowCamera")) listOf(null) else emptyList()) + uris
        val size = resources.displayMetrics.widthPixels / 3
        val grid = view.findViewById<RecyclerView>(R.id.picker_grid)
        grid.layoutManager = GridLayoutManager(context, 3)
        grid.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = cells.size

            override fun getItemViewType(position: Int) = if (cells[position] == null) 1 else 0

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val cell = if (viewType == 1) TextView(parent.context).apply {
                    text = "Camera"
                    gravity = Gravity.CENTER
                    setOnClickListener { takePhoto() }
                } else ImageView(parent.context)
                cell.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
                return object : RecyclerView.ViewHolder(cell) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val image = holder.itemView as? ImageView ?: return
                ChiliPhotoPicker.loader.loadImage(image.context, image, cells[position]!!)
                image.alpha = if (cells[position] in selected) 0.4f else 1f
                image.setOnClickListener {
                    val uri = cells[holder.adapterPosition]!!
                    if (!selected.remove(uri)) {
                        if (!multiple) selected.clear()
                        if (selected.size < maxSelection) selected.add(uri)
                    }
                    notifyDataSetChanged()
                }
            }
        }
        view.findViewById<View>(R.id.picker_done).setOnClickListener {
            if (selected.isNotEmpty()) (activity as? Callback)?.onImagesPicked(ArrayList(selected))
            dismiss()
        }
        return view
    }

    /** Asks the camera app to write a photo to a new file of the app's external Pictures folder. */
    private fun takePhoto() {
        val file = File(requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_${System.currentTimeMillis()}.jpg")
        photo = FileProvider.getUriForFile(requireContext(), ChiliPhotoPicker.authority, file)
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photo), CAPTURE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CAPTURE && resultCode == Activity.RESULT_OK) {
            (activity as? Callback)?.onImagesPicked(arrayListOf(photo!!))
            dismiss()
        }
    }
}
