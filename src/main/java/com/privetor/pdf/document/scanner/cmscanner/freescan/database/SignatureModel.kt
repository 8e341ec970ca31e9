/*
 * Mutable signature path record; equality compares only the path, not timestamp or id.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.database

data class SignatureModel(
    var signaturePath: String = ""
) {
    var timestamp: Long = 0
    var id: Long = 0
}
