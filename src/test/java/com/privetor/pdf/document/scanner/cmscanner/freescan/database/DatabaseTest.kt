package com.privetor.pdf.document.scanner.cmscanner.freescan.database

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.privetor.pdf.document.scanner.cmscanner.freescan.TestSupport
import com.privetor.pdf.document.scanner.cmscanner.freescan.TestSupport.io
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DatabaseTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val dao get() = AppDatabase.getDatabase(context).fileDao()

    @After
    fun tearDown() = TestSupport.reset()

    @Test
    fun documentsAreStoredUpdatedAndDeletedById() {
        io {
            dao.insertFile(MyFilesModel("Scan A", "01-01-2024_10:00:00", "img", "/p/a1.jpg",
                arrayListOf("/p/a1.jpg", "/p/a2.jpg"), arrayListOf("/o/a1.jpg", "/o/a2.jpg")))
            dao.insertFile(MyFilesModel("Doc B", "02-01-2024_11:00:00", "pdf", "/p/b.jpg", arrayListOf("/d/b.pdf"), null))
        }
        val stored = io { dao.getAllFiles() }
        assertEquals(2, stored.size)
        val (a, b) = stored
        assertTrue(a.id > 0 && b.id > 0)
        assertNotEquals(a.id, b.id)
        assertEquals(arrayListOf("/p/a1.jpg", "/p/a2.jpg"), a.selectedImages)
        assertEquals(arrayListOf("/o/a1.jpg", "/o/a2.jpg"), a.originalImages)
        assertEquals("pdf", b.fileType)
        assertEquals(arrayListOf("/d/b.pdf"), b.selectedImages)
        assertNull(b.originalImages)

        a.fileName = "Renamed"
        io { dao.updateFile(a); dao.deleteFile(b) }
        val left = io { dao.getAllFiles() }
        assertEquals(1, left.size)
        assertEquals("Renamed", left[0].fileName)
        assertEquals(a.id, left[0].id)
    }

    @Test
    fun signaturesAreStoredListedAndDeletedInTheOneDatabase() {
        assertSame(AppDatabase.getDatabase(context), AppDatabase.getDatabase(context.applicationContext))
        io { dao.insertSignature(SignatureModel("file:///sig/one.png")) }
        val signatures = io { dao.getAllSignatures() }
        assertEquals(listOf("file:///sig/one.png"), signatures.map { it.signaturePath })
        io { dao.deleteSignature(signatures[0]) }
        assertTrue(io { dao.getAllSignatures() }.isEmpty())
    }
}
