/*
 * Robolectric tests that drive the app's ad helpers through their fallback chains. They count log
 * entries per tag and finish callbacks to check which attempts ran and that each flow ends exactly
 * once. Interstitial tests call AdHelper.showAdAtIndex with an index into a network-order array,
 * and banner and native tests go through BannerAdHelper and NativeAdManager. Each test writes an
 * AdsConfig parsed from JSON into the shared AppSettings, then idles the main looper so queued
 * load results run. AppSettings and the AdHelper singleton outlive a single test, so setUp resets
 * the even/odd flag first.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan

import android.os.Looper
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.Gson
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.NetworkActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.api.AdsConfig
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adhelper.AdHelper
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adhelper.BannerAdHelper
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adhelper.NativeAdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The ad SDK stand-ins answer every load with "no fill" on the main looper; these follow the app's chains. */
@RunWith(AndroidJUnit4::class)
class AdFlowTest {
    private lateinit var activity: NetworkActivity
    /**
     * Counted rather than flagged, so a flow that finishes twice fails the exact-count assertions.
     */
    private var finished = 0
    private val onFinished = AdHelper.OnAdFinishedListener { finished++ }
    private val ads get() = AdHelper.getInstance()

    @Before
    fun setUp() {
        // setup() takes the activity through create, start and resume, so it can host the progress
        // dialog.
        activity = Robolectric.buildActivity(NetworkActivity::class.java).setup().get()
        AppSettings.setFacebookAdNext(false)
    }

    private fun config(json: String) {
        AppSettings.adsConfig = Gson().fromJson(json, AdsConfig::class.java)
    }

    /**
     * Runs every queued main-looper task; failed loads are reported here, not during
     * showAdAtIndex.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).size

    @Test
    fun finishesAtOnceWhenAdsAreOffOrTheNetworkIsUnknown() {
        config("""{"showAds": false}""")
        // With showAds false, the callback runs synchronously before showAdAtIndex returns.
        ads.showAdAtIndex(activity, true, 0, intArrayOf(0, 1), false, onFinished)
        assertEquals(1, finished)

        config("""{"showAds": true}""")
        // Index 0 of [2, 1, 0] selects 2, which ends at once with no log while show_even_odd_ad is
        // unset.
        ads.showAdAtIndex(activity, true, 0, intArrayOf(2, 1, 0), false, onFinished)
        assertEquals(2, finished)
        assertEquals(0, logs("4444444444444") + logs("6666666666666"))
    }

    @Test
    fun adMobFailureFallsBackToFacebookAndFinishesOnce() {
        config("""{"showAds": true, "show_even_odd_ad": false}""")
        ads.showAdAtIndex(activity, true, 0, intArrayOf(0, 1), false, onFinished)
        // Nothing has finished before the looper idles, and the progress dialog stays up while the
        // load is outstanding.
        assertEquals(0, finished)
        assertTrue(ads.progressDialog.isShowing)

        idle()
        assertEquals(1, logs("4444444444444"))
        assertEquals(1, logs("6666666666666"))
        assertEquals(1, finished)
        assertFalse(ads.progressDialog.isShowing)
    }

    @Test
    fun evenOddAdsAlternateTheNetworks() {
        config("""{"showAds": true, "show_even_odd_ad": true}""")
        // With even/odd on, the same entry 2 that finished silently above now makes one attempt
        // per call.
        ads.showAdAtIndex(activity, false, 0, intArrayOf(2), false, onFinished)
        idle()
        assertEquals(1, logs("4444444444444"))
        assertEquals(0, logs("6666666666666"))
        // The flag flips after each even/odd call, so the second call below logs under the other
        // tag and flips it back.
        assertTrue(AppSettings.isFacebookAdNext())
        assertEquals(1, finished)

        ads.showAdAtIndex(activity, false, 0, intArrayOf(2), false, onFinished)
        idle()
        assertEquals(1, logs("4444444444444"))
        assertEquals(1, logs("6666666666666"))
        assertFalse(AppSettings.isFacebookAdNext())
        assertEquals(2, finished)
    }

    @Test
    fun finishingActivityGetsNoCallback() {
        config("""{"showAds": true}""")
        ads.showAdAtIndex(activity, false, 0, intArrayOf(0, 1), false, onFinished)
        // Finishing before the results run still lets the attempt log, but the finish callback is
        // suppressed.
        activity.finish()
        idle()
        assertEquals(1, logs("6666666666666"))
        assertEquals(0, finished)
    }

    @Test
    fun bannerFallsBackToTheNextNetworkAndStopsAtTheEnd() {
        // Banner and native paths read isShowAds, not the showAds key the interstitial tests set.
        config("""{"isShowAds": true, "banner_preference": [0, 1]}""")
        val container = LinearLayout(activity)
        BannerAdHelper.loadAd(activity, container, 0, intArrayOf(0, 1))
        // Before idling, the container holds the Google AdView. After the failure it is swapped
        // for the Facebook one, and the child count of 1 shows the old view was removed and no
        // third attempt followed.
        assertTrue(container.getChildAt(0) is com.google.android.gms.ads.AdView)

        idle()
        assertEquals(1, logs("GoogleFail"))
        assertEquals(1, logs("FacebookFail"))
        assertEquals(1, container.childCount)
        assertTrue(container.getChildAt(0) is com.facebook.ads.AdView)
    }

    @Test
    fun nativeAdTouchesTheFrameOnlyWithIsShowAds() {
        val frame = FrameLayout(activity).apply { addView(TextView(activity)) }
        config("""{"isShowAds": false}""")
        // With isShowAds false the frame keeps its placeholder TextView; with it true the frame is
        // cleared even though the load fails.
        NativeAdManager.getInstance().loadAdWithFallback(activity, frame, 0, intArrayOf(1, 0))
        idle()
        assertEquals(1, frame.childCount)

        config("""{"isShowAds": true}""")
        NativeAdManager.getInstance().loadAdWithFallback(activity, frame, 0, intArrayOf(1, 0))
        idle()
        assertEquals(0, frame.childCount)
    }
}
