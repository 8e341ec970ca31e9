/*
 * Checks the Room round trip of a MyFilesModel whose originals list is null: it must come back
 * null, not as an empty list, while the selected images come back intact. Every DAO call goes
 * through TestSupport.io because Room refuses the main thread, and tearDown drops the database
 * singleton so the next test starts on a fresh database.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.database

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.privetor.pdf.document.scanner.cmscanner.freescan.TestSupport
import com.privetor.pdf.document.scanner.cmscanner.freescan.TestSupport.io
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DatabaseTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each use fetches the database again after a reset instead of holding a closed
     * one.
     */
    private val dao get() = AppDatabase.getDatabase(context).fileDao()

    @After
    fun tearDown() = TestSupport.reset()

    @Test
    fun aDocumentWithoutOriginalsKeepsThemNull() {
        io { dao.insertFile(MyFilesModel("Doc B", "02-01-2024_11:00:00", "pdf", "/p/b.jpg", arrayListOf("/d/b.pdf"), null)) }
        // single() fails unless exactly one row was stored.
        val stored = io { dao.getAllFiles() }.single()
        assertEquals(arrayListOf("/d/b.pdf"), stored.selectedImages)
        assertNull(stored.originalImages)
    }
}
