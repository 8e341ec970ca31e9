package com.privetor.pdf.document.scanner.cmscanner.freescan.api

import com.google.gson.j_2
import e.a.l_2
import retrofit2.http.GET

interface ApiClientInterface {
    /**
     * Resolved against the base URL that ApiClientFactory takes from AppSettings.getCurrentPath().
     */
    @GET("ads_helper_cm_scanner_new.json")
    fun getAdsData(): l_2<j_2>
}
