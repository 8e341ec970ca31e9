/*
 * Rotates a bitmap through a matrix, with filtering; the result has the turned bounds, so 90
 * degrees makes 400 by 300 into 300 by 400.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.scanner

import android.graphics.Bitmap
import android.graphics.Matrix

/** Turns a bitmap by the given degrees; positive turns right (clockwise). */
object ImageRotator {
    @JvmStatic
    fun rotate(bitmap: Bitmap, degrees: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
