package com.privetor.pdf.document.scanner.cmscanner.freescan.api

import com.google.gson.JsonElement
import io.reactivex.Observable
import retrofit2.http.GET

interface ApiClientInterface {
    /**
     * Resolved against the base URL that ApiClientFactory takes from
     * AppSettings.getAdsConfigBaseUrl().
     */
    @GET("ads_helper_cm_scanner_new.json")
    fun getAdsData(): Observable<JsonElement>
}
