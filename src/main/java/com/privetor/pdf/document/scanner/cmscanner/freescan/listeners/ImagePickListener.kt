/*
 * Callbacks PdfCreateTask makes on the main thread, before and after writing; path is null on
 * failure.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.listeners

/** Told by PdfCreateTask when making a PDF starts and when it ends (path of the file on success). */
interface ImagePickListener {
    fun onPdfCreationStarted()
    fun onPdfCreationFinished(success: Boolean, path: String?)
}
