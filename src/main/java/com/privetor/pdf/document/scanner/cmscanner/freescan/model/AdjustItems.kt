package com.privetor.pdf.document.scanner.cmscanner.freescan.model

/** The adjustment labels of assets/adjustment.json. */
data class AdjustItems(var adjustList: ArrayList<String>? = null)
