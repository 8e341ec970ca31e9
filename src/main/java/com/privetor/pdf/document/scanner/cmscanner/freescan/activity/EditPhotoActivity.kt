/*
 * Edits one scanned page held in ScannerConstants. originalImageBitmap is the base that each
 * filter, tint and adjustment restarts from, selectedImageBitmap carries the result that flips and
 * rotations build on, and mainoriginalImageBitmap is what Reset restores. A menu read from
 * menus.json chooses which tool panel is visible. Signatures come back from two other activities
 * through onActivityResult into one StickerView inside frameLayoutSticker. Saving waits for an
 * interstitial ad, then snapshots the whole mainViewRelative layout into the private imageDir
 * folder and inserts or updates a MyFilesModel row before opening the next screen or returning a
 * result.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.activity

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.ViewIds
import com.privetor.pdf.document.scanner.cmscanner.freescan.adapters.AdjustAdapter
import com.privetor.pdf.document.scanner.cmscanner.freescan.adapters.ColorAdapter
import com.privetor.pdf.document.scanner.cmscanner.freescan.adapters.FilterAdapter
import com.privetor.pdf.document.scanner.cmscanner.freescan.adapters.MenuAdapter
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.AppDatabase
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.MyFilesModel
import com.privetor.pdf.document.scanner.cmscanner.freescan.model.AdjustItems
import com.privetor.pdf.document.scanner.cmscanner.freescan.model.ColorList
import com.privetor.pdf.document.scanner.cmscanner.freescan.model.MenuList
import com.privetor.pdf.document.scanner.cmscanner.freescan.scanner.ImageRotator
import com.privetor.pdf.document.scanner.cmscanner.freescan.scanner.ScannerConstants
import com.privetor.pdf.document.scanner.cmscanner.freescan.sticker.StickerView
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.DialogHelper
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adhelper.AdHelper
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adhelper.BannerAdHelper
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adjustBrightnessContrast
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.applyHighlights
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.applyVignette
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.bitmapToUri
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.flipBitmap
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.readAssetFile
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.tintBitmap
import com.google.gson.Gson
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import com.google.gson.reflect.TypeToken

/**
 * Serves as its own click listener for every button wired in onCreate, as the DialogHelper
 * callback for the Reset confirmation, and as the colour picker listener that tints the signature
 * sticker.
 */
