/*
 * Dialog fragment that builds an AlertDialog with two buttons; the positive one opens the app's
 * store page by its package name.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.utils

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.privetor.pdf.document.scanner.cmscanner.freescan.R

/** Asks the user to rate the app: "Rate now" opens its store listing, "Later" just closes. */
class RateUsDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        return AlertDialog.Builder(context)
            .setTitle(R.string.rate_us_title)
            .setMessage(R.string.rate_us_message)
            .setPositiveButton(R.string.rate_us_now) { _, _ ->
                val id = context.packageName
                // The market scheme opens the store app; if no app handles it,
                // ActivityNotFoundException falls back to the same page in a browser over https.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
                } catch (e: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
                }
            }
            .setNegativeButton(R.string.rate_us_later, null)
            .create()
    }
}
