package com.privetor.pdf.document.scanner.cmscanner.freescan.model

/** The "#RRGGBB" swatches of assets/colors.json. */
data class ColorList(var colorList: ArrayList<String>? = null)
