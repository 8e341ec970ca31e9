/*
 * Lets the user pick a PDF, fills an editable field with all of its page numbers, and hands the
 * file path and that field's text to PdfSplitter when the split button is pressed after an
 * interstitial ad finishes. The produced files are then listed. The file choice comes back through
 * an activity result with request code 10; its URI is resolved to a path and passed to
 * setSelectedFile. selectedFilePath is shared state: it is set when a file is chosen and cleared
 * by resetSelection after a failed read or a finished split. Tapping a listed file opens it as a
 * PDF through FileOpener.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.activity;

import android.content.Intent;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.morphingbutton.MorphingButton;
import com.privetor.pdf.document.scanner.cmscanner.freescan.R;
import com.privetor.pdf.document.scanner.cmscanner.freescan.helpers.FileOpener;
import com.privetor.pdf.document.scanner.cmscanner.freescan.helpers.pdf.UriPathResolver;
import com.privetor.pdf.document.scanner.cmscanner.freescan.pdf.merge.FilesListAdapter;
import com.privetor.pdf.document.scanner.cmscanner.freescan.pdf.merge.PdfSplitter;
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings;
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.ButtonMorphHelper;
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.FileDividerDecoration;
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.UiHelper;
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adhelper.AdHelper;
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adhelper.NativeAdManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SplitPdfActivity extends AppCompatActivity implements FilesListAdapter.OnFileItemClickListener {
    RelativeLayout rootLayout;

    EditText pageRangeInput;

    RecyclerView splitFilesList;
    TextView splitInfoText;

    MorphingButton selectFileButton, splitButton;

    private String selectedFilePath;
    /**
     * Set to this activity in onCreate and given to each FilesListAdapter, so taps on listed files
     * reach onFileClick.
     */
    FilesListAdapter.OnFileItemClickListener itemClickListener;

    private ButtonMorphHelper fileSelectionHelper;
    private FileOpener fileOpener;
    private PdfSplitter pdfSplitter;


    /**
     * Forgets the chosen file and returns both buttons to the state ButtonMorphHelper gives them
     * at start.
     */
    private void resetSelection() {
        selectedFilePath = null;
        fileSelectionHelper.setupInitialState(selectFileButton, splitButton);
    }

    private void setSelectedFile(String resolved) {
        // Hides the results of any earlier split before the new file is read.
        splitFilesList.setVisibility(View.GONE);
        splitInfoText.setVisibility(View.GONE);

        selectedFilePath = resolved;

        String pageRange = buildPageRange(resolved);
        // A null range means the file could not be opened as a PDF, so the selection is undone
        // rather than left half set.
        if (pageRange != null) {
            String filename = resolved;
            // The button label shows the whole resolved path, not only the file name.
            fileSelectionHelper.setTextAndEnable(filename, selectFileButton, splitButton);

            pageRangeInput.setVisibility(View.VISIBLE);
            // The user can edit this prefilled list before splitting; its text goes to PdfSplitter
            // unchanged.
            pageRangeInput.setText(pageRange);
        } else {
            resetSelection();
        }
    }

    // Lists every page number of the PDF separated by commas; null when the file can't be opened
    private String buildPageRange(String path) {
        StringBuilder pageRangeFormat = new StringBuilder();
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // A null path skips opening, leaves the builder empty and yields an empty string, not
            // null.
            if (path != null) {
                parcelFileDescriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            }

            if (parcelFileDescriptor != null) {
                PdfRenderer r = new PdfRenderer(parcelFileDescriptor);
                int pageCount = r.getPageCount();
                // Closing the renderer also closes the descriptor it was given.
                r.close();
                // For a 3-page PDF this gives "1,2,3," with the trailing comma kept.
                for (int i = 1; i <= pageCount; i++) {
                    pageRangeFormat.append(i).append(",");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A renderer that could not be made leaves the descriptor open.
            try {
                if (parcelFileDescriptor != null) parcelFileDescriptor.close();
            } catch (IOException ignored) {
            }
            // Every failure, whatever its cause, shows the encrypted_pdf message.
            UiHelper.getInstance().showSnackbarById(SplitPdfActivity.this, R.string.encrypted_pdf);
            return null;
        }

        return pageRangeFormat.toString();
    }

    public void splitPdf() {
        // Hides the keyboard that may still be open from editing the page range.
        UiHelper.getInstance().hideKeyboard(this);

        ArrayList<String> splittedFiles = pdfSplitter.splitPdfByPages(this, selectedFilePath, pageRangeInput.getText().toString());
        int len = splittedFiles.size();
        // With no files produced the method stops, keeping the chosen file so the range can be
        // edited and tried again.
        if (len == 0) {
            return;
        }

        // The number of produced files fills the split_success format string.
        String splitMessge = String.format(getString(R.string.split_success), len);
        UiHelper.getInstance().showSnackbarText(this, splitMessge);
        splitInfoText.setVisibility(View.VISIBLE);
        splitInfoText.setText(splitMessge);


        // Each split installs a new adapter and layout manager, replacing the previous list.
        FilesListAdapter pdfFilesAdapter = new FilesListAdapter(this, splittedFiles, itemClickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        splitFilesList.setVisibility(View.VISIBLE);
        splitFilesList.setLayoutManager(layoutManager);
        splitFilesList.setAdapter(pdfFilesAdapter);
        // One divider for the list, however many splits this screen makes.
        if (splitFilesList.getItemDecorationCount() == 0) {
            splitFilesList.addItemDecoration(new FileDividerDecoration(this));
        }
        // Clears the chosen file once its parts are listed.
        resetSelection();
    }

    public void pickFile() {
        // onActivityResult matches request code 10 to handle the chosen file.
        startActivityForResult(fileOpener.getFileChooserIntent(), 10);
    }

    @Override
    public void onFileClick(String fullpath) {
        fileOpener.openFile(fullpath, FileOpener.FileType.PDF);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) throws NullPointerException {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and results without a URI are ignored, leaving the current selection as
        // it was.
        if (data != null && resultCode == RESULT_OK && data.getData() != null) {
            switch (requestCode) {
                case 10:
                    // The content URI is turned into a filesystem path because buildPageRange
                    // opens the file as a File.
                    setSelectedFile(UriPathResolver.getInstance().getFilePath(this, data.getData()));
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_pdf);

        // Loads a native ad into native_ad_containermain using the configured native preference.
        NativeAdManager.getInstance().loadAdWithFallback(this, findViewById(R.id.native_ad_containermain), 0, AppSettings.getAdsConfig().getNativePreference());

        splitInfoText = findViewById(R.id.splitfiles_text);
        pageRangeInput = findViewById(R.id.split_config);
        splitFilesList = findViewById(R.id.splitted_files);
        rootLayout = findViewById(R.id.layout);

        splitButton = findViewById(R.id.splitFiles);
        selectFileButton = findViewById(R.id.selectFile);
        itemClickListener = this;

        fileSelectionHelper = new ButtonMorphHelper(this);
        fileOpener = new FileOpener(this);
        pdfSplitter = new PdfSplitter(this);

        // Must run after the helper and both buttons are assigned, since it hands both buttons to
        // the helper.
        resetSelection();

        selectFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFile();
            }
        });

        splitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // The split waits for the ad flow to report it has finished, so splitPdf runs from
                // that callback and not straight from the click.
                AdHelper.getInstance().showAdAtIndex(SplitPdfActivity.this, true, 0, AppSettings.getAdsConfig().getInterstitialPreference(), false, new AdHelper.OnAdFinishedListener() {
                    @Override
                    public void onFinished() {
                        splitPdf();
                    }
                });
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button goes through onBackPressed, so it ends the screen the same way
                // the back key does.
                onBackPressed();
            }
        });
    }
}
