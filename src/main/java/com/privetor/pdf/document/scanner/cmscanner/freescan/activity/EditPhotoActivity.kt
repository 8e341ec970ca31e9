package com.privetor.pdf.document.scanner.cmscanner.freescan.activity

import com.privetor.pdf.document.scanner.cmscanner.freescan.model.AdjustItems
import com.privetor.pdf.document.scanner.cmscanner.freescan.model.ColorList
import com.privetor.pdf.document.scanner.cmscanner.freescan.model.MenuList
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adhelper.AdHelper
import com.google.gson.reflect.TypeToken

/**
 * Ad listener that does nothing when the ad finishes.
 */
object NoOpAdListener : AdHelper.OnAdFinishedListener {
    /**
     * The body is empty, so passing this listener means nothing happens after the ad finishes.
     */
    override fun onFinished() {}
}

/** [TypeToken] for [AdjustItems]. */
internal class StickerListTypeToken : TypeToken<AdjustItems>()

/** [TypeToken] for [ColorList]. */
internal class ElementListTypeToken : TypeToken<ColorList>()

/** [TypeToken] for [MenuList]. */
internal class BoundsTypeToken : TypeToken<MenuList>()
