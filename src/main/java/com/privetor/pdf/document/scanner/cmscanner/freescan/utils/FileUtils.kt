/*
 * Top-level helpers for the scanner's images and files. The bitmap edits (brightness and contrast,
 * flip, shadow, tint, vignette, highlights) return a new bitmap and leave the source as it is,
 * while the file helpers build paths under app-specific storage. createImageUri and
 * saveOriginalImage use different places: the first only names a file in the external files
 * directory from getImageDirectory, and the second writes a JPEG into the private imageDir.
 * bitmapToUri turns a saveOriginalImage result into a Uri, and shareImages turns saved paths into
 * FileProvider Uris for a share chooser. The FileUtils object forwards a few of these for callers
 * that use the object form.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.utils

import android.content.ClipData
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.net.Uri
import android.os.Build
import android.text.ClipboardManager
import android.util.Log
import android.util.TypedValue
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import java.util.Date
import kotlin.math.roundToInt
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.createImageUri as createImageUriFile
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.dpToPx as dpToPxFile
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.readAssetFile as readAssetFileFile

/** The functions of this file under the names that callers reach as `FileUtils.x`. */
object FileUtils {
    @JvmStatic fun dpToPx(context: Context, dp: Int): Int = dpToPxFile(context, dp)
    @JvmStatic fun createImageUri(context: Context): Uri? = createImageUriFile(context)
    @JvmStatic fun readAssetFile(context: Context, fileName: String): String? = readAssetFileFile(context, fileName)
    @JvmStatic fun loadFragment(mActivity: AppCompatActivity, fragment: Fragment) = replaceFragment(mActivity, fragment)
    @JvmStatic fun shareFiles(list: ArrayList<String>?, context: Context) = shareImages(list, context)
}

/**
 * Scales dp by the screen density and rounds to the nearest pixel, e.g. 3 dp at density 2.625
 * gives 7.875, rounded to 8.
 */
fun dpToPx(context: Context, dp: Int): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp.toFloat(),
        context.resources.displayMetrics
    ).roundToInt()
}


/**
 * Multiplies each of R, G and B by contrast, then adds brightness in 0..255 units, and keeps
 * alpha; the color matrix clamps the results, so contrast 1.2 with brightness 10 takes a channel
 * of 100 to 130 and one of 220 to 255.
 */
fun adjustBrightnessContrast(mBitmap: Bitmap, contrast: Float, brightness: Float): Bitmap {
    val cm = ColorMatrix(
        floatArrayOf(
            contrast, 0f, 0f, 0f, brightness,
            0f, contrast, 0f, 0f, brightness,
            0f, 0f, contrast, 0f, brightness,
            0f, 0f, 0f, 1f, 0f
        )
    )
    // The output copies the source's size and config, and the filter takes effect while the source
    // is drawn onto it.
    val outputBitmap = Bitmap.createBitmap(mBitmap.width, mBitmap.height, mBitmap.config)
    val canvas = Canvas(outputBitmap)
    val paint = Paint()
    paint.colorFilter = ColorMatrixColorFilter(cm)
    canvas.drawBitmap(mBitmap, 0f, 0f, paint)
    return outputBitmap
}

/**
 * type 1 mirrors top to bottom (y scaled by -1) and type 2 mirrors left to right (x scaled by -1);
 * any other value returns null without creating a bitmap, and the final true turns on filtering
 * for the transform.
 */
fun flipBitmap(src: Bitmap, type: Int): Bitmap? {
    val matrix = Matrix()
    if (type == 1) {
        matrix.preScale(1.0f, -1.0f)
    } else if (type == 2) {
        matrix.preScale(-1.0f, 1.0f)
    } else {
        return null
    }
    return Bitmap.createBitmap(src, 0, 0, src.width, src.height, matrix, true)
}


fun createImageUri(context: Context): Uri? {
    var image: Uri? = null
    val storageDir: File? = getImageDirectory(context)
    if (storageDir != null) {
        val date = Date()
        date.time
        image = Uri.fromFile(File(storageDir, date.time.toString() + ".jpg"))
    }
    return image
}




/**
 * Converts asset's content to String.
 * @param context
 * @param fileName
 * @return String
 */
fun readAssetFile(context: Context, fileName: String): String? {
    // The whole asset is read as UTF-8 text and use closes the reader and the stream; a missing
    // asset or a read error is logged and gives null.
    return try {
        val inputStream: InputStream = context.assets.open(fileName)
        inputStream.bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        e.printStackTrace()
        null
    }
}

