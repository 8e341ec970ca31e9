/*
 * Frame holding one draggable image. The first setImageBitmap creates and centres the ImageView
 * and later calls only swap its bitmap; the frame and tint calls do nothing before that.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.sticker

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView

/** Holds one image (the signature) that the user drags over the page; its frame shows while the controls are on. */
class StickerView(context: Context) : FrameLayout(context) {
    private var image: ImageView? = null
    private var lastX = 0f
    private var lastY = 0f

    @SuppressLint("ClickableViewAccessibility")
    fun setImageBitmap(bitmap: Bitmap?) {
        val view = image ?: ImageView(context).also {
            it.adjustViewBounds = true
            // Capped at half the screen width and a quarter of its height; adjustViewBounds keeps
            // the aspect ratio.
            it.maxWidth = resources.displayMetrics.widthPixels / 2
            it.maxHeight = resources.displayMetrics.heightPixels / 4
            it.setOnTouchListener { v, e ->
                if (e.actionMasked == MotionEvent.ACTION_MOVE) {
                    v.translationX += e.rawX - lastX
                    v.translationY += e.rawY - lastY
                }
                // Saved on every event, down included, so the first move adds only the distance
                // since touch-down; raw screen coordinates are used because view-relative ones
                // shift as the image moves.
                lastX = e.rawX
                lastY = e.rawY
                true
            }
            addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            image = it
        }
        view.setImageBitmap(bitmap)
    }

    fun setControlsVisibility(visible: Boolean) {
        image?.background = if (visible) GradientDrawable().apply {
            setStroke((2 * resources.displayMetrics.density).toInt(), Color.GRAY)
        } else null
    }

    fun setColorFilter(color: Int) {
        // SRC_IN recolors every opaque pixel and keeps its alpha, so strokes change color and
        // transparent parts stay clear.
        image?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}
