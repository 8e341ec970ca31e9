package com.privetor.pdf.document.scanner.cmscanner.freescan.model

/** The menu labels of assets/menus.json and pdf_menus.json. */
data class MenuList(var menuList: ArrayList<String>? = null)
