/*
 * Drives the splash screen against a local HTTP server to check how the ads configuration fetch
 * decides between opening home and staying on the splash. Each test points the adsConfigUrl system
 * property at a loopback server, builds the splash activity with Robolectric, then pumps the main
 * looper until an outcome shows. setUp clears AppSettings.adsConfig so a value left by another
 * test cannot satisfy an assertion, and tearDown stops both servers and clears the property. The
 * three cases are a served config file, an HTTP 500 reply, and no active network.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.privetor.pdf.document.scanner.cmscanner.freescan.TestSupport.waitFor
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.HomePdfPageActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.SplashActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.stubs.AdsConfigServer
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings
import com.sun.net.httpserver.HttpServer
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.nio.file.Paths

@RunWith(AndroidJUnit4::class)
class StartupTest {
    /**
     * Only the served-config test creates this server, so it stays null in the others and the safe
     * call in tearDown skips it.
     */
    private var server: HttpServer? = null
    /**
     * MockWebServer replays queued responses and records every request, so the failure tests can
     * check both what was asked for and how often.
     */
    private val web = MockWebServer()

    @Before
    fun setUp() {
        AppSettings.adsConfig = null
    }

    @After
    fun tearDown() {
        server?.stop(0)
        web.shutdown()
        // Clearing the property stops one test's port from reaching the next test's splash.
        System.clearProperty("adsConfigUrl")
    }

    /** The splash's base URL comes from the native library, which reads this property. */
    private fun configAt(url: String) = System.setProperty("adsConfigUrl", url)

    private fun startWebServer() {
        // Port 0 lets the system choose a free loopback port, which is only known after start, so
        // configAt must come after this call.
        web.start(InetAddress.getLoopbackAddress(), 0)
        configAt(web.url("/").toString())
    }

    @Test
    fun servedConfigIsStoredAndHomeOpens() {
        // The URL is built from the port the server actually bound, not from the 0 it was asked
        // for.
        server = AdsConfigServer.start(0, Paths.get(AdsConfigServer.DEFAULT_FILE))
        configAt("http://127.0.0.1:${server!!.address.port}/")

        // The launcher activity that the manifest names, started as Android would start it.
        val app = ApplicationProvider.getApplicationContext<Context>()
        // Resolving the launcher through the package manager checks the manifest entry instead of
        // naming SplashActivity directly; the !! fails the test if no launcher is declared.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val type = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val splash = Robolectric.buildActivity(type, launch).setup().get()
        assertTrue(splash is SplashActivity)
        // The splash finishing marks that the config was stored and the next screen started;
        // waitFor fails the test after 10 seconds.
        waitFor { splash.isFinishing }

        val config = AppSettings.adsConfig
        assertTrue(config.shouldShowEvenOddAd)
        assertArrayEquals(intArrayOf(0, 1), config.interstitialPreference)
        assertEquals(HomePdfPageActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun serverErrorKeepsTheSplashAndStoresNothing() {
        // Queued before start, so the very first request gets the 500.
        web.enqueue(MockResponse().setResponseCode(500))
        startWebServer()

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash logs under this tag when the fetch fails, so waiting on the log avoids a
        // fixed sleep.
        waitFor { ShadowLog.getLogsForTag("EEEERRRROOOORRR").isNotEmpty() }

        // takeRequest returns the first recorded request, which shows the path the splash appends
        // to the base URL.
        assertEquals("/ads_helper_cm_scanner_new.json", web.takeRequest().path)
        assertNull(AppSettings.adsConfig)
        assertFalse(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun noNetworkShowsTheToastAndRequestsNothing() {
        startWebServer()
        val context = ApplicationProvider.getApplicationContext<Context>()
        // A null active network is how the splash is made to see no connectivity.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Nothing marks the end of the no-network path, so a short real sleep lets any background
        // work post back before the looper is drained once.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Please check your internet connection ...", ShadowToast.getTextOfLatestToast())
        // A count of zero shows the connectivity check runs before any fetch.
        assertEquals(0, web.requestCount)
        assertNull(AppSettings.adsConfig)
        assertFalse(splash.isFinishing)
    }
}
