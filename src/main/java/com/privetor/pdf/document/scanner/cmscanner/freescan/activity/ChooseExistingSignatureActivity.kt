/*
 * Lists saved signatures so the user can pick one to send back to the editor or delete one.
 * onCreate sets the layout and calls observeSignatures. That method queries every row on a
 * background executor and posts the rows into the signatures LiveData. SignatureObserver then
 * builds the adapter or shows the empty-state layout. Picking a row returns its path as the
 * activity result and closes the screen. Deleting removes the file and the database row off the
 * main thread, then updates the shared list and the views through a Handler.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.ViewIds
import com.privetor.pdf.document.scanner.cmscanner.freescan.adapters.SignatureAdapter
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.AppDatabase
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.SignatureModel
import java.io.File
import java.util.concurrent.Executors

class ChooseExistingSignatureActivity : AppCompatActivity() {

    /**
     * Has no value until the first query posts one, so observers are not called before the rows
     * arrive; postValue hands the list to observers on the main thread.
     */
    val signatures = MutableLiveData<ArrayList<SignatureModel>>()
    /**
     * Set in SignatureObserver.onChanged before any row can be tapped; the delete callback reaches
     * it through activity.adapter to refresh the rows.
     */
    lateinit var adapter: SignatureAdapter

    /**
     * Loads signatures from the database and returns them as LiveData.
     */
    fun loadSignatures(): LiveData<ArrayList<SignatureModel>> {
        // Each call starts a new single-thread executor and returns the LiveData at once, before
        // the query has finished.
        Executors.newSingleThreadExecutor().execute {
            val list = AppDatabase.getDatabase(this).fileDao().getAllSignatures()
            // The DAO result must be an ArrayList at runtime, or this cast throws.
            signatures.postValue(list as ArrayList<SignatureModel>) // Update LiveData with new signatures
        }
        return signatures
    }

    fun observeSignatures() {
        // The observer is tied to this activity's lifecycle, so it receives nothing once the
        // activity is destroyed.
        loadSignatures().observe(this, SignatureObserver(this))
    }

    /**
     * Observer that handles the display of signatures in the RecyclerView.
     */
    private class SignatureObserver(private val activity: ChooseExistingSignatureActivity) : Observer<ArrayList<SignatureModel>> {
        override fun onChanged(list: ArrayList<SignatureModel>) {
            // A non-empty list shows the RecyclerView and builds a fresh adapter; an empty one
            // shows the not-found layout instead.
            if (list.size > 0) {
                activity.findViewById<LinearLayout>(ViewIds.ll_notSignatureFound).visibility = View.GONE
                activity.findViewById<RecyclerView>(ViewIds.rv_chooseSignature).visibility = View.VISIBLE

                // Setting up the adapter for the RecyclerView
                activity.adapter = SignatureAdapter(
                    activity,
                    list,
                    { index ->
                        val intent = Intent(activity, EditPhotoActivity::class.java)
                        // The key spelling "singatureSticker" must match the key
                        // EditPhotoActivity.onActivityResult reads, or the editor gets a null
                        // path.
                        intent.putExtra("singatureSticker", list[index].signaturePath)
                        activity.setResult(Activity.RESULT_OK, intent)
                        activity.finish()
                    },
                    { index ->
                        val handler = Handler()
                        // The tapped row is taken here on the main thread, before earlier deletes
                        // shift the list.
                        val signature = list[index]
                        // File and row deletion run off the main thread; the Handler created above
                        // posts the list and view changes back to the thread that ran the
                        // callback.
                        Executors.newSingleThreadExecutor().execute {
                            // signaturePath is stored as a URI string, and its path part names the
                            // file; the !! throws if the URI has no path.
                            val file = File(Uri.parse(signature.signaturePath).path!!)
                            file.delete()
                            // Still there: try the canonical path, then the app's private files
                            if (file.exists()) {
                                file.canonicalFile.delete()
                                if (file.exists()) {
                                    // deleteFile takes only the bare name, so this removes a file
                                    // of that name from the app's private files directory.
                                    activity.applicationContext.deleteFile(file.name)
                                }
                            }
                            // The row is deleted whether or not any of the file deletions
                            // succeeded.
                            AppDatabase.getDatabase(activity).fileDao().deleteSignature(signature)
                            handler.post {
                                // remove drops the first element equal to signature, so the index
                                // from the original tap is not reused after the list has changed.
                                list.remove(signature)
                                // Example: with three signatures, deleting one leaves two and
                                // hands them to the adapter; deleting the last one shows the
                                // not-found layout and hides the list.
                                if (list.size > 0) {
                                    activity.findViewById<LinearLayout>(ViewIds.ll_notSignatureFound).visibility = View.GONE
                                    activity.findViewById<RecyclerView>(ViewIds.rv_chooseSignature).visibility = View.VISIBLE
                                    activity.adapter.setSignatures(list)
                                } else {
                                    activity.findViewById<LinearLayout>(ViewIds.ll_notSignatureFound).visibility = View.VISIBLE
                                    activity.findViewById<RecyclerView>(ViewIds.rv_chooseSignature).visibility = View.GONE
                                }
                            }
                        }
                    }
                )
                // The adapter is attached only after the layout manager and flags are set on the
                // same RecyclerView.
                val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                activity.findViewById<RecyclerView>(ViewIds.rv_chooseSignature).layoutManager = layoutManager
                activity.findViewById<RecyclerView>(ViewIds.rv_chooseSignature).setHasFixedSize(true)
                activity.findViewById<RecyclerView>(ViewIds.rv_chooseSignature).isNestedScrollingEnabled = false
                activity.findViewById<RecyclerView>(ViewIds.rv_chooseSignature).adapter = activity.adapter
            } else {
                activity.findViewById<LinearLayout>(ViewIds.ll_notSignatureFound).visibility = View.VISIBLE
                activity.findViewById<RecyclerView>(ViewIds.rv_chooseSignature).visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById call below or in the observer.
        setContentView(R.layout.activity_choose_existing_signature) // Ensure the correct layout is set
        findViewById<ImageView>(ViewIds.btnBack).setOnClickListener { finish() } // Handle back button click
        observeSignatures() // Observe signatures for the RecyclerView
    }
}
