/*
 * doInBackground takes the input paths from execute and merges them into one new document; the
 * listener gets showProgress before and onMergeFinished after, both on the main thread. outPath is
 * set before any loading, so it is passed on even when success is false.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.pdf.merge;

import android.content.Context;
import android.os.AsyncTask;

import com.privetor.pdf.document.scanner.cmscanner.freescan.helpers.pdf.MergeFilesListener;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.multipdf.PDFMergerUtility;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Appends the given PDFs, in order, into folder/fileName.pdf; protected inputs are opened with the password. */
public class MergePdfTask extends AsyncTask<String, Void, Boolean> {
    private final String fileName;
    private final String folder;
    private final MergeFilesListener listener;
    private final String password;
    private String outPath;

    public MergePdfTask(String fileName, String folder, boolean merging, String outputName,
                        MergeFilesListener listener, String password) {
        this.fileName = fileName;
        this.folder = folder;
        this.listener = listener;
        this.password = password;
        if (listener instanceof Context) PDFBoxResourceLoader.init((Context) listener);
    }

    @Override
    protected void onPreExecute() {
        listener.showProgress();
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        outPath = folder + "/" + fileName + ".pdf";
        // Sources stay open until merged is saved, since PDFBox may read their content during the
        // save; finally closes them.
        List<PDDocument> sources = new ArrayList<>();
        try (PDDocument merged = new PDDocument()) {
            PDFMergerUtility merger = new PDFMergerUtility();
            for (String path : paths) {
                // The same password is tried on every input; any load, append or save error, such
                // as a wrong password, returns false.
                PDDocument source = PDDocument.load(new File(path), password);
                sources.add(source);
                merger.appendDocument(merged, source);
            }
            merged.save(outPath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            for (PDDocument source : sources) {
                // Each close has its own try so one failure does not skip the rest.
                try {
                    source.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        listener.onMergeFinished(success, outPath);
    }
}
