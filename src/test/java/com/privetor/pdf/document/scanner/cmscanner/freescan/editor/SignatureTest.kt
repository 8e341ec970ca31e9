/*
 * Robolectric tests for the signature pad screen and the chooser for saved signatures. The tests
 * feed real touch events to the pad through stroke, then check which buttons are enabled, the
 * pixels of the saved PNG, and that the extra returned by the screen matches the single database
 * record. Saved rows are set up directly through the DAO, then selected or deleted through the
 * list. TestSupport.reset runs both before and after each test, so files and records never carry
 * over from one test to the next.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.editor

import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.ChooseExistingSignatureActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.SignatureActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.AppDatabase
import com.privetor.pdf.document.scanner.cmscanner.freescan.TestSupport
import com.privetor.pdf.document.scanner.cmscanner.freescan.TestSupport.waitFor
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.SignatureModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Draw and save a signature; choose or delete a saved one. */
@RunWith(AndroidJUnit4::class)
class SignatureTest {
    /**
     * A getter, so each use asks ApplicationProvider again and gets the context of the current
     * test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Also a getter, so the DAO always comes from the database of the current test after
     * TestSupport.reset has run.
     */
    private val dao get() = AppDatabase.getDatabase(app).fileDao()

    @Before
    fun setUp() = TestSupport.reset()

    @After
    fun tearDown() = TestSupport.reset()

