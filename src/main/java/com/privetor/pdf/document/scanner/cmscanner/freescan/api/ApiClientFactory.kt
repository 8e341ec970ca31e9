/*
 * Builds a new Retrofit client for the ads config service on every call. It uses an OkHttp client
 * with 30-second connect and read timeouts and a logging interceptor, a Gson converter for
 * response bodies, and an RxJava 2 adapter so that endpoints return Observables.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.api

import android.content.Context
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class ApiClientFactory {
    companion object {
        fun createApiClient(context: Context): ApiClientInterface {
            val logging: HttpLoggingInterceptor = HttpLoggingInterceptor()

            val httpClient = OkHttpClient.Builder()
            httpClient.connectTimeout(30, TimeUnit.SECONDS)
            httpClient.readTimeout(30, TimeUnit.SECONDS)
            httpClient.addInterceptor(logging)

            // Retrofit rejects a base URL that does not end in "/", and relative paths such as the
            // one for getAdsData are resolved against it.
            val retrofit = Retrofit.Builder()
                .baseUrl(AppSettings.getAdsConfigBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient.build())
                .build()

            return retrofit.create(ApiClientInterface::class.java)
        }
    }
}
