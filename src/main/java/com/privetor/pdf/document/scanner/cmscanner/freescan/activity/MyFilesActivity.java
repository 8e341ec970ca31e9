/*
 * Lists every entry in the app's external files directory as a two-column grid, or shows a
 * placeholder text when nothing is found. onCreate builds one FileInfo per entry with its name and
 * path, then shows either the recycler or the placeholder. Leaving the screen requests an
 * interstitial, and finish is called from the ad's callback.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privetor.pdf.document.scanner.cmscanner.freescan.R;
import com.privetor.pdf.document.scanner.cmscanner.freescan.adapters.PdfFilesAdapter;
import com.privetor.pdf.document.scanner.cmscanner.freescan.model.FileInfo;
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings;
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.FileUtils;
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.GridSpacingDecoration;
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.UiHelper;
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adhelper.AdHelper;

import java.io.File;
import java.util.ArrayList;

public class MyFilesActivity extends AppCompatActivity {

    ImageView backButton;
    RecyclerView filesRecycler;
    TextView noItemText;
    ArrayList<FileInfo> files;
    PdfFilesAdapter filesAdapter;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // With the default back handling, super.onBackPressed already finishes the activity; the
        // ad is requested afterwards, and finish is called again when it ends.
        AdHelper.getInstance().showAdAtIndex(this, 
                false, 
                0, 
                AppSettings.getAdsConfig().getInterstitialPreference(), 
                false, 
                new AdHelper.OnAdFinishedListener() {
                    @Override 
                    public void onFinished() {
                        finish();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_files);

        files = new ArrayList<>();
        filesRecycler = findViewById(R.id.myFilesRecycler);
        noItemText = findViewById(R.id.noItemFound);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        String externalFilesPath = UiHelper.getInstance().getExternalFilesDirPath(MyFilesActivity.this);
        Log.d("Files", "Path: " + externalFilesPath);
        File directory = new File(externalFilesPath);
        // listFiles returns null when the path is not a readable directory and gives entries in no
        // set order; subdirectories and non-PDF files are included too.
        File[] fileList = directory.listFiles();
        if (fileList != null && fileList.length > 0) {
            for (int i = 0; i < fileList.length; i++) {
                FileInfo fileInfo = new FileInfo();
                fileInfo.setFileName(fileList[i].getName());
                // The path is rebuilt from the directory string and the name: for directory /x and
                // file a.pdf it gives /x/a.pdf.
                fileInfo.setFilePath(externalFilesPath + "/" + fileList[i].getName());
                files.add(fileInfo);
                Log.d("Files", "FileName:" + fileList[i].getName());
            }
        }


        // files is always non-null here, so the branch depends only on whether any entry was
        // found.
        if (files != null && files.size() > 0) {
            noItemText.setVisibility(View.GONE);
            filesRecycler.setVisibility(View.VISIBLE);
            filesAdapter = new PdfFilesAdapter(this, files);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(MyFilesActivity.this, 2);
            // Every position takes one of the two columns, so items sit two per row.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
            if (gridLayoutManager.getSpanCount() == 1) {
                filesRecycler.addItemDecoration(new GridSpacingDecoration(2, FileUtils.dpToPx(MyFilesActivity.this, 20), false));
            }
            filesRecycler.setLayoutManager(gridLayoutManager);


            // Adapter changes will not resize the RecyclerView, and its own nested scrolling is
            // turned off.
            filesRecycler.setHasFixedSize(true);
            filesRecycler.setNestedScrollingEnabled(false);
            filesRecycler.setAdapter(filesAdapter);
        } else {
            noItemText.setVisibility(View.VISIBLE);
            filesRecycler.setVisibility(View.GONE);
        }


    }
}
