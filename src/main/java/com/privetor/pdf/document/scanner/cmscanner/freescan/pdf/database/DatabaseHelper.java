/*
 * Adds one database record for a PDF file without blocking the caller: insertRecord builds the
 * record on the calling thread and hands the insert to a background executor, so it returns before
 * the row exists.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.pdf.database;

import android.content.Context;

import com.privetor.pdf.document.scanner.cmscanner.freescan.database.AppDatabase;
import com.privetor.pdf.document.scanner.cmscanner.freescan.database.MyFilesModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;

/** Keeps a made PDF in the app's database as a "pdf" record, as PdfViewActivity does, so it shows on the home list. */
public class DatabaseHelper {
    private final Context context;

    public DatabaseHelper(Context context) {
        // Holds only the application context, so the queued insert keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    /** The label (what was done, e.g. "Created") leads the record's date text. */
    public void insertRecord(String filePath, String label) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(filePath);
        String date = new SimpleDateFormat("dd-MM-yyyy_HH:mm:ss", Locale.getDefault()).format(new Date());
        // Drops a final .pdf of any case: Report.PDF becomes Report.
        String name = new File(filePath).getName().replaceFirst("(?i)\\.pdf$", "");
        // The one-path list fills both list arguments.
        MyFilesModel record = new MyFilesModel(name, label + " " + date, "pdf", filePath, paths, paths);
        Executors.newSingleThreadExecutor().execute(
                () -> AppDatabase.Companion.getDatabase(context).fileDao().insertFile(record));
    }
}
