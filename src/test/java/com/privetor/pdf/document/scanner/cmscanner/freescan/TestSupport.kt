/*
 * Gathers the helpers the test classes share: running Room calls on a throwaway worker thread,
 * dropping the database singleton, pumping Robolectric's main looper until a condition holds, and
 * building content-Uri shares and PNG fixtures. waitFor is the centre: started builds on it, and
 * the activity tests call it wherever app work finishes on a background thread and posts back to
 * the main looper. reset and fileProvider reach private static fields by reflection, so they
 * depend on the names INSTANCE and sCache existing.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.core.content.FileProvider
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.AppDatabase
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File
import java.time.Duration
import java.util.concurrent.Executors

/** Shared test setup: database calls off the main thread, a fresh database, waiting on the main looper, image files. */
object TestSupport {
    /** Room refuses the main thread, so tests run database calls on a worker, as the app does. */
    fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    /**
     * Drops the process-wide instance so each test starts on a fresh database. It is opened first:
     * Room's close() waits on a worker that is still opening it, and that worker on close().
     */
    fun reset() {
        // getDeclaredField throws NoSuchFieldException if the singleton field has another name,
        // which fails every test that resets.
        val field = AppDatabase::class.java.getDeclaredField("INSTANCE")
        field.isAccessible = true
        (field.get(null) as AppDatabase?)?.apply { openHelper.writableDatabase }?.close()
        // With the field null, the next AppDatabase.getDatabase call builds a new instance.
        field.set(null, null)
    }

    /** Runs the main looper (20 ms steps) until the condition holds; background work posts back to it. */
    fun waitFor(seconds: Long = 10, condition: () -> Boolean) {
        // The deadline is wall-clock time; the default of 10 seconds gives 10000 ms.
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            // idleFor advances the paused looper's clock by 20 ms and runs whatever falls due, so
            // delayed posts fire without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            // The real sleep gives worker threads time to post their results to the looper.
            Thread.sleep(10)
        }
        // A timeout fails the test instead of looping forever.
        throw AssertionError("condition not met in time")
    }

    /** The next activity [activity] starts, once it has (ad flows call back later). */
    fun started(activity: Activity): Intent {
        // peek leaves the intent queued, so the nextStartedActivity call below still consumes it.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /** Sets up the manifest's FileProvider; it caches its roots per process, and each test has new folders. */
    fun fileProvider() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // After the cache is cleared, registering the provider again makes it build its roots for
        // this test's folders.
        Robolectric.setupContentProvider(FileProvider::class.java)
    }

    /** A shared file as the receiving app reads it: a content Uri it was granted. */
    fun sharedFile(share: Intent, uri: Uri = share.getParcelableExtra(Intent.EXTRA_STREAM)!!): java.io.InputStream {
        // Masking with the flag checks only that bit, so other flags on the share intent do not
        // matter.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        assertEquals("content", uri.scheme)
        return RuntimeEnvironment.getApplication().contentResolver.openInputStream(uri)!!
    }

    /** Picks [item] in the popup menu shown last. */
    fun choosePopupItem(item: Int) {
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The click listener is called directly; if no popup was shown or the item is missing, the
        // test fails with an exception.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
    }

    /** Writes the bitmap as a PNG (making its folder) and returns the file. */
    fun png(bitmap: Bitmap, file: File): File {
        file.parentFile!!.mkdirs()
        // PNG is lossless, so the quality argument has no effect; use closes the stream even if
        // compress throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * A single-colour ARGB_8888 bitmap, for example solid(40, 20, Color.RED) for a 40x20 red page.
     */
    fun solid(width: Int, height: Int, color: Int): Bitmap =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
}
