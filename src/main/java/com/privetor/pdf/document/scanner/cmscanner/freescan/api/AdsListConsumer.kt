package com.privetor.pdf.document.scanner.cmscanner.freescan.api

import androidx.lifecycle.u
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.Resource
import com.google.gson.Gson
import com.google.gson.j_2
import com.google.gson.reflect.TypeToken
import io.reactivex.functions.Consumer
import java.lang.reflect.Type

internal class AdsListConsumer<T>
    (private val liveData: u<Resource<AdsConfig>>) :
    Consumer<j_2?> {
    @Throws(Exception::class)
    override fun accept(t: j_2?) {
        // The payload is serialized to text and parsed again with a plain Gson, so @Expose is not
        // enforced on AdsConfig.
        val ads = t.toString()

        val adsListType: Type = AdsListTypeToken().type

        val adsList: AdsConfig = Gson().fromJson(ads, adsListType)

        liveData.l(Resource.success(adsList))
    }

    private class AdsListTypeToken : TypeToken<AdsConfig?>()
}
