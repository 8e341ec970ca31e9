/*
 * Process-wide holder for the latest Facebook banner view, null until set.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adhelper

import com.facebook.ads.AdView

object AdViewHolder {
    var adView: AdView? =
        null
}
