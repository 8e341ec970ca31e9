/*
 * Mutable record of one saved scan; timestamp and id sit outside the constructor, so equals,
 * hashCode and copy ignore them.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.database

data class MyFilesModel(
    var fileName: String = "",
    var createdDate: String = "",
    var fileType: String = "",
    var mainImage: String = "",
    var selectedImages: ArrayList<String>? = null,
    var originalImages: ArrayList<String>? = null
) {
    var timestamp: Long = 0
    var id: Long = 0
}