class EditPhotoActivity : AppCompatActivity(), View.OnClickListener, DialogHelper.DialogCallback,
    ColorPickerDialogListener {
    /**
     * Created in onCreate; it shows the Reset confirmation, and the user's answer comes back
     * through the DialogCallback methods of this class.
     */
    private lateinit var dialogHelper: DialogHelper
    /**
     * Width divided by height of the bitmap Glide loaded, set in the request listener; for
     * example, a 1000x2000 page gives 0.5.
     */
    var aspectRatio = 0.0
    /**
     * Read from the "edit_pdf" extra; when true, saveImage hands the edited page back with
     * setResult instead of starting SinglePdfImagesActivity.
     */
    private var isEditPdf = false
    /**
     * Created in onCreate and shared with FilterAdapter; applyFilter calls the method whose name
     * spells the tapped position, one through sixteen.
     */
    private lateinit var filterProcessor: d.g.a.a.PhotoFilter
    /**
     * Measured size of mainViewRelative, filled by a one-shot global layout listener; both values
     * stay 0 until that first layout pass, and the Glide listener sizes the sticker frame from
     * them.
     */
    var viewWidth = 0
    var viewHeight = 0
    /**
     * One instance serves the whole activity: each returned signature replaces its image, and
     * onColorSelected and the frame click act on it only when it has a child.
     */
    lateinit var stickerView: StickerView
    lateinit var adapter: FilterAdapter
    private lateinit var colorsLiveData: MutableLiveData<ColorList>
    private lateinit var adjustmentsLiveData: MutableLiveData<AdjustItems>
    private lateinit var menusLiveData: MutableLiveData<MenuList>
    /**
     * Tracks whether the sticker controls are showing; each tap on frameLayoutSticker flips it
     * while a sticker is present.
     */
    var controlsVisible = false
    /**
     * Id given to the colour picker dialog; onColorSelected ignores results that carry any other
     * id.
     */
    private var colorDialogId = 0
    /**
     * Read from the AppSettings.selectedFromKey extra, default true. When there is no
     * selectedImagePath, true appends the page to the document named toolbarTitle and false
     * creates a new document.
     */
    private var isNewScan = true
    /**
     * Name of the document row that saveImage looks up by fileName; it is null when the
     * "toolbar_title" extra is absent.
     */
    var toolbarTitle: String? = ""
        private set
    /**
     * Path of the page being replaced, from "selected_imagePath"; null selects the saveImage
     * branches that add a page instead of replacing one.
     */
    var selectedImagePath: String? = ""
        private set

    /**
     * The three LiveData holders are created here so they exist before onCreate runs; each load
     * method posts a freshly parsed asset into its holder.
     */
    init {
        colorsLiveData = MutableLiveData<ColorList>()
        adjustmentsLiveData = MutableLiveData<AdjustItems>()
        menusLiveData = MutableLiveData<MenuList>()
    }

    /**
     * loadMenus posts the parsed menu, so this observer runs on a later main-loop pass; each
     * tapped position is resolved against the same label list in handleMenuAction.
     */
    private fun setupMainMenu() {
        loadMenus().observe(this, object : Observer<MenuList> {
            override fun onChanged(menuList: MenuList) {
                val menuAdapter = MenuAdapter(
                    this@EditPhotoActivity,
                    menuList.menuList!!
                ) { position: Int ->
                    handleMenuAction(
                        position,
                        menuList.menuList!!
                    )
                }
                findViewById<RecyclerView>(ViewIds.rv_mainMenuItems).setLayoutManager(
                    LinearLayoutManager(
                        this@EditPhotoActivity,
                        0,
                        false
                    )
                )
                findViewById<RecyclerView>(ViewIds.rv_mainMenuItems).setHasFixedSize(true)
                findViewById<RecyclerView>(ViewIds.rv_mainMenuItems).setNestedScrollingEnabled(false)
                findViewById<RecyclerView>(ViewIds.rv_mainMenuItems).setAdapter(menuAdapter)
            }
        })
    }

    /**
     * Display and state are set separately. The ImageView gets a DARKEN colour filter over
     * whatever it shows, while selectedImageBitmap becomes tintBitmap applied to the original. The
     * view filter stays until onPositiveClick clears it. Color.parseColor throws on a string it
     * cannot parse; "#FF0000", for instance, gives opaque red.
     */
    private fun applyColorFilter(position: Int, colorList: ArrayList<String>) {
        ScannerConstants.selectedImageBitmap = ScannerConstants.originalImageBitmap
        findViewById<ImageView>(ViewIds.iv_mainImageBitmap).setColorFilter(
            Color.parseColor(colorList[position]),
            PorterDuff.Mode.DARKEN
        )
        ScannerConstants.selectedImageBitmap = tintBitmap(
            ScannerConstants.selectedImageBitmap,
            Color.parseColor(colorList[position])
        )
    }

    /**
     * Each numbered filter restarts from originalImageBitmap, so it replaces rather than stacks on
     * earlier filters, tints, flips or rotations. Position 0 shows the original, and positions 1
     * to 16 call the filterProcessor method of that number; position 3, for example, shows
     * filterProcessor.three(original). Any other position leaves the displayed image as it is.
     */
    private fun applyFilter(position: Int) {
        if (position == 0) {
            findViewById<ImageView>(ViewIds.iv_mainImageBitmap).setImageBitmap(
                ScannerConstants.originalImageBitmap
            )
        } else {
            if (position == 1) {
                ScannerConstants.selectedImageBitmap = ScannerConstants.originalImageBitmap
                findViewById<ImageView>(ViewIds.iv_mainImageBitmap).setImageBitmap(
                    filterProcessor.one(this, ScannerConstants.selectedImageBitmap)
                )
            } else if (position == 2) {
                ScannerConstants.selectedImageBitmap = ScannerConstants.originalImageBitmap
                findViewById<ImageView>(ViewIds.iv_mainImageBitmap).setImageBitmap(
                    filterProcessor.two(this, ScannerConstants.selectedImageBitmap)
                )
            } else if (position == 3) {
                ScannerConstants.selectedImageBitmap = ScannerConstants.originalImageBitmap
                findViewById<ImageView>(ViewIds.iv_mainImageBitmap).setImageBitmap(
                    filterProcessor.three(this, ScannerConstants.selectedImageBitmap)
                )
            } else if (position == 4) {
                ScannerConstants.selectedImageBitmap = ScannerConstants.originalImageBitmap
                findViewById<ImageView>(ViewIds.iv_mainImageBitmap).setImageBitmap(
                    filterProcessor.four(this, ScannerConstants.selectedImageBitmap)
                )
            } else if (position == 5) {
                ScannerConstants.selectedImageBitmap = ScannerConstants.originalImageBitmap
                findViewById<ImageView>(ViewIds.iv_mainImageBitmap).setImageBitmap(
                    filterProcessor.five(this, ScannerConstants.selectedImageBitmap)
                )
            } else if (position == 6) {
                ScannerConstants.selectedImageBitmap = ScannerConstants.originalImageBitmap
                findViewById<ImageView>(ViewIds.iv_mainImageBitmap).setImageBitmap(
                    filterProcessor.six(this, ScannerConstants.selectedImageBitmap)
                )
            } else if (position == 7) {
                ScannerConstants.selectedImageBitmap = ScannerConstants.originalImageBitmap
                findViewById<ImageView>(ViewIds.iv_mainImageBitmap).setImageBitmap(
                    filterProcessor.seven(this, ScannerConstants.selectedImageBitmap)
                )
            } else if (position == 8) {
                ScannerConstants.selectedImageBitmap = ScannerConstants.originalImageBitmap
                findViewById<ImageView>(ViewIds.iv_mainImageBitmap).setImageBitmap(
                    filterProcessor.eight(this, ScannerConstants.selectedImageBitmap)
                )
            } else if (position == 9) {
                ScannerConstants.selectedImageBitmap = ScannerConstants.originalImageBitmap
                findViewById<ImageView>(ViewIds.iv_mainImageBitmap).setImageBitmap(
                    filterProcessor.nine(this, ScannerConstants.selectedImageBitmap)
                )
            } else if (position == 10) {
                ScannerConstants.selectedImageBitmap = ScannerConstants.originalImageBitmap
                findViewById<ImageView>(ViewIds.iv_mainImageBitmap).setImageBitmap(
                    filterProcessor.ten(this, ScannerConstants.selectedImageBitmap)
                )
            } else if (position == 11) {
                ScannerConstants.selectedImageBitmap = ScannerConstants.originalImageBitmap
                findViewById<ImageView>(ViewIds.iv_mainImageBitmap).setImageBitmap(
                    filterProcessor.eleven(this, ScannerConstants.selectedImageBitmap)
                )
            } else if (position == 12) {
                ScannerConstants.selectedImageBitmap = ScannerConstants.originalImageBitmap
                findViewById<ImageView>(ViewIds.iv_mainImageBitmap).setImageBitmap(
                    filterProcessor.twelve(this, ScannerConstants.selectedImageBitmap)
                )
            } else if (position == 13) {
                ScannerConstants.selectedImageBitmap = ScannerConstants.originalImageBitmap
                findViewById<ImageView>(ViewIds.iv_mainImageBitmap).setImageBitmap(
                    filterProcessor.thirteen(this, ScannerConstants.selectedImageBitmap)
                )
            } else if (position == 14) {
                ScannerConstants.selectedImageBitmap = ScannerConstants.originalImageBitmap
                findViewById<ImageView>(ViewIds.iv_mainImageBitmap).setImageBitmap(
                    filterProcessor.fourteen(this, ScannerConstants.selectedImageBitmap)
                )
            } else if (position == 15) {
                ScannerConstants.selectedImageBitmap = ScannerConstants.originalImageBitmap
                findViewById<ImageView>(ViewIds.iv_mainImageBitmap).setImageBitmap(
                    filterProcessor.fifteen(this, ScannerConstants.selectedImageBitmap)
                )
            } else if (position == 16) {
                ScannerConstants.selectedImageBitmap = ScannerConstants.originalImageBitmap
                findViewById<ImageView>(ViewIds.iv_mainImageBitmap).setImageBitmap(
                    filterProcessor.sixteen(this, ScannerConstants.selectedImageBitmap)
                )
            }
        }
        findViewById<ImageView>(ViewIds.iv_mainImageBitmap).invalidate()
        // Reading the drawable back makes selectedImageBitmap whatever is now displayed, so
        // position 0 also resets it to the original. The cast relies on setImageBitmap having put
        // a BitmapDrawable in the view.
        ScannerConstants.selectedImageBitmap =
            (findViewById<ImageView>(ViewIds.iv_mainImageBitmap).getDrawable() as BitmapDrawable).getBitmap()
    }

    /**
     * Dispatches on the label text, so the labels in menus.json must match these strings exactly.
     * Each tool shows its own panel and hides the other five. "Add Image" and "Size" do nothing,
     * and "Delete" closes the editor without saving.
     */
    private fun handleMenuAction(position: Int, menuList: ArrayList<String>) {
        if (menuList[position] == "Reset") {
            // This only asks for confirmation; the restore itself happens in onPositiveClick. All
            // tool panels are hidden while the dialog is up.
            dialogHelper.showDialog(
                "Restore Original Image",
                "Are you sure want to restore original image your all changes will lost ?",
                "Restore",
                "Cancel",
                1,
                false
            )
            findViewById<RecyclerView>(ViewIds.rv_Colors).setVisibility(View.GONE)
            findViewById<RecyclerView>(ViewIds.rv_filters).setVisibility(View.GONE)
            findViewById<LinearLayout>(ViewIds.ll_adjustMainView).setVisibility(View.GONE)
            findViewById<LinearLayout>(ViewIds.ll_rotateMain).setVisibility(View.GONE)
            findViewById<LinearLayout>(ViewIds.ll_FlipMain).setVisibility(View.GONE)
            findViewById<LinearLayout>(ViewIds.ll_SingatureView).setVisibility(View.GONE)
        } else if (menuList[position] != "Add Image") {
            if (menuList[position] == "Delete") {
                finish()
            } else if (menuList[position] == "Filters") {
                findViewById<RecyclerView>(ViewIds.rv_Colors).setVisibility(View.GONE)
                findViewById<RecyclerView>(ViewIds.rv_filters).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(ViewIds.ll_adjustMainView).setVisibility(View.GONE)
                findViewById<LinearLayout>(ViewIds.ll_rotateMain).setVisibility(View.GONE)
                findViewById<LinearLayout>(ViewIds.ll_FlipMain).setVisibility(View.GONE)
                findViewById<LinearLayout>(ViewIds.ll_SingatureView).setVisibility(View.GONE)
            } else if (menuList[position] == "Adjust") {
                // The Adjust panel opens before its list exists; the list is built when the posted
                // adjustment.json value reaches the observer below.
                findViewById<LinearLayout>(ViewIds.ll_adjustMainView).setVisibility(View.VISIBLE)
                findViewById<RecyclerView>(ViewIds.rv_Colors).setVisibility(View.GONE)
                findViewById<RecyclerView>(ViewIds.rv_filters).setVisibility(View.GONE)
                findViewById<LinearLayout>(ViewIds.ll_rotateMain).setVisibility(View.GONE)
                findViewById<LinearLayout>(ViewIds.ll_FlipMain).setVisibility(View.GONE)
                findViewById<LinearLayout>(ViewIds.ll_SingatureView).setVisibility(View.GONE)
                // Each tap on Adjust re-reads adjustment.json and registers one more observer; the
                // list it builds sends taps to applyAdjustment with the tapped label's position.
                loadAdjustments().observe(this, object : Observer<AdjustItems> {
                    override fun onChanged(adjustItems: AdjustItems) {
                        val adjustAdapter = AdjustAdapter(
                            this@EditPhotoActivity,
                            adjustItems.adjustList!!
                        ) { position: Int ->
                            applyAdjustment(
                                position,
                                adjustItems.adjustList!!
                            )
                        }
                        findViewById<RecyclerView>(ViewIds.rv_Adjustment).setLayoutManager(
                            LinearLayoutManager(
                                this@EditPhotoActivity,
                                0,
                                false
                            )
                        )
                        findViewById<RecyclerView>(ViewIds.rv_Adjustment).setHasFixedSize(true)
                        findViewById<RecyclerView>(ViewIds.rv_Adjustment).setNestedScrollingEnabled(
                            false
                        )
                        findViewById<RecyclerView>(ViewIds.rv_Adjustment).setAdapter(
                            adjustAdapter
                        )
                    }
                })
            } else if (menuList[position] == "Flip") {
                findViewById<RecyclerView>(ViewIds.rv_filters).setVisibility(View.GONE)
                findViewById<RecyclerView>(ViewIds.rv_Colors).setVisibility(View.GONE)
                findViewById<LinearLayout>(ViewIds.ll_adjustMainView).setVisibility(View.GONE)
                findViewById<LinearLayout>(ViewIds.ll_rotateMain).setVisibility(View.GONE)
                findViewById<LinearLayout>(ViewIds.ll_FlipMain).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(ViewIds.ll_SingatureView).setVisibility(View.GONE)
            } else if (menuList[position] == "Rotate") {
                findViewById<RecyclerView>(ViewIds.rv_filters).setVisibility(View.GONE)
                findViewById<LinearLayout>(ViewIds.ll_rotateMain).setVisibility(View.VISIBLE)
                findViewById<RecyclerView>(ViewIds.rv_Colors).setVisibility(View.GONE)
                findViewById<LinearLayout>(ViewIds.ll_adjustMainView).setVisibility(View.GONE)
                findViewById<LinearLayout>(ViewIds.ll_FlipMain).setVisibility(View.GONE)
                findViewById<LinearLayout>(ViewIds.ll_SingatureView).setVisibility(View.GONE)
            } else if (menuList[position] == "Color") {
                findViewById<RecyclerView>(ViewIds.rv_filters).setVisibility(View.GONE)
                findViewById<RecyclerView>(ViewIds.rv_Colors).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(ViewIds.ll_adjustMainView).setVisibility(View.GONE)
                findViewById<LinearLayout>(ViewIds.ll_rotateMain).setVisibility(View.GONE)
                findViewById<LinearLayout>(ViewIds.ll_FlipMain).setVisibility(View.GONE)
                findViewById<LinearLayout>(ViewIds.ll_SingatureView).setVisibility(View.GONE)
                // Colour swatches come from colors.json. AppSettings.selectedColorPosition must be
                // non-null or the !! throws.
                loadColors().observe(this, object : Observer<ColorList> {
                    override fun onChanged(colorList: ColorList) {
                        val colorAdapter = ColorAdapter(
                            this@EditPhotoActivity,
                            colorList.colorList!!, AppSettings.selectedColorPosition!!
                        ) { position: Int ->
                            applyColorFilter(
                                position,
                                colorList.colorList!!
                            )
                        }
                        findViewById<RecyclerView>(ViewIds.rv_Colors).setLayoutManager(
                            LinearLayoutManager(
                                this@EditPhotoActivity,
                                0,
                                false
                            )
                        )
                        findViewById<RecyclerView>(ViewIds.rv_Colors).setHasFixedSize(true)
                        findViewById<RecyclerView>(ViewIds.rv_Colors).setNestedScrollingEnabled(
                            false
                        )
                        findViewById<RecyclerView>(ViewIds.rv_Colors).setAdapter(colorAdapter)
                    }
                })
            } else if (menuList[position] != "Size") {
                // Add Sign only opens the signature panel; its choose, create and colour buttons
                // are handled in onClick.
                if (menuList[position] == "Add Sign") {
                    findViewById<RecyclerView>(ViewIds.rv_filters).setVisibility(View.GONE)
                    findViewById<RecyclerView>(ViewIds.rv_Colors).setVisibility(View.GONE)
                    findViewById<LinearLayout>(ViewIds.ll_adjustMainView).setVisibility(View.GONE)
                    findViewById<LinearLayout>(ViewIds.ll_rotateMain).setVisibility(View.GONE)
                    findViewById<LinearLayout>(ViewIds.ll_FlipMain).setVisibility(View.GONE)
                    findViewById<LinearLayout>(ViewIds.ll_SingatureView).setVisibility(View.VISIBLE)
                }
            }
        }
    }

    /**
     * Tints the signature sticker, not the page. Nothing happens before a signature has been
     * added, because the StickerView then has no child.
     */
    override fun onColorSelected(dialogId: Int, color: Int) {
        if (dialogId == colorDialogId && stickerView.getChildCount() != 0) {
            stickerView.setColorFilter(color)
        }
    }

    /**
     * Reads and parses adjustment.json synchronously on the calling thread; the !! throws if
     * readAssetFile returns null. postValue delivers the parsed list later on the main thread, so
     * the returned LiveData has not yet changed when this returns.
     */
    fun loadAdjustments(): LiveData<AdjustItems> {
        val json: String = readAssetFile(this, "adjustment.json")!!
        val adjustItemsListType: Type = StickerListTypeToken().type
        adjustmentsLiveData.postValue(Gson().fromJson(json, adjustItemsListType))
        return adjustmentsLiveData
    }

    /**
     * Works like loadAdjustments, but reads colors.json into a ColorList through
     * ElementListTypeToken.
     */
    fun loadColors(): LiveData<ColorList> {
        val json: String = readAssetFile(this, "colors.json")!!
        val elementListType: Type = ElementListTypeToken().type
        colorsLiveData.postValue(Gson().fromJson(json, elementListType))
        return colorsLiveData
    }

    /**
     * Works like loadAdjustments, but reads menus.json into a MenuList through BoundsTypeToken.
     */
    fun loadMenus(): LiveData<MenuList> {
        val json: String = readAssetFile(this, "menus.json")!!
        val boundsType: Type = BoundsTypeToken().type
        menusLiveData.postValue(Gson().fromJson(json, boundsType))
        return menusLiveData
    }

    /**
     * First sets the slider range for the chosen adjustment, then replaces the slider's single
     * listener. Brightness and Highlights run from -255 to 255, Contrast from 0 to 10, Vignette
     * from 0 to 100, and Exposure, Saturation, Warmth and Sharpness from -100 to 100. Only
     * Brightness, Contrast and Exposure reset the thumb to 0.
     */
    fun applyAdjustment(position: Int, adjustList: ArrayList<String>) {
        if (adjustList[position] == "Brightness") {
            findViewById<IndicatorSeekBar>(ViewIds.isb_adjustment).setMin(-255.0f)
            findViewById<IndicatorSeekBar>(ViewIds.isb_adjustment).setMax(255.0f)
            findViewById<IndicatorSeekBar>(ViewIds.isb_adjustment).setProgress(0.0f)
        } else if (adjustList[position] == "Contrast") {
            findViewById<IndicatorSeekBar>(ViewIds.isb_adjustment).setMin(0.0f)
            findViewById<IndicatorSeekBar>(ViewIds.isb_adjustment).setMax(10.0f)
            findViewById<IndicatorSeekBar>(ViewIds.isb_adjustment).setProgress(0.0f)
        } else if (adjustList[position] == "Exposure") {
            findViewById<IndicatorSeekBar>(ViewIds.isb_adjustment).setMin(-100.0f)
            findViewById<IndicatorSeekBar>(ViewIds.isb_adjustment).setMax(100.0f)
            findViewById<IndicatorSeekBar>(ViewIds.isb_adjustment).setProgress(0.0f)
        } else if (adjustList[position] == "Saturation") {
            findViewById<IndicatorSeekBar>(ViewIds.isb_adjustment).setMin(-100.0f)
            findViewById<IndicatorSeekBar>(ViewIds.isb_adjustment).setMax(100.0f)
        } else if (adjustList[position] == "Warmth") {
            findViewById<IndicatorSeekBar>(ViewIds.isb_adjustment).setMin(-100.0f)
            findViewById<IndicatorSeekBar>(ViewIds.isb_adjustment).setMax(100.0f)
        } else if (adjustList[position] == "Sharpness") {
            findViewById<IndicatorSeekBar>(ViewIds.isb_adjustment).setMin(-100.0f)
            findViewById<IndicatorSeekBar>(ViewIds.isb_adjustment).setMax(100.0f)
        } else if (adjustList[position] == "Highlights") {
            findViewById<IndicatorSeekBar>(ViewIds.isb_adjustment).setMin(-255.0f)
            findViewById<IndicatorSeekBar>(ViewIds.isb_adjustment).setMax(255.0f)
        } else if (adjustList[position] == "Vignette") {
            findViewById<IndicatorSeekBar>(ViewIds.isb_adjustment).setMin(0.0f)
            findViewById<IndicatorSeekBar>(ViewIds.isb_adjustment).setMax(100.0f)
        }
        findViewById<IndicatorSeekBar>(ViewIds.isb_adjustment).setOnSeekChangeListener(object :
            OnSeekChangeListener {
            // Only Brightness, Contrast, Vignette and Highlights change the image; the other
            // labels set a range but draw nothing. Each tick recomputes from originalImageBitmap,
            // so adjustments do not stack. The result is only shown, and selectedImageBitmap keeps
            // the original, so a later flip or rotate starts without the adjustment.
            override fun onSeeking(seekParams: SeekParams) {
                if (adjustList[position] == "Brightness") {
                    // Brightness passes 1.0 as the second argument and the slider value as the
                    // third; Contrast below passes the slider value second and 0.0 third. Moving
                    // Brightness to 50 therefore calls adjustBrightnessContrast(original, 1.0,
                    // 50).
                    ScannerConstants.selectedImageBitmap = ScannerConstants.originalImageBitmap
                    findViewById<ImageView>(ViewIds.iv_mainImageBitmap).setImageBitmap(
                        adjustBrightnessContrast(
                            ScannerConstants.selectedImageBitmap,
                            1.0f,
                            seekParams.progressFloat
                        )
                    )
                } else if (adjustList[position] == "Contrast") {
                    ScannerConstants.selectedImageBitmap = ScannerConstants.originalImageBitmap
                    findViewById<ImageView>(ViewIds.iv_mainImageBitmap).setImageBitmap(
                        adjustBrightnessContrast(
                            ScannerConstants.selectedImageBitmap,
                            seekParams.progressFloat, 0.0f
                        )
                    )
                } else if (adjustList[position] == "Vignette") {
                    ScannerConstants.selectedImageBitmap = ScannerConstants.originalImageBitmap
                    findViewById<ImageView>(ViewIds.iv_mainImageBitmap).setImageBitmap(
                        applyVignette(
                            ScannerConstants.selectedImageBitmap,
                            seekParams.progressFloat
                        )
                    )
                } else if (adjustList[position] == "Highlights") {
                    // Highlights ignores the slider position and reapplies applyHighlights to the
                    // original on every tick.
                    ScannerConstants.selectedImageBitmap = ScannerConstants.originalImageBitmap
                    findViewById<ImageView>(ViewIds.iv_mainImageBitmap).setImageBitmap(
                        applyHighlights(
                            ScannerConstants.selectedImageBitmap
                        )
                    )
                }
            }

            override fun onStartTrackingTouch(indicatorSeekBar: IndicatorSeekBar) {}
            override fun onStopTrackingTouch(indicatorSeekBar: IndicatorSeekBar) {}
        })
    }

    /**
     * Handles a confirmed Reset: it shows and selects mainoriginalImageBitmap and drops the colour
     * filter from the view. Glide loads asynchronously while selectedImageBitmap changes at once.
     * originalImageBitmap is left as is, so later filters still start from the bitmap present when
     * the editor opened.
     */
    override fun onPositiveClick(position: Int) {
        Glide.with(this@EditPhotoActivity).asBitmap().load(ScannerConstants.mainoriginalImageBitmap)
            .into(findViewById<ImageView>(
                ViewIds.iv_mainImageBitmap
            ))
        ScannerConstants.selectedImageBitmap = ScannerConstants.mainoriginalImageBitmap
        findViewById<ImageView>(ViewIds.iv_mainImageBitmap).clearColorFilter()
    }

    /**
     * Captures the composed layout, meaning the displayed page, its view colour filter and any
     * sticker. Four branches follow: edit-PDF replacement returning a result, appending to an
     * existing document, creating a new document, and replacing a page then reopening its
     * document. Database reads and writes run on fresh single-thread executors; file writes and
     * navigation run on the thread that called saveImage, through mainHandler or directly.
     */
    fun saveImage() {
        // The pattern "dd-MM-yyyy_HH:mm:ss" uses the default locale. The result becomes the row's
        // date and, for a new document, the part of its name after app_name_short and an
        // underscore.
        val date = SimpleDateFormat(
            "dd-MM-yyyy_HH:mm:ss",
            Locale.getDefault()
        ).format(Date())
        val pdfName: String = resources.getString(R.string.app_name_short) + "_" + date
        // With the drawing cache enabled, getDrawingCache returns mainViewRelative as currently
        // drawn, so the saved page is exactly what is on screen.
        findViewById<RelativeLayout>(ViewIds.mainViewRelative).setDrawingCacheEnabled(true)
        val bitmap: Bitmap = findViewById<RelativeLayout>(ViewIds.mainViewRelative).getDrawingCache()
        // Edit-PDF branch: replaces the page at selectedImagePath in the document named
        // toolbarTitle and hands the new page list back to the caller.
        if (isEditPdf) {
            val mainHandler =
                Handler()
            val executor: ExecutorService = Executors.newSingleThreadExecutor()
            executor.execute(Runnable {
                // allFiles is read off the main thread; the fileName match then runs on
                // mainHandler's thread, and every row whose name equals toolbarTitle is processed.
                val finalCurrentModel: List<MyFilesModel?> = AppDatabase.Companion.getDatabase(
                    this@EditPhotoActivity
                )
                    .fileDao().allFiles
                mainHandler.post(Runnable {
                    for (myFilesModel in finalCurrentModel) {
                        if (myFilesModel != null && myFilesModel.fileName == toolbarTitle) {
                            // Seconds since the epoch name the new file. A second save within the
                            // same second finds the file already there, skips writing, and still
                            // uses its path.
                            val timeStamp: String =
                                (System.currentTimeMillis() / 1000).toString()
                            val old_filePath = File(selectedImagePath)
                            val imagePaths: ArrayList<String> =
                                ArrayList<String>()
                            // The page's original moves to the end of originalImages while its
                            // path leaves selectedImages, and the new path is appended below, so
                            // index i still pairs a page with its original. Example: pages [a, b,
                            // c] with originals [A, B, C]; editing b gives originals [A, C, B] and
                            // pages [a, c, b2].
                            if (myFilesModel.selectedImages!!
                                    .contains(selectedImagePath!!)
                            ) {
                                run {
                                    var i = 0
                                    for (path: String? in myFilesModel.selectedImages!!) {
                                        if (path == selectedImagePath) {
                                            val imageNameTemp: String =
                                                myFilesModel.originalImages!![i].toString() + ""
                                            myFilesModel.originalImages!!.removeAt(i)
                                            myFilesModel.originalImages!!.add(imageNameTemp)
                                        }
                                        i = Math.addExact(i, 1)
                                    }
                                }
                                myFilesModel.selectedImages!!.remove(selectedImagePath!!)
                            }
                            // imagePaths is filled only inside this block, and the get(0) below
                            // needs it non-empty, so the old page file must exist on disk.
                            if (old_filePath.exists()) {
                                old_filePath.delete()
                                val cw: ContextWrapper =
                                    ContextWrapper(applicationContext)
                                // getDir creates imageDir in the app's private storage if it does
                                // not exist yet.
                                val directory: File = cw.getDir("imageDir", Context.MODE_PRIVATE)
                                val path: File =
                                    File(directory, "$timeStamp.jpg")
                                if (!path.exists()) {
                                    Log.d("path", path.toString())
                                    var fos: FileOutputStream? = null
                                    try {
                                        fos = FileOutputStream(path)
                                        bitmap.setHasAlpha(true)
                                        // Compressed as PNG, for which the quality value is
                                        // ignored, into the file named above.
                                        bitmap.compress(
                                            Bitmap.CompressFormat.PNG,
                                            100,
                                            fos
                                        )
                                        fos.flush()
                                        fos.close()
                                    } catch (e: IOException) {
                                        // A failed write is only logged; the path is still added
                                        // to the page list.
                                        e.printStackTrace()
                                    }
                                }
                                // The remaining pages keep their order, and the new file goes
                                // last.
                                imagePaths.addAll(myFilesModel.selectedImages!!)
                                imagePaths.add(path.toString() + "")
                            }
                            // Keeps the old row's id so updateFile overwrites that row. The first
                            // page path goes in as the fourth argument, and the date is the save
                            // time.
                            val currentModel: MyFilesModel = MyFilesModel(
                                myFilesModel.fileName, date, "img",
                                imagePaths.get(0), imagePaths, myFilesModel.originalImages
                            )
                            currentModel.id = myFilesModel.id
                            Executors.newSingleThreadExecutor()
                                .execute(Runnable {
                                    AppDatabase.Companion.getDatabase(
                                        this@EditPhotoActivity
                                    ).fileDao().updateFile(currentModel)
                                    mainHandler.post {
                                        // selectedPos is sent back unchanged, default 0. It
                                        // travels with the new page list and with the old model as
                                        // JSON; that model was changed above, so its JSON shows
                                        // the reordered originals but not the new page path.
                                        val pos: Int = getIntent().getIntExtra("selectedPos", 0)
                                        val intent = Intent(
                                            this@EditPhotoActivity,
                                            PdfViewActivity::class.java
                                        )
                                        intent.putExtra(AppSettings.allImagesKey, imagePaths)
                                        intent.putExtra(
                                            "myFilesModel",
                                            Gson().toJson(myFilesModel)
                                        )
                                        intent.putExtra("selectedPos", pos)
                                        setResult(RESULT_OK, intent)
                                        finish()
                                    }
                                })
                        }
                    }
                })
            })
        } else {
            // With no page to replace, isNewScan chooses between appending to the document named
            // toolbarTitle and creating a new one.
            if (selectedImagePath == null) {
                if (isNewScan) {
                    val mainHandler =
                        Handler()
                    val executor: ExecutorService =
                        Executors.newSingleThreadExecutor()
                    executor.execute(Runnable {
                        val finalCurrentModel: List<MyFilesModel?> = AppDatabase.Companion.getDatabase(
                            this@EditPhotoActivity
                        )
                            .fileDao().allFiles
                        // If no row's fileName equals toolbarTitle, nothing is saved and the
                        // editor stays open; the same holds for the two replace branches.
                        mainHandler.post(Runnable {
                            for (myFilesModel in finalCurrentModel) {
                                if (myFilesModel != null && myFilesModel.fileName == toolbarTitle) {
                                    val timeStamp: String =
                                        (System.currentTimeMillis() / 1000).toString()
                                    val cw =
                                        ContextWrapper(
                                            applicationContext
                                        )
                                    val directory: File =
                                        cw.getDir("imageDir", Context.MODE_PRIVATE)
                                    val path: File =
                                        File(directory, "$timeStamp.jpg")
                                    if (!path.exists()) {
                                        Log.d("path", path.toString())
                                        var fos: FileOutputStream? = null
                                        try {
                                            fos = FileOutputStream(path)
                                            bitmap.setHasAlpha(true)
                                            bitmap.compress(
                                                Bitmap.CompressFormat.PNG,
                                                100,
                                                fos
                                            )
                                            fos.flush()
                                            fos.close()
                                        } catch (e: IOException) {
                                            e.printStackTrace()
                                        }
                                    }
                                    // The source bitmap is stored through bitmapToUri as the new
                                    // page's original, after the existing originals. Both lists
                                    // grow by one and stay index-aligned, so a two-page document
                                    // becomes three.
                                    val allImagesPath: ArrayList<String> =
                                        ArrayList<String>()
                                    allImagesPath.addAll(myFilesModel.originalImages!!)
                                    allImagesPath.add(
                                        bitmapToUri(
                                            this@EditPhotoActivity,
                                            ScannerConstants.mainoriginalImageBitmap
                                        ).toString()
                                    )
                                    val imageNamesArray: ArrayList<String> =
                                        ArrayList<String>()
                                    imageNamesArray.addAll(myFilesModel.selectedImages!!)
                                    imageNamesArray.add(path.toString() + "")
                                    Log.e("FILESSSSSSS", "onClick: " + imageNamesArray.size)
                                    val currentModel: MyFilesModel = MyFilesModel(
                                        myFilesModel.fileName, date, "img",
                                        imageNamesArray.get(0), imageNamesArray, allImagesPath
                                    )
                                    currentModel.id = myFilesModel.id
                                    Executors.newSingleThreadExecutor()
                                        .execute(Runnable {
                                            AppDatabase.Companion.getDatabase(
                                                this@EditPhotoActivity
                                            ).fileDao().updateFile(currentModel)
                                            // Opens the document's page list by name and closes
                                            // the editor.
                                            mainHandler.post {
                                                val intent = Intent(
                                                    this@EditPhotoActivity,
                                                    SinglePdfImagesActivity::class.java
                                                )
                                                intent.putExtra("toolbar_title", myFilesModel.fileName)
                                                startActivity(intent)
                                                finish()
                                            }
                                        })
                                }
                            }
                        })
                    })
                } else {
                    // New document: the file is written right here on the calling thread, and only
                    // the insert moves to an executor. The result has one page, whose original is
                    // mainoriginalImageBitmap.
                    val images_selected = ArrayList<String>()
                    var path: File? = null
                    val timeStamp: String = (System.currentTimeMillis() / 1000).toString()
                    val cw = ContextWrapper(applicationContext)
                    val directory: File = cw.getDir("imageDir", Context.MODE_PRIVATE)
                    path = File(directory, "$timeStamp.jpg")
                    if (!path.exists()) {
                        Log.d("path", path.toString())
                        var fos: FileOutputStream? = null
                        try {
                            fos = FileOutputStream(path)
                            bitmap.setHasAlpha(true)
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                            fos.flush()
                            fos.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                    images_selected.add(path!!.toString() + "")
                    val images_selecteduri = ArrayList<String>()
                    images_selecteduri.add(
                        bitmapToUri(
                            this@EditPhotoActivity,
                            ScannerConstants.mainoriginalImageBitmap
                        ).toString()
                    )
                    // pdfName names the new row and is also passed to SinglePdfImagesActivity as
                    // toolbar_title.
                    val currentModel: MyFilesModel = MyFilesModel(
                        pdfName, date, "img",
                        images_selected.get(0), images_selected, images_selecteduri
                    )
                    val mainHandler =
                        Handler()
                    val executor: ExecutorService =
                        Executors.newSingleThreadExecutor()
                    executor.execute(Runnable {
                        AppDatabase.Companion.getDatabase(
                            this@EditPhotoActivity
                        ).fileDao().insertFile(currentModel)
                        mainHandler.post {
                            val intent = Intent(
                                this@EditPhotoActivity,
                                SinglePdfImagesActivity::class.java
                            )
                            intent.putExtra("toolbar_title", pdfName)
                            startActivity(intent)
                            finish()
                        }
                    })
                }
            } else {
                // Replace branch outside edit-PDF mode: it does the same list changes as the
                // edit-PDF branch, but reopens SinglePdfImagesActivity instead of returning a
                // result.
                val mainHandler =
                    Handler()
                val executor: ExecutorService = Executors.newSingleThreadExecutor()
                executor.execute(Runnable {
                    val finalCurrentModel: List<MyFilesModel?> = AppDatabase.Companion.getDatabase(
                        this@EditPhotoActivity
                    )
                        .fileDao().allFiles
                    mainHandler.post(Runnable {
                        for (myFilesModel in finalCurrentModel) {
                            if (myFilesModel != null && myFilesModel.fileName == toolbarTitle) {
                                val timeStamp: String =
                                    (System.currentTimeMillis() / 1000).toString()
                                val old_filePath = File(selectedImagePath)
                                val imagePaths: ArrayList<String> =
                                    ArrayList<String>()
                                if (myFilesModel.selectedImages!!
                                        .contains(selectedImagePath!!)
                                ) {
                                    run {
                                        var i = 0
                                        for (path: String? in myFilesModel.selectedImages!!) {
                                            if (path == selectedImagePath) {
                                                val imageNameTemp: String =
                                                    myFilesModel.originalImages!![i].toString() + ""
                                                myFilesModel.originalImages!!.removeAt(i)
                                                myFilesModel.originalImages!!.add(imageNameTemp)
                                            }
                                            i = Math.addExact(i, 1)
                                        }
                                    }
                                    myFilesModel.selectedImages!!.remove(selectedImagePath!!)
                                }
                                if (old_filePath.exists()) {
                                    old_filePath.delete()
                                    val cw: ContextWrapper =
                                        ContextWrapper(applicationContext)
                                    val directory: File = cw.getDir("imageDir", Context.MODE_PRIVATE)
                                    val path: File =
                                        File(directory, "$timeStamp.jpg")
                                    if (!path.exists()) {
                                        Log.d("path", path.toString())
                                        var fos: FileOutputStream? = null
                                        try {
                                            fos = FileOutputStream(path)
                                            bitmap.setHasAlpha(true)
                                            bitmap.compress(
                                                Bitmap.CompressFormat.PNG,
                                                100,
                                                fos
                                            )
                                            fos.flush()
                                            fos.close()
                                        } catch (e: IOException) {
                                            e.printStackTrace()
                                        }
                                    }
                                    imagePaths.addAll(myFilesModel.selectedImages!!)
                                    imagePaths.add(path.toString() + "")
                                }
                                val currentModel: MyFilesModel = MyFilesModel(
                                    myFilesModel.fileName, date, "img",
                                    imagePaths.get(0), imagePaths, myFilesModel.originalImages
                                )
                                currentModel.id = myFilesModel.id
                                Executors.newSingleThreadExecutor()
                                    .execute(Runnable {
                                        AppDatabase.Companion.getDatabase(
                                            this@EditPhotoActivity
                                        ).fileDao().updateFile(currentModel)
                                        mainHandler.post {
                                            Log.e("ONSAVE", "onSaveButtonClick: " + myFilesModel.fileName)
                                            val intent = Intent(
                                                this@EditPhotoActivity,
                                                SinglePdfImagesActivity::class.java
                                            )
                                            intent.putExtra("toolbar_title", myFilesModel.fileName)
                                            startActivity(intent)
                                            finish()
                                        }
                                    })
                            }
                        }
                    })
                })
            }
        }
    }

    override fun onNegativeClick(position: Int) {
        Log.e("onNegativeClick", "onNegativeClick: ")
    }

    override fun onNeutralClick(position: Int) {
        Log.e("onNeutralClick", "onNegativeClick: ")
    }

    /**
     * Both signature activities are started with request code 3333. The returned
     * "singatureSticker" string is parsed as a URI and decoded through MediaStore on the main
     * thread before it replaces the sticker image.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 3333) {
            if (data != null) {
                val StickerName = data.getStringExtra("singatureSticker")
                val stickerBitmap: Bitmap? = MediaStore.Images.Media.getBitmap(
                    getContentResolver(),
                    Uri.parse(StickerName)
                )
                stickerView.setImageBitmap(stickerBitmap)
                // The single stickerView created in onCreate is added to the frame once; a later
                // signature replaces its image.
                if (stickerView.parent == null) findViewById<FrameLayout>(ViewIds.frameLayoutSticker).addView(stickerView)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Single click handler for every view wired in onCreate, matched by resource id; views with
     * other ids are ignored.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.getId()) {
                R.id.btnClose -> onBackPressed()
                R.id.btnImageCrop -> {
                    // The save starts only from the ad listener's onFinished, so it depends on
                    // AdHelper calling back after the interstitial flow.
                    AppSettings.selectedMenuPosition = 1
                    AdHelper.getInstance().showAdAtIndex(
                        this,
                        true,
                        0,
                        AppSettings.adsConfig.interstitialPreference,
                        false,
                        object : AdHelper.OnAdFinishedListener {
                            override fun onFinished() {
                                saveImage()
                            }
                        })
                }

                R.id.iv_FlipHorizontal -> {
                    // Flips and rotations transform selectedImageBitmap and replace it, so
                    // repeated taps accumulate. flipBitmap receives 1 from the horizontal button
                    // and 2 from the vertical one.
                    ScannerConstants.selectedImageBitmap = flipBitmap(ScannerConstants.selectedImageBitmap, 1)
                    findViewById<ImageView>(ViewIds.iv_mainImageBitmap).setImageBitmap(
                        ScannerConstants.selectedImageBitmap
                    )
                }

                R.id.iv_FlipVertical -> {
                    ScannerConstants.selectedImageBitmap =
                        flipBitmap(ScannerConstants.selectedImageBitmap, 2)
                    findViewById<ImageView>(ViewIds.iv_mainImageBitmap).setImageBitmap(
                        ScannerConstants.selectedImageBitmap
                    )
                }

                R.id.iv_rotateLeft -> {
                    ScannerConstants.selectedImageBitmap =
                        ImageRotator.rotate(ScannerConstants.selectedImageBitmap, -90)
                    findViewById<ImageView>(ViewIds.iv_mainImageBitmap).setImageBitmap(
                        ScannerConstants.selectedImageBitmap
                    )
                }

                R.id.iv_rotateRight -> {
                    ScannerConstants.selectedImageBitmap =
                        ImageRotator.rotate(ScannerConstants.selectedImageBitmap, 90)
                    findViewById<ImageView>(ViewIds.iv_mainImageBitmap).setImageBitmap(
                        ScannerConstants.selectedImageBitmap
                    )
                }

                // The signature panel is hidden before leaving; the chosen path comes back in
                // onActivityResult under request code 3333.
                R.id.ll_chooseFromExisting -> {
                    findViewById<LinearLayout>(ViewIds.ll_SingatureView).setVisibility(View.GONE)
                    startActivityForResult(
                        Intent(
                            this,
                            ChooseExistingSignatureActivity::class.java
                        ), 3333
                    )
                }

                // The dialog starts at black, with an alpha slider and no presets; the chosen
                // colour arrives in onColorSelected tagged with colorDialogId.
                R.id.ll_colorPicker -> {
                    val builder: ColorPickerDialog.Builder =
                        ColorPickerDialog.newBuilder()
                    builder.setDialogType(0)
                    builder.setAllowPresets(false)
                    builder.setDialogId(colorDialogId)
                    builder.setColor(Color.BLACK)
                    builder.setShowAlphaSlider(true)
                    builder.show(this@EditPhotoActivity)
                }

                R.id.ll_createNew -> {
                    findViewById<LinearLayout>(ViewIds.ll_SingatureView).setVisibility(View.GONE)
                    // Drawing a new signature shares request code 3333 with choosing one, so
                    // onActivityResult handles both the same way.
                    startActivityForResult(Intent(this, SignatureActivity::class.java), 3333)
                }

                else -> {}
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because every later step looks up views; filterProcessor
        // must also exist before FilterAdapter is built below.
        setContentView(R.layout.activity_edit_photo)
        dialogHelper = DialogHelper(this@EditPhotoActivity)
        stickerView = StickerView(this)
        isNewScan = getIntent().getBooleanExtra(AppSettings.selectedFromKey, true)
        toolbarTitle = getIntent().getStringExtra("toolbar_title")
        selectedImagePath = getIntent().getStringExtra("selected_imagePath")
        isEditPdf = getIntent().getBooleanExtra("edit_pdf", false)
        filterProcessor = d.g.a.a.PhotoFilter()
        setupMainMenu()
        BannerAdHelper.loadAd(
            this, findViewById<LinearLayout>(
                R.id.banner_container
            ), 0, AppSettings.adsConfig.bannerPreference
        )
        // The listener removes itself on its first call, so mainViewRelative is measured only
        // once.
        findViewById<RelativeLayout>(ViewIds.mainViewRelative).getViewTreeObserver()
            .addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    findViewById<RelativeLayout>(ViewIds.mainViewRelative).getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this)
                    viewWidth = findViewById<RelativeLayout>(ViewIds.mainViewRelative).getMeasuredWidth()
                    viewHeight = findViewById<RelativeLayout>(ViewIds.mainViewRelative).getMeasuredHeight()
                }
            })
        // The bitmap handed over in selectedImageBitmap becomes originalImageBitmap, the base that
        // filters, tints and adjustments restart from. Without one, only a toast appears, and
        // neither the image nor the filter list is set up.
        val originalImageBitmap: Bitmap? = ScannerConstants.selectedImageBitmap
        if (originalImageBitmap != null) {
            ScannerConstants.originalImageBitmap = originalImageBitmap
            val requestBuilder = Glide.with(this).asBitmap().load(ScannerConstants.selectedImageBitmap)
            requestBuilder.listener(object : RequestListener<Bitmap> {
                override fun onResourceReady(
                    bitmap: Bitmap?,
                    model: Any,
                    target: Target<Bitmap>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    if (bitmap != null) {
                        // Sizes the sticker frame to the image's shape inside the measured view: a
                        // portrait image takes the full view height, and any other takes the full
                        // width. Example: 1000x2000 gives ratio 0.5, so a 1080x1600 view gets an
                        // 800x1600 frame; 2000x1000 gives ratio 2 and a 1080x540 frame.
                        aspectRatio = bitmap.getWidth().toDouble() / bitmap.getHeight()
                        val newWidth: Int
                        val newHeight: Int
                        if (bitmap.getHeight() > bitmap.getWidth()) {
                            newWidth = (viewHeight * aspectRatio).toInt()
                            newHeight = viewHeight
                        } else {
                            newHeight = (viewWidth / aspectRatio).toInt()
                            newWidth = viewWidth
                        }
                        val layoutParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                            newWidth,
                            newHeight
                        )
                        // These margins are raw pixels, not density-independent units.
                        layoutParams.leftMargin = 10
                        layoutParams.rightMargin = 10
                        layoutParams.addRule(14)
                        layoutParams.addRule(15)
                        findViewById<FrameLayout>(ViewIds.frameLayoutSticker).setLayoutParams(
                            layoutParams
                        )
                    }
                    // Returning false lets Glide still deliver the bitmap to the ImageView; the
                    // listener only reads it.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    target: Target<Bitmap>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false leaves failure handling to Glide's normal path for the
                    // target.
                    return false
                }
            })
            requestBuilder.into(findViewById<ImageView>(ViewIds.iv_mainImageBitmap))
            // The filter list builds its previews from the bitmap present at open time.
            // AppSettings.selectedFilterPosition must be non-null or the !! throws.
            adapter = FilterAdapter(
                this, ScannerConstants.selectedImageBitmap, filterProcessor,
                AppSettings.selectedFilterPosition!!
            ) { position: Int -> applyFilter(position) }
            findViewById<RecyclerView>(ViewIds.rv_filters).setLayoutManager(
                LinearLayoutManager(
                    this,
                    0,
                    false
                )
            )
            findViewById<RecyclerView>(ViewIds.rv_filters).setHasFixedSize(true)
            findViewById<RecyclerView>(ViewIds.rv_filters).setNestedScrollingEnabled(false)
            findViewById<RecyclerView>(ViewIds.rv_filters).setAdapter(adapter)
        } else {
            Toast.makeText(this, "Not OK", Toast.LENGTH_LONG).show()
        }
        findViewById<ImageView>(ViewIds.btnClose).setOnClickListener(this@EditPhotoActivity)
        findViewById<ImageView>(ViewIds.btnImageCrop).setOnClickListener(this@EditPhotoActivity)
        findViewById<ImageView>(ViewIds.iv_rotateLeft).setOnClickListener(this@EditPhotoActivity)
        findViewById<ImageView>(ViewIds.iv_rotateRight).setOnClickListener(this@EditPhotoActivity)
        findViewById<ImageView>(ViewIds.iv_FlipHorizontal).setOnClickListener(this@EditPhotoActivity)
        findViewById<ImageView>(ViewIds.iv_FlipVertical).setOnClickListener(this@EditPhotoActivity)
        findViewById<LinearLayout>(ViewIds.ll_chooseFromExisting).setOnClickListener(
            this@EditPhotoActivity
        )
        findViewById<LinearLayout>(ViewIds.ll_colorPicker).setOnClickListener(this@EditPhotoActivity)
        findViewById<LinearLayout>(ViewIds.ll_createNew).setOnClickListener(this@EditPhotoActivity)
        findViewById<FrameLayout>(ViewIds.frameLayoutSticker).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                // Toggles the sticker's controls only once a signature is present; taps on an
                // empty frame do nothing.
                if (!stickerView.equals(null) && stickerView.getChildCount() != 0) {
                    if (controlsVisible) {
                        stickerView.setControlsVisibility(false)
                        controlsVisible = false
                    } else {
                        stickerView.setControlsVisibility(true)
                        controlsVisible = true
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Asks AdHelper for the same interstitial slot on every resume, including the return from
        // the signature screens; the listener ignores completion.
        AdHelper.getInstance().showAdAtIndex(
            this@EditPhotoActivity,
            true,
            0,
            AppSettings.adsConfig.interstitialPreference,
            true,
            AdHelper.OnAdFinishedListener { }
        )
    }

    override fun onDialogDismissed(dialogId: Int) {
        Log.d("HAHDHDHAH", "onDialogDismissed() called with: dialogId = [$dialogId]")
    }
}


/**
 * Ad listener that does nothing when the ad finishes.
 */
object NoOpAdListener : AdHelper.OnAdFinishedListener {
    override fun onFinished() {}
}

/** [TypeToken] for [AdjustItems]. */
internal class StickerListTypeToken : TypeToken<AdjustItems>()

/** [TypeToken] for [ColorList]. */
internal class ElementListTypeToken : TypeToken<ColorList>()

/** [TypeToken] for [MenuList]. */
internal class BoundsTypeToken : TypeToken<MenuList>()