    /**
     * Sends one gesture with a shared downTime t and an event time of t+i, so events come 1 ms
     * apart. With three points the actions are DOWN, MOVE, UP. With a single point only DOWN is
     * sent, because index 0 matches the first branch before size-1.
     */
    private fun stroke(view: View, vararg points: Pair<Float, Float>) {
        val t = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.size - 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0))
        }
    }

    @Test
    fun aDrawnSignatureIsSavedStoredAndReturned() {
        val screen = Robolectric.buildActivity(SignatureActivity::class.java).setup().get()
        val pad = screen.findViewById<View>(R.id.signature_pad)
        val clear = screen.findViewById<View>(R.id.clearButton)
        val save = screen.findViewById<View>(R.id.saveSignatureAsImage)
        val widthRow = screen.findViewById<View>(R.id.seekbarLinear)
        // A stroke dispatched before layout would land on a zero-size pad, and the corner check at
        // the end uses pad.width and pad.height.
        waitFor { pad.width > 0 }
        // The marker button toggles the row with the width seekbar: the first click shows it and
        // the second hides it again.
        screen.findViewById<View>(R.id.markerButton).performClick()
        assertEquals(View.VISIBLE, widthRow.visibility)
        screen.findViewById<View>(R.id.markerButton).performClick()
        assertEquals(View.GONE, widthRow.visibility)
        // Clear stays disabled until something has been drawn.
        assertFalse(clear.isEnabled)

        // Drawing enables both Clear and Save, and Clear disables both of them again.
        stroke(pad, 20f to 20f, 60f to 40f, 100f to 60f)
        assertTrue(clear.isEnabled && save.isEnabled)
        clear.performClick()
        assertFalse(clear.isEnabled || save.isEnabled)

        // Calls the colour callback directly instead of going through the picker; the second
        // stroke is then drawn in red.
        screen.onColorSelected(0, Color.RED)
        stroke(pad, 20f to 20f, 60f to 40f, 100f to 60f)
        save.performClick()
        waitFor { screen.isFinishing }
        // The result extra holds the file URI as a string, and !! fails the test if the screen
        // returned nothing.
        val uri = shadowOf(screen).resultIntent.getStringExtra("singatureSticker")!!
        // single() also fails unless exactly one record was inserted.
        assertEquals(uri, TestSupport.io { dao.getAllSignatures() }.single().signaturePath)
        val saved = BitmapFactory.decodeFile(Uri.parse(uri).path)
        // (60,40) is the middle point of the stroke, so it must be red in the file; this needs the
        // bitmap to share the pad's coordinates.
        assertEquals(Color.RED, saved.getPixel(60, 40))
        // The far corner was never drawn, so it must be fully transparent rather than filled with
        // a background.
        assertEquals(0, Color.alpha(saved.getPixel(pad.width - 1, pad.height - 1)))
    }

    @Test
    fun aSignatureThatCannotBeWrittenIsNeitherStoredNorReturned() {
        // A plain file where the Signatures folder belongs: the folder can't be made, so the write fails.
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Signatures").apply { parentFile!!.mkdirs(); writeText("") }
        // The pad must still accept drawing even though the Signatures path is blocked by a file.
        val screen = Robolectric.buildActivity(SignatureActivity::class.java).setup().get()
        val pad = screen.findViewById<View>(R.id.signature_pad)
        waitFor { pad.width > 0 }
        stroke(pad, 20f to 20f, 60f to 40f, 100f to 60f)
        screen.findViewById<View>(R.id.saveSignatureAsImage).performClick()
        // A failed write shows this toast, keeps the screen open and adds no record.
        assertEquals("Signature not saved", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        assertEquals(0, TestSupport.io { dao.getAllSignatures() }.size)
    }

    /**
     * Writes two 20×10 black PNGs, s1 and s2, into the cache directory and inserts one
     * SignatureModel per file URI. onEach returns the list, so callers get the files in insertion
     * order.
     */
    private fun saveTwo() = (1..2).map { i -> TestSupport.png(TestSupport.solid(20, 10, Color.BLACK), File(app.cacheDir, "s$i.png")) }
        .onEach { f -> TestSupport.io { dao.insertSignature(SignatureModel(Uri.fromFile(f).toString())) } }

    @Test
    fun savedSignaturesAreListedSelectedAndDeleted() {
        val files = saveTwo()
        // Each call starts a new chooser, so the select part and the delete part run on separate
        // screens.
        fun open() = Robolectric.buildActivity(ChooseExistingSignatureActivity::class.java).setup().get()
        // Always looks at adapter position 0 and returns null if no view holder is bound there.
        fun ChooseExistingSignatureActivity.row(id: Int): View? =
            findViewById<RecyclerView>(R.id.rv_chooseSignature).findViewHolderForAdapterPosition(0)?.itemView?.findViewById(id)

        val chooser = open()
        waitFor { chooser.findViewById<RecyclerView>(R.id.rv_chooseSignature).childCount == 2 }
        chooser.row(R.id.tv_signatureSelect)!!.performClick()
        assertTrue(chooser.isFinishing)
        // The first row must be files[0], so the list has to show records in insertion order.
        assertEquals(Uri.fromFile(files[0]).toString(), shadowOf(chooser).resultIntent.getStringExtra("singatureSticker"))

        val manager = open()
        val list = manager.findViewById<RecyclerView>(R.id.rv_chooseSignature)
        waitFor { list.childCount == 2 }
        manager.row(R.id.tv_signatureDelete)!!.performClick()
        // A delete removes both the row and the file on disk; the check on the record count
        // follows after.
        waitFor { list.childCount == 1 && !files[0].exists() }
        assertEquals(1, TestSupport.io { dao.getAllSignatures() }.size)
        // After the first delete the remaining signature has moved up to position 0.
        manager.row(R.id.tv_signatureDelete)!!.performClick()
        // When the list is empty, the placeholder for no saved signatures becomes visible.
        waitFor { manager.findViewById<View>(R.id.ll_notSignatureFound).visibility == View.VISIBLE }
        assertFalse(files[1].exists())
        assertEquals(0, TestSupport.io { dao.getAllSignatures() }.size)
    }

    @Test
    fun twoDeletesInQuickSuccessionRemoveBoth() {
        val files = saveTwo()
        val manager = Robolectric.buildActivity(ChooseExistingSignatureActivity::class.java).setup().get()
        val list = manager.findViewById<RecyclerView>(R.id.rv_chooseSignature)
        waitFor { list.childCount == 2 }
        // Finds the row by adapter position, and !! fails the test if no holder is bound there.
        val delete = { row: Int -> list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.tv_signatureDelete).performClick() }
        delete(0)
        // The first delete's worker is done and its list update queued; the screen still shows both rows.
        (1..500).firstOrNull { Thread.sleep(10); TestSupport.io { dao.getAllSignatures() }.size < 2 }
        // An extra pause after the record count drops, while the screen still shows the old rows.
        Thread.sleep(50)
        // Position 1 still belongs to the second signature because the list update has not been
        // applied. The test needs both the files and the records gone afterwards.
        delete(1)
        waitFor { manager.findViewById<View>(R.id.ll_notSignatureFound).visibility == View.VISIBLE }
        assertFalse(files.any { it.exists() })
        assertEquals(0, TestSupport.io { dao.getAllSignatures() }.size)
    }
}
