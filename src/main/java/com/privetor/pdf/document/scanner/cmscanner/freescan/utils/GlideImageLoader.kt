/*
 * Loads each picker thumbnail with Glide, which centre-crops the image to fill the view and ties
 * the request to the context's lifecycle.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.utils

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import lv.chi.photopicker.loader.ImageLoader

/** The photo picker's thumbnail loader, through Glide. */
class GlideImageLoader : ImageLoader {
    override fun loadImage(context: Context, view: ImageView, uri: Uri) {
        Glide.with(context).load(uri).centerCrop().into(view)
    }
}
