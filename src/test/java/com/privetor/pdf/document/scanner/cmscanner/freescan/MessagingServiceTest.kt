/*
 * Robolectric tests for MyFirebaseMessagingService. Each message is built as a RemoteMessage
 * bundle, passed straight to onMessageReceived, and the result is read from the shadow
 * NotificationManager. Every message posts under notification id 101 on channel CHANNEL_ID, so a
 * later message replaces an earlier one. The token test runs Firebase start-up through a proxy
 * that refuses connections and checks how onNewToken logs the failed lookup.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.provider.FirebaseInitProvider
import com.privetor.pdf.document.scanner.cmscanner.freescan.TestSupport.waitFor
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.HomePdfPageActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.MyFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(AndroidJUnit4::class)
class MessagingServiceTest {
    private val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
    private val notifications
        get() = shadowOf(ApplicationProvider.getApplicationContext<Context>().getSystemService(NotificationManager::class.java))

    /** What Android hands the service for an FCM notification message. */
    private fun message(title: String?, body: String) = RemoteMessage(Bundle().apply {
        putString("gcm.n.e", "1")
        // The title key is left out entirely when null, so the service sees a message with no
        // title.
        if (title != null) putString("gcm.n.title", title)
        putString("gcm.n.body", body)
    })

    private fun Notification.text(key: String) = extras.getCharSequence(key).toString()

    @Test
    fun messagePostsANotificationThatOpensHome() {
        service.onMessageReceived(message("Scan ready", "Your PDF is saved"))

        val posted = notifications.getNotification(101)
        assertEquals("CHANNEL_ID", posted.channelId)
        assertEquals("Scan ready", posted.text(Notification.EXTRA_TITLE))
        assertEquals("Your PDF is saved", posted.text(Notification.EXTRA_TEXT))
        // Tapping the notification opens HomePdfPageActivity.
        assertEquals(HomePdfPageActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun untitledOrDataOnlyMessageSaysNoTitleAndReplacesThePreviousOne() {
        service.onMessageReceived(message("First", "one"))
        service.onMessageReceived(message(null, "two"))

        // Two messages leave one notification, because both use id 101.
        assertEquals(1, notifications.size())
        // A missing title becomes No Title.
        assertEquals("No Title", notifications.getNotification(101).text(Notification.EXTRA_TITLE))
        assertEquals("two", notifications.getNotification(101).text(Notification.EXTRA_TEXT))

        // A message without notification keys still posts under 101, also titled No Title.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("scan", "ready") }))
        assertEquals("No Title", notifications.getNotification(101).text(Notification.EXTRA_TITLE))
    }

    @Test
    fun newTokenLogsTheFailureItGetsOffline() {
        // Firebase's https calls go to a closed loopback port, so the instance id task fails offline;
        // Android installs the manifest's FirebaseInitProvider, here the test does.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", closedPort.toString())
        try {
            Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
            service.onNewToken("token")
            // The failure arrives asynchronously under the ContentValues tag.
            waitFor(20) { ShadowLog.getLogsForTag("ContentValues").any { it.msg == "getInstanceId failed" } }
            val failure = ShadowLog.getLogsForTag("ContentValues").first { it.msg == "getInstanceId failed" }
            // The failure is logged with its exception attached.
            assertNotNull(failure.throwable)
        } finally {
            // Clearing the proxy in finally keeps later tests in the same JVM off the refusing
            // port.
            System.clearProperty("https.proxyHost")
            System.clearProperty("https.proxyPort")
        }
    }
}
