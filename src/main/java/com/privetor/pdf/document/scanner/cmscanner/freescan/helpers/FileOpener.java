/*
 * Wraps an Activity to start intents from it: a chooser for any openable PDF, and
 * PdfViewerActivity with a file path under the pdffile extra.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.PdfViewerActivity;
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.UiHelper;

import java.io.File;

/** Picks PDFs through the system chooser and opens made files in the app's own viewer. */
public class FileOpener {
    public enum FileType { PDF }

    private final Activity activity;

    public FileOpener(Activity activity) {
        this.activity = activity;
    }

    /** Whether a file of that name is already in the app's files folder, where new PDFs are written. */
    public boolean isFileExist(String fileName, Context context) {
        // Looks only in the folder UiHelper names, with fileName taken relative to it.
        return new File(UiHelper.getInstance().getExternalFilesDirPath(context), fileName).exists();
    }

    public void openFile(String path, FileType type) {
        Intent intent = new Intent(activity, PdfViewerActivity.class);
        intent.putExtra("pdffile", path);
        activity.startActivity(intent);
    }

    public Intent getFileChooserIntent() {
        // GET_CONTENT with CATEGORY_OPENABLE offers only content that can be opened as a stream;
        // the untitled chooser wrapper asks every time.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return Intent.createChooser(intent, null);
    }
}
