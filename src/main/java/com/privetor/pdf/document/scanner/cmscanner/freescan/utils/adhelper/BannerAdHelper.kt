/*
 * Adds a banner ad to a LinearLayout, choosing the network from a list of type codes and moving
 * along that list when loading fails. loadAd stores the position and the list in the companion's
 * shared fields, then builds an AdMob banner for code 0 or a Facebook banner for code 1; other
 * codes add nothing. Each banner gets a listener holding the same position, context and layout,
 * and on a load error it calls loadAd again with the next position and the stored list. Because
 * the list lives in the companion, each call overwrites it for every later fallback.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adhelper

import android.content.Context
import android.util.Log
import android.widget.LinearLayout
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdView

class BannerAdHelper {

    companion object BannerAdBuilder {

        /**
         * position indexes the given adTypes: with {2, 1, 0}, position 0 adds nothing, 1 picks
         * Facebook and 2 picks AdMob.
         */
        fun loadAd(
            context: Context,
            linearLayout: LinearLayout,
            position: Int,
            adTypes: IntArray
        ) {
            // Nothing is added to the layout unless the config's isShowAds is on.
            if (AppSettings.getAdsConfig().isShowAds) {
                setAdIndex(position)
                setAdTypes(adTypes)
                when (adTypes[position]) {
                    // AdMob banner
                    0 -> {
                        val adView = com.google.android.gms.ads.AdView(context)
                        adView.adSize = com.google.android.gms.ads.AdSize.BANNER
                        adView.adUnitId = AppSettings.getAdsConfig().googleAdsIds.bannerId

                        val adRequest: com.google.android.gms.ads.AdRequest =
                            com.google.android.gms.ads.AdRequest.Builder()
                                .build()
                        // The AdMob view is added without clearing the layout, unlike the Facebook
                        // branch, which removes all views first.
                        linearLayout.addView(adView)
                        adView.loadAd(adRequest)
                        adView.adListener =
                            GoogleAdListener(position, context, linearLayout)
                    }

                    // Facebook Audience Network banner
                    1 -> {
                        // The new view replaces any earlier one in AdViewHolder, and the layout is
                        // cleared so only this banner remains in it.
                        AdViewHolder.adView = AdView(
                            context,
                            context.getString(R.string.facebook_banner_ad_id),
                            com.facebook.ads.AdSize.BANNER_HEIGHT_50
                        )
                        linearLayout.removeAllViews()
                        linearLayout.addView(AdViewHolder.adView)
                        val facebookAdListener = FacebookAdListener(
                            position,
                            context, linearLayout
                        )
                        // Request an ad
                        AdViewHolder.adView?.let {
                            it.loadAd(
                                AdViewHolder.adView!!
                                    .buildLoadAdConfig().withAdListener(facebookAdListener).build()
                            )
                        }
                    }
                }
            }
        }

        fun getAdTypes(): IntArray {
            return adTypes
        }

        fun setAdTypes(adTypes: IntArray) {
            BannerAdBuilder.adTypes = adTypes
        }

        fun setAdIndex(adIndex: Int) {
            BannerAdBuilder.adIndex = adIndex
        }



        class FacebookAdListener(
            var index: Int,
            var context: Context,
            var linearLayout: LinearLayout
        ) : AdListener {


            override fun onError(ad: Ad?, adError: AdError) {
                Log.e("FacebookFail", "onAdFailedToLoad: " + adError.errorMessage)
                // fall back to the next ad network in the list
                if (AppSettings.getAdsConfig().bannerPreference.size - 1 > index) {
                    loadAd(context, linearLayout, index + 1, getAdTypes())
                }
            }

            override fun onAdLoaded(ad: Ad?) {

            }

            override fun onAdClicked(ad: Ad?) {

            }

            override fun onLoggingImpression(ad: Ad?) {

            }
        }

        class GoogleAdListener(
            private var index: Int,
            private var context: Context,
            private var linearLayout: LinearLayout
        ) : com.google.android.gms.ads.AdListener() {

            override fun onAdClicked() {
            }

            override fun onAdFailedToLoad(adError: com.google.android.gms.ads.LoadAdError) {
                Log.e("GoogleFail", "onAdFailedToLoad: " + adError.message)
                // fall back to the next ad network in the list
                if (AppSettings.getAdsConfig().bannerPreference.size - 1 > index) {
                    loadAd(context, linearLayout, index + 1, getAdTypes())
                }
            }

            override fun onAdLoaded() {

            }

            override fun onAdClosed() {

            }

            override fun onAdOpened() {

            }
        }

        /**
         * Read through getAdTypes; each loadAd call replaces it, so the initial {2, 1, 0} applies
         * only before the first call.
         */
        private var adTypes = intArrayOf(2, 1, 0)

        /**
         * Set to the position of each loadAd call.
         */
        private var adIndex = 0
    }
}
