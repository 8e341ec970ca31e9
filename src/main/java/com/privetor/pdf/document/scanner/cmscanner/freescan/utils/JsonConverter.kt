/*
 * Converts string lists to JSON text and back with Gson; the TypeToken keeps the ArrayList<String>
 * element type at runtime for parsing.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** Stores page lists as JSON text in the database; null stays null. */
class JsonConverter {
    private val gson = Gson()

    fun toJson(list: ArrayList<String>?): String? = list?.let { gson.toJson(it) }

    fun fromJson2(text: String?): ArrayList<String>? =
        text?.let { gson.fromJson(it, object : TypeToken<ArrayList<String>>() {}.type) }
}
