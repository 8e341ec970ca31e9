package com.privetor.pdf.document.scanner.cmscanner.freescan.api

import android.content.Context
import androidx.lifecycle.u
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.Resource

class AdsRepository
    (private val context: Context) {
    // The holder is empty when returned. It later gets exactly one success or error Resource from
    // the consumers.
    fun loadAds(): u<Resource<AdsConfig>> {
        val liveData: u<Resource<AdsConfig>> =
            u<Resource<AdsConfig>>()
        e.a.y.a().b(
            ApiClientFactory.createApiClient(context).getAdsData()
                .observeOn(e.a.x.b.a.a())
                .subscribeOn(e.a.e0.a.b())
                .subscribe(AdsListConsumer<Any?>(liveData), AdsErrorConsumer<Any?>(liveData))
        )

        return liveData
    }
}
