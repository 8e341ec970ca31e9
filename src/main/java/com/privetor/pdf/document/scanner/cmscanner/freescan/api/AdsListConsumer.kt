/*
 * Turns a successful ads response into an AdsConfig by writing the JsonElement back out as text
 * and parsing that with Gson, then posts it as a success Resource.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.api

import androidx.lifecycle.MutableLiveData
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.Resource
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import io.reactivex.functions.Consumer
import java.lang.reflect.Type

internal class AdsListConsumer<T>
    (private val liveData: MutableLiveData<Resource<AdsConfig>>) :
    Consumer<JsonElement?> {
    @Throws(Exception::class)
    override fun accept(t: JsonElement?) {
        val ads = t.toString()

        // The TypeToken subclass captures AdsConfig as the target type for Gson.
        val adsListType: Type = AdsListTypeToken().type

        val adsList: AdsConfig = Gson().fromJson(ads, adsListType)

        liveData.postValue(Resource.success(adsList))
    }

    private class AdsListTypeToken : TypeToken<AdsConfig?>()
}
