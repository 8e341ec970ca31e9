/*
 * Callbacks for a merge: showProgress as it starts, onMergeFinished with the outcome and the
 * written path.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.helpers.pdf;

/** Progress of a merge: shown when it starts, then the result and the written path. */
public interface MergeFilesListener {
    void showProgress();

    void onMergeFinished(boolean success, String pdfPath);
}
