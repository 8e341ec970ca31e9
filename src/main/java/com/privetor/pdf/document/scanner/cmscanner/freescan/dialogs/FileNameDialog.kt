/*
 * Shows a modal dialog for renaming a stored file record, with the current name filled in. OK
 * writes the new name into the given model, saves it on a single-use background thread, sets
 * AppSettings.reloadFileList and passes the model to the callback; Cancel only closes the dialog.
 * The function returns as soon as the dialog is shown, before any click.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.AppDatabase
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.MyFilesModel
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.RecordCallback
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.ScreenUtils
import java.util.concurrent.Executors

object FileNameDialog {
    fun showFileNameDialog(
        mContext: Context,
        fileModel: MyFilesModel?,
        fileNameChange: RecordCallback
    ): MyFilesModel? {
        val dialog = Dialog(mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.file_name_edit_dialog)
        // With cancel turned off, the back key and touches outside the dialog do not close it, so
        // only the two buttons dismiss it.
        dialog.setCancelable(false)
        val window = dialog.window
        window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )


        // Initializing the views of the dialog.
        val dialogButton = dialog.findViewById<TextView>(R.id.tv_cancelBtn)
        val okButton = dialog.findViewById<TextView>(R.id.tv_okBtn)
        val saveName: EditText = dialog.findViewById(R.id.et_fileName)
        var selectedFile: MyFilesModel? = MyFilesModel()

        if (fileModel != null) {
            saveName.setText(fileModel.fileName)
        }

        val handler = Handler()
        // With a null fileModel, OK just closes the dialog; the text is not checked, so an empty
        // name is saved as typed.
        okButton.setOnClickListener { v: View? ->
            if (fileModel != null) {
                // The name is set on the UI thread before the background update reads it.
                fileModel.fileName = saveName.text.toString()

                val executorService = Executors.newSingleThreadExecutor()

                // The callback runs on this worker thread, not the UI thread, and the dialog is
                // dismissed without waiting for the save.
                executorService.execute {
                    AppDatabase.getDatabase(mContext).fileDao().updateFile(fileModel)
                    selectedFile = fileModel
                    AppSettings.reloadFileList = true
                    fileNameChange.onRecordLoaded(fileModel)
                }
                // shutdown lets the queued task finish and then ends the thread, so the executor
                // made for each click does not stay alive.
                executorService.shutdown()
            }
            dialog.dismiss()
        }

        dialogButton.setOnClickListener { dialog.dismiss() }
        val window1 = dialog.window
        window1!!.setGravity(Gravity.CENTER)
        // The width is 90% of ScreenUtils.getScreenWidth(), truncated to an int: 1080 gives 972.
        window1.setLayout(
            (ScreenUtils.getScreenWidth() * .90).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        if (!dialog.isShowing) {
            dialog.show()
        }

        return selectedFile
    }
}
