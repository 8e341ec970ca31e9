/*
 * Lets the user pick PDF files one at a time, reorder or remove them, and merge them into a new
 * named PDF. Picked paths go into pdfPaths, the same list the adapter shows, so each change is
 * followed by notifyDataSetChanged. The merge button is enabled only while at least two paths are
 * listed. Pressing it shows an interstitial, then a file-name dialog that starts MergePdfTask. The
 * task reports back through showProgress and onMergeFinished, which closes the loading dialog,
 * records a successful output and empties the list.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.morphingbutton.MorphingButton;
import com.privetor.pdf.document.scanner.cmscanner.freescan.R;
import com.privetor.pdf.document.scanner.cmscanner.freescan.adapters.MergeFilesAdapter;
import com.privetor.pdf.document.scanner.cmscanner.freescan.helpers.FileOpener;
import com.privetor.pdf.document.scanner.cmscanner.freescan.helpers.pdf.MergeFilesListener;
import com.privetor.pdf.document.scanner.cmscanner.freescan.helpers.pdf.UriPathResolver;
import com.privetor.pdf.document.scanner.cmscanner.freescan.pdf.database.DatabaseHelper;
import com.privetor.pdf.document.scanner.cmscanner.freescan.pdf.merge.MergePdfTask;
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings;
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.ButtonMorphHelper;
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.DialogFactory;
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.UiHelper;
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adhelper.AdHelper;
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adhelper.NativeAdManager;
import com.google.android.material.snackbar.Snackbar;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;

public class MergePdfActivity extends AppCompatActivity
        implements MergeFilesListener, MergeFilesAdapter.OnFileItemClickListener {
    /**
     * Request code that onActivityResult matches to recognise a file-chooser result.
     */
    private static final int SELECT_FILE_CODE = 10;
    private SharedPreferences preferences;

    private String storagePath;
    private String savedText = "";
    private String outputName;
    private FileOpener fileHelper;
    private ButtonMorphHelper morphHelper;
    private boolean merging = false;
    /**
     * Shared by reference with selectedFilesAdapter; its order is the order handed to the merge
     * task, and the same path may appear more than once.
     */
    private ArrayList<String> pdfPaths;
    RecyclerView selectedFilesList;
    private MergeFilesAdapter selectedFilesAdapter;
    private MaterialDialog progressDialog;

    MorphingButton selectFilesButton, mergeButton;

    /**
     * Keeps the visual morph and the real enabled state in step; it uses morphHelper, so it must
     * not run before onCreate creates it.
     */
    private void setMergeButtonEnabled(Boolean enabled) {
        if (enabled) {
            morphHelper.morphToPrimary(mergeButton, morphHelper.getAnimationDuration());
        } else {
            morphHelper.morphToDisabled(mergeButton, morphHelper.getAnimationDuration());
        }
        mergeButton.setEnabled(enabled);
    }

    void showMergeDialog() {
        // Snapshot taken when the dialog opens, so later list changes do not alter the paths of
        // this merge.
        final String[] paths = pdfPaths.toArray(new String[]{});
        // Falls back to a fixed default when no master_password preference is stored.
        final String password = preferences.getString("master_password", "PDF Converter");

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.creating_pdf)
                .content(R.string.enter_file_name)
                .input(getString(R.string.example), null, (materialDialog, input) -> {
                    // Three outcomes: a blank name shows a snackbar and does not reopen the
                    // dialog. A name whose .pdf file does not exist starts the merge at once. An
                    // existing name asks before overwriting.
                    if (UiHelper.getInstance().isBlank(input)) {
                        UiHelper.getInstance().showSnackbarById(MergePdfActivity.this, R.string.snackbar_name_not_blank);
                    } else if (!fileHelper.isFileExist(input + getString(R.string.pdf_ext), MergePdfActivity.this)) {

                        // If this filename is available merge converter right here
                        new MergePdfTask(input.toString(),
                                storagePath,
                                merging,
                                outputName,
                                MergePdfActivity.this,
                                password)
                                .execute(paths);

                    } else {
                        // File already exists show messageId with action to override
                        final MaterialDialog.Builder overwriteDialog = DialogFactory.getInstance().createOverwriteDialog(MergePdfActivity.this);
                        // Confirming runs the same task as the free-name branch; declining reopens
                        // this dialog so another name can be entered.
                        overwriteDialog.onPositive( (dialog, which) -> new MergePdfTask(input.toString(), storagePath, merging, outputName, MergePdfActivity.this, password).execute(paths)).onNegative( (dialog, which) -> showMergeDialog()).show();
                    }
                }).show();
    }

    @Override
    public void onFileRemoved(String pdfPath) {
        // ArrayList.remove(Object) drops only the first equal entry, so a path picked twice stays
        // listed once.
        pdfPaths.remove(pdfPath);
        selectedFilesAdapter.notifyDataSetChanged();
        UiHelper.getInstance().showSnackbarText(MergePdfActivity.this, getString(R.string.pdf_removed_from_list));
        // Keeps the two-file minimum: going from 2 paths to 1 disables the button.
        if (pdfPaths.size() < 2 && mergeButton.isEnabled()) {
            setMergeButtonEnabled(false);
        }
    }

    @Override
    public void moveItemUp(int id) {
        // Swaps with the entry above; id must be at least 1, since Collections.swap throws
        // IndexOutOfBoundsException for index -1.
        Collections.swap(pdfPaths, id, id - 1);
        selectedFilesAdapter.notifyDataSetChanged();
    }

    @Override
    public void showProgress() {
        // A new dialog is made per call and kept in the field so onMergeFinished can dismiss it;
        // onMergeFinished relies on this having run first.
        progressDialog = DialogFactory.getInstance().createLoadingDialog(this);
        progressDialog.show();
    }

    @Override
    public void onMergeFinished(boolean success, final String pdfPath) {
        // Both outcomes end with the button disabled and the list emptied, so the next merge
        // starts from scratch.
        progressDialog.dismiss();

        if (success) {
            Snackbar snackbar = UiHelper.getInstance().createSnackbar(MergePdfActivity.this, R.string.pdf_merged);
            snackbar.setAction(R.string.snackbar_viewAction, view -> fileHelper.openFile(pdfPath, FileOpener.FileType.PDF));

            snackbar.show();

            DatabaseHelper pdfDatabaseHelper = new DatabaseHelper(this);
            // Only successful outputs are recorded, labelled with the created string.
            pdfDatabaseHelper.insertRecord(pdfPath, getString(R.string.created));
        } else {
            UiHelper.getInstance().showSnackbarById(MergePdfActivity.this, R.string.file_access_error);
        }

        setMergeButtonEnabled(false);
        pdfPaths.clear();
        selectedFilesAdapter.notifyDataSetChanged();
        merging = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == RESULT_OK) {
            // Only a chooser result carrying a URI is handled; cancelled or empty results change
            // nothing.
            if (data.getData() != null && requestCode == SELECT_FILE_CODE) {
                Log.e("IntentGetData", "onActivityResult: " + data.getData().getPath());
                // The content URI is resolved to a file path before it joins the list.
                String path = UriPathResolver.getInstance().getFilePath(this, data.getData());

                pdfPaths.add(path);
                selectedFilesAdapter.notifyDataSetChanged();
                UiHelper.getInstance().showSnackbarText(MergePdfActivity.this, getString(R.string.pdf_added_to_list));
                // Going from one path to two enables merging: after the second pick, size is 2 and
                // the button turns on; later picks leave it as is.
                if (pdfPaths.size() > 1 && !mergeButton.isEnabled()) {
                    setMergeButtonEnabled(true);
                }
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
        setContentView(R.layout.activity_merge_pdf);

        fileHelper = new FileOpener(this);


        NativeAdManager.getInstance().loadAdWithFallback(
            this, (FrameLayout) findViewById(R.id.native_ad_containermain), 0, AppSettings.getAdsConfig().getNativePreference());


        mergeButton = findViewById(R.id.mergebtn);
        selectFilesButton = findViewById(R.id.selectFiles);
        selectedFilesList = findViewById(R.id.selected_files);


        // The name dialog opens only from the ad's finished callback, so it waits until the
        // interstitial flow ends.
        mergeButton.setOnClickListener(v -> AdHelper.getInstance().showAdAtIndex(this, false, 0, AppSettings.getAdsConfig().getInterstitialPreference(), false, new AdHelper.OnAdFinishedListener() {
            @Override
            public void onFinished() {
                showMergeDialog();
            }
        }));

        selectFilesButton.setOnClickListener(v -> startActivityForResult(fileHelper.getFileChooserIntent(), SELECT_FILE_CODE));

        findViewById(R.id.btnClose).setOnClickListener(v -> onBackPressed());


        pdfPaths = new ArrayList<>();
        selectedFilesList.setLayoutManager(new LinearLayoutManager(this));
        // This activity is passed as the item listener; its onFileRemoved, moveItemUp,
        // moveItemDown and openPdf callbacks are defined in this class.
        selectedFilesAdapter = new MergeFilesAdapter(this, pdfPaths, this);
        selectedFilesList.setAdapter(selectedFilesAdapter);
        morphHelper = new ButtonMorphHelper(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The same directory MyFilesActivity lists; passed to each MergePdfTask.
        storagePath = UiHelper.getInstance().getExternalFilesDirPath(this);

        // Starts disabled because the list is empty; this call must follow the ButtonMorphHelper
        // creation above.
        setMergeButtonEnabled(false);


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(getString(R.string.btn_sav_text), savedText);
    }

    @Override
    public void moveItemDown(int id) {
        // Swaps with the entry below; id must be below the last index, or Collections.swap throws
        // IndexOutOfBoundsException.
        Collections.swap(pdfPaths, id, id + 1);
        selectedFilesAdapter.notifyDataSetChanged();
    }

    @Override
    public void openPdf(String pdfPath) {
        fileHelper.openFile(pdfPath, FileOpener.FileType.PDF);
    }

}
