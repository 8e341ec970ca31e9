/*
 * Receives the failure of the ads request, logs its message and posts an error Resource into the
 * shared LiveData.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.api

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.Resource
import io.reactivex.functions.Consumer

internal class AdsErrorConsumer<T>
    (private val liveData: MutableLiveData<Resource<AdsConfig>>) :
    Consumer<Throwable?> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable?) {
        Log.e("EEEERRRROOOORRR", "getMatchesData: " + throwable!!.message)
        // postValue may be called from any thread; a null message becomes the text "null".
        liveData.postValue(Resource.error(throwable.message.toString()))
    }
}
