/*
 * A themed dialog whose content is the progress_dialog layout; the constructor sets that layout
 * and then finds the avi loading indicator inside it.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.utils;

import android.app.Dialog;
import android.content.Context;

import com.privetor.pdf.document.scanner.cmscanner.freescan.R;
import com.wang.avi.AVLoadingIndicatorView;

public class ProgressDialog extends Dialog {
  private AVLoadingIndicatorView loadingIndicator;

  public ProgressDialog(Context context, int themeResId) {
    super(context, themeResId);
    setContentView(R.layout.progress_dialog);

    loadingIndicator = findViewById(R.id.avi);
  }
}
