/*
 * Plain holder of one file's name and path, both null until set.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.model

/** One entry of the app's files folder as My Files lists it. */
class FileInfo {
    var fileName: String? = null
    var filePath: String? = null
}