/**
 * The name has second precision, so two calls within one second map to the same file: the later
 * call finds it existing, skips writing and returns the earlier file. The File is returned even if
 * an IOException occurred, since that is only logged.
 */
fun saveOriginalImage(context: Context, imageBitmap: Bitmap): File {
    val timestamp = (System.currentTimeMillis() / 1000).toString()
    val cw = ContextWrapper(context)
    // private app_imageDir directory inside the app's data folder
    val directory = cw.getDir("imageDir", Context.MODE_PRIVATE)
    var picFile = File(directory, timestamp + "_" + "original" + ".jpg")
    if (!picFile.exists()) {
        Log.d("path", picFile.toString())
        try {
            // Written as JPEG at quality 100; use closes the stream after the flush.
            FileOutputStream(picFile).use { fos ->
                // Use the compress method on the BitMap object to write image to the OutputStream
                imageBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    return picFile
}

/**
 * getExternalFilesDir(null) may give null when shared storage is unavailable, and null is then
 * returned; if mkdirs fails, a toast shows the path, yet the directory is still returned.
 */
fun getImageDirectory(context: Context): File? {
    val contextWrapper = ContextWrapper(context)
    val imageDirectory = context.getExternalFilesDir(null)
    if (imageDirectory != null && !imageDirectory.exists()) {
        if (!imageDirectory.mkdirs()) {
            Toast.makeText(
                context,
                "Failed to create directory " + imageDirectory.absolutePath,
                Toast.LENGTH_SHORT
            ).show()
        }
    }
    return imageDirectory
}

/**
 * Returns a transparent ARGB_8888 canvas 96 px wider and taller than src, with a white copy of
 * src's alpha mask at the origin and src drawn over it, so the extra space lies along the right
 * and bottom edges.
 */
fun addShadow(src: Bitmap): Bitmap? {
    val shadowWidth = 32 * 3
    val output = Bitmap.createBitmap(
        src.width + shadowWidth,
        src.height + shadowWidth,
        Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(output)
    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    val blurPaint = Paint()
    blurPaint.maskFilter = BlurMaskFilter(15f, BlurMaskFilter.Blur.NORMAL)
    val offsetXY = FloatArray(2)
    // extractAlpha keeps only the alpha channel, so sPaint's white colours every non-transparent
    // pixel; the mask is recycled once drawn.
    val dest: Bitmap = src.extractAlpha()
    val sPaint = Paint()
    sPaint.color = Color.WHITE
    canvas.drawBitmap(
        dest, offsetXY[0], offsetXY[1],
        sPaint
    )
    dest.recycle()
    canvas.drawBitmap(src, 0f, 0f, null)
    return output
}


/**
 * Swaps the fragment in nav_host_fragment without a back-stack entry, so Back does not return to
 * the replaced fragment; commit applies the change later on the main thread.
 */
fun replaceFragment(mActivity: AppCompatActivity, fragment: Fragment) {
    val transaction = mActivity.supportFragmentManager.beginTransaction()
    transaction.replace(R.id.nav_host_fragment, fragment)
    transaction.commit()
}

/**
 * Below API 11 only the android.text ClipboardManager exists and takes plain text; from API 11 on,
 * the text goes in as ClipData labelled "Copied Text".
 */
fun copyToClipboard(context: Context, text: String) {
    if (Build.VERSION.SDK_INT < 11) {
        var clipboard =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard!!.setText(text)
    } else {
        var clipboard =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        val clip: ClipData =
            ClipData.newPlainText("Copied Text", text)
        clipboard!!.setPrimaryClip(clip)
    }
}


fun shareImages(list: ArrayList<String>?, context: Context) {
    var imageUris = ArrayList<Uri>()
    // A null list still opens the chooser, with no images attached. Each file goes as a content
    // Uri of the app's FileProvider, which the receiving app is granted to read.
    if (list != null) {
        for (i in list) {
            // getUriForFile throws IllegalArgumentException for a path outside the provider's
            // configured roots.
            imageUris.add(FileProvider.getUriForFile(context,
                "com.privetor.pdf.document.scanner.cmscanner.freescan.provider", File(i)))
        }
    }

    // Every file is sent as image/jpg, and FLAG_GRANT_READ_URI_PERMISSION lets the chosen app open
    // the content Uris.
    val intent: Intent = Intent(Intent.ACTION_SEND_MULTIPLE)
    intent.type = "image/jpg"
    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris)
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(
        Intent.createChooser(
            intent, context.getString(R.string.ids_msg_share)
        )
    )
}

/**
 * For opaque pixels, DARKEN keeps the smaller value of each channel of the pixel and of color:
 * white under (200, 100, 50) becomes (200, 100, 50), while black stays black.
 */
fun tintBitmap(bitmap: Bitmap, color: Int): Bitmap? {
    val paint = Paint()
    paint.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.DARKEN))
    val outputBitmap = Bitmap.createBitmap(
        bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(outputBitmap)
    canvas.drawBitmap(bitmap, 0f, 0f, paint)
    return outputBitmap
}

/**
 * Copies bm onto a new bitmap, then covers it with a radial gradient that is clear at the centre
 * and black at radius size; a larger strength shrinks the radius and pulls the dark edge inwards.
 */
fun addVignette(bm: Bitmap, strength: Int): Bitmap? {
    val bgBitmap =
        Bitmap.createBitmap(bm.width, bm.height, Bitmap.Config.ARGB_8888)

    val canvas = Canvas(bgBitmap)
    canvas.drawBitmap(bm, 0f, 0f, Paint())

    var size: Int
    size = if (bm.width < bm.height) {
        bm.height
    } else {
        bm.width
    }
    // spread is 2% of the longer side in integer math: for 1000x800 and strength 30, spread is 20
    // and size becomes 1000 - 20*30/3 = 800.
    val spread = 2 * size / 100
    size = size - spread * strength / 3

    val rect = Rect(0, 0, bm.width, bm.height)
    val rectF = RectF(rect)

    // Stays transparent out to 10% of the radius and blends to black at the radius; CLAMP keeps
    // everything beyond it fully black.
    val radialGradient = RadialGradient(
        rect.centerX().toFloat(),
        rect.centerY().toFloat(),
        size.toFloat(),
        intArrayOf(Color.TRANSPARENT, Color.TRANSPARENT, Color.BLACK),
        floatArrayOf(0.0f, 0.1f, 1.0f),
        Shader.TileMode.CLAMP
    )

    val paint = Paint()
    paint.setShader(radialGradient)
    paint.setAntiAlias(true)
    paint.setDither(true)
    paint.setAlpha(0xFF)

    canvas.drawRect(rectF, paint)

    return bgBitmap
}

/** The vignette of the adjustment bar, whose progress (0..100) is the strength. */
fun applyVignette(bm: Bitmap, strength: Float): Bitmap? = addVignette(bm, strength.toInt())

/**
 * Brightens the light tones: a pixel whose luminance is above the middle is lifted towards white
 * by up to a quarter of the way, in proportion to how light it is; darker pixels stay.
 */
fun applyHighlights(bm: Bitmap): Bitmap {
    // Works on a copied pixel array and writes it into a new ARGB_8888 bitmap. For grey 200,
    // luminance is 200 and lift is 72/127/4 ≈ 0.142, so each channel becomes 200 + 55*0.142 = 207.
    val pixels = IntArray(bm.width * bm.height)
    bm.getPixels(pixels, 0, bm.width, 0, 0, bm.width, bm.height)
    for (i in pixels.indices) {
        val c = pixels[i]
        val r = Color.red(c); val g = Color.green(c); val b = Color.blue(c)
        val luminance = (299 * r + 587 * g + 114 * b) / 1000
        if (luminance <= 128) continue
        val lift = (luminance - 128) / 127f / 4f
        pixels[i] = Color.argb(Color.alpha(c), (r + (255 - r) * lift).toInt(),
            (g + (255 - g) * lift).toInt(), (b + (255 - b) * lift).toInt())
    }
    val output = Bitmap.createBitmap(bm.width, bm.height, Bitmap.Config.ARGB_8888)
    output.setPixels(pixels, 0, bm.width, 0, 0, bm.width, bm.height)
    return output
}

/** Keeps the bitmap as an original image file (saveOriginalImage) and gives its Uri. */
fun bitmapToUri(context: Context, bitmap: Bitmap): Uri? {
    // The original is kept as a file; the Uri's text is its path, which readers decode as a file.
    return Uri.parse(saveOriginalImage(context, bitmap).path)
}
