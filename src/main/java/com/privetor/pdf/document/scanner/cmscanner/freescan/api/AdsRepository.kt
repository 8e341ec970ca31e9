/*
 * Each loadAds call starts one ads-config request and returns at once with an empty LiveData,
 * which the success or error consumer fills later.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.api

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.Resource

class AdsRepository
    (private val context: Context) {
    fun loadAds(): MutableLiveData<Resource<AdsConfig>> {
        val liveData: MutableLiveData<Resource<AdsConfig>> =
            MutableLiveData<Resource<AdsConfig>>()
        // The network work runs on the io scheduler, while both consumers run on the Android main
        // thread.
        io.reactivex.disposables.CompositeDisposable().add(
            ApiClientFactory.createApiClient(context).getAdsData()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(AdsListConsumer<Any?>(liveData), AdsErrorConsumer<Any?>(liveData))
        )

        return liveData
    }
}
