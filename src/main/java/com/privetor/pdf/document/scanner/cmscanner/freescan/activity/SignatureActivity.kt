/*
 * Lets the user draw a signature, set the pen's stroke width and colour, then save the drawing as
 * a transparent PNG in a Signatures folder under the public Pictures directory. Saving writes the
 * file on the main thread first. A single-thread executor then stores the file's URI in the
 * database and posts back through a Handler, which returns the same URI to the caller as a
 * RESULT_OK extra and finishes. The pad's signed and cleared callbacks switch the clear and save
 * buttons, and the colour picker reports back through onColorSelected, matched against the
 * dialogId field.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.activity

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.ViewIds
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.AppDatabase
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.SignatureModel
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams
import com.williamww.silkysignature.views.SignaturePad
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class SignatureActivity : AppCompatActivity(), ColorPickerDialogListener {
    /**
     * Passed to the colour picker builder and compared in onColorSelected; it is never changed
     * from 0, so only picker results carrying id 0 change the pen colour.
     */
    private var dialogId = 0
    lateinit var mSignaturePad: SignaturePad
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_signature)
        mSignaturePad = findViewById(R.id.signature_pad)
        val seekbar: IndicatorSeekBar = findViewById(ViewIds.isb_sizeChange)
        // All three lookups return the same seek bar, so its range is 1 to 10 and the pad's
        // minimum stroke width is always set from a progress value in that range.
        seekbar.min = 1.0f
        val seekbar2: IndicatorSeekBar = findViewById(ViewIds.isb_sizeChange)
        seekbar2.max = 10.0f
        val seekbar3: IndicatorSeekBar = findViewById(ViewIds.isb_sizeChange)
        // Only onStopTrackingTouch applies the width. The other two callbacks are empty, so the
        // stroke width changes only on release.
        seekbar3.setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {
                mSignaturePad.setMinWidth(seekBar.getProgress().toFloat())
            }

            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {

            }

            override fun onSeeking(seekParams: SeekParams) {

            }
        })

        var color_button: ImageView = findViewById(ViewIds.colorButton)
        color_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var builder = ColorPickerDialog.newBuilder()
                builder.setDialogType(0)
                builder.setAllowPresets(false)
                builder.setDialogId(dialogId)
                // The picker always opens on black, not on the pen's current colour.
                builder.setColor(Color.BLACK)
                builder.setShowAlphaSlider(true)
                // The activity is passed as the listener, so the chosen colour arrives in
                // onColorSelected.
                builder.show(this@SignatureActivity)
            }

        })
        var marker: ImageView = findViewById(ViewIds.markerButton)
        marker.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Toggles the width row: VISIBLE becomes GONE, and any other state, including
                // INVISIBLE, becomes VISIBLE.
                var seek_linear: LinearLayout = findViewById(ViewIds.seekbarLinear)
                if (seek_linear.visibility == View.VISIBLE) {
                    var seek_linear: LinearLayout = findViewById(ViewIds.seekbarLinear)
                    seek_linear.visibility = View.GONE
                } else {
                    var seek_linear: LinearLayout = findViewById(ViewIds.seekbarLinear)
                    seek_linear.visibility = View.VISIBLE
                }
            }
        })

        mSignaturePad.setOnSignedListener(object : SignaturePad.OnSignedListener {
            // Clear and save are enabled together here and disabled together in onClear, so the
            // two buttons always match.
            override fun onSigned() {

                var clearBtn: TextView = findViewById(ViewIds.clearButton)
                clearBtn.setEnabled(true)

                var clearBtn_save: ImageView = findViewById(ViewIds.saveSignatureAsImage)
                clearBtn_save.setEnabled(true)

            }

            override fun onClear() {
                var clearBtn: TextView = findViewById(ViewIds.clearButton)
                clearBtn.setEnabled(false)

                var clearBtn_save: ImageView = findViewById(ViewIds.saveSignatureAsImage)
                clearBtn_save.setEnabled(false)
            }

            override fun onStartSigning() {
                // Shown each time a stroke starts.
                Toast.makeText(this@SignatureActivity, "OnStartSigning", Toast.LENGTH_SHORT).show()
            }

        })

        var clearWholeCanvas: TextView = findViewById(ViewIds.clearButton)
        clearWholeCanvas.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mSignaturePad.clear()
            }
        })

        var clearBtn_save: ImageView = findViewById(ViewIds.saveSignatureAsImage)
        clearBtn_save.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The background is transparent, so the PNG keeps only the strokes.
                val bitmap = mSignaturePad.getTransparentSignatureBitmap()

                // The file name is seconds since the epoch: 1700000000123 ms gives
                // "1700000000.png". Two saves within the same second get the same name.
                val timeStamp: String =
                    (System.currentTimeMillis() / 1000).toString()
                ContextWrapper(getApplicationContext()).getDir(
                    "imageDir",
                    Context.MODE_PRIVATE
                )


                // getSignatureDirectory creates the Signatures folder on first use and returns it
                // on every call.
                val file = File(getSignatureDirectory("Signatures"), "$timeStamp.png")
                // If a file of that name already exists, nothing is written and that existing file
                // is recorded and returned instead.
                if (!file.exists()) {
                    Log.e("pathNEWWWWFILLLEEE", "" + file)
                    // A failed write is reported and nothing is stored or returned; the user stays
                    // on the pad.
                    try {
                        FileOutputStream(file).use { fos ->
                            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) throw IOException("not written")
                            fos.flush()
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        Toast.makeText(this@SignatureActivity, "Signature not saved", Toast.LENGTH_SHORT).show()
                        return
                    }
                }


                // A new executor is made for each save, and shutdown still lets its single queued
                // task run to the end.
                val executor: ExecutorService = Executors.newSingleThreadExecutor()
                // Created on the UI thread, so this Handler posts its Runnable back to the main
                // thread, where the activity can be finished.
                val handler = Handler()
                executor.execute(object : Runnable {
                    override fun run() {
                        val uri = Uri.fromFile(file).toString()
                        val data = SignatureModel(uri)
                        // The database insert runs on the executor thread, off the main thread.
                        AppDatabase.getDatabase(this@SignatureActivity)
                            .fileDao()
                            .insertSignature(data)

                        handler.post(object : Runnable {
                            override fun run() {


                                val intent = Intent(
                                    this@SignatureActivity,
                                    EditPhotoActivity::class.java
                                )
                                // The caller must read the URI under this exact key spelling.
                                intent.putExtra(
                                    "singatureSticker",
                                    Uri.fromFile(file).toString()
                                )


                                // The result is set before finish so that it reaches the calling
                                // activity.
                                setResult(Activity.RESULT_OK, intent)
                                this@SignatureActivity.finish()
                            }
                        })
                    }
                })
                executor.shutdown()
            }

        })

    }


    override fun onColorSelected(dialogId: Int, color: Int) {
        // Results from any other dialog id are ignored.
        if (dialogId == (this.dialogId)) {
            mSignaturePad.setPenColor(color)
        }
    }

    override fun onDialogDismissed(dialogId: Int) {
        // Dismissal only logs; the pen colour stays as it was.
        Log.d("HAHDHDHAH", "onDialogDismissed() called with: dialogId = [$dialogId]")
    }

    fun getSignatureDirectory(albumName: String?): File {
        val file = File(
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            ), albumName
        )
        // mkdirs also returns false when the folder already exists, so this log is written on
        // every save after the first; the File is returned in every case.
        if (!file.mkdirs()) {
            Log.e("SignaturePad", "Directory not created")
        }
        return file
    }
}
