/*
 * Lets the user pick a PDF through FileOpener's chooser, resolves the returned Uri to a local path
 * with UriPathResolver, then renders every page to a JPEG on a background thread. The result is
 * posted back to the main thread, which hides the progress view, shows the count and folder, and
 * opens ImagesPreviewActivity with the page paths under preview_images; on failure it shows a
 * snackbar instead.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privetor.pdf.document.scanner.cmscanner.freescan.R;
import com.privetor.pdf.document.scanner.cmscanner.freescan.helpers.FileOpener;
import com.privetor.pdf.document.scanner.cmscanner.freescan.helpers.pdf.UriPathResolver;
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.UiHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * Picks a PDF, writes each page as a JPEG into the shared Pictures folder (where the photo picker finds them) and
 * shows them in ImagesPreviewActivity. The app's files folder is not used: My Files reads every entry there as a PDF.
 */
public class PdfToImagesActivity extends AppCompatActivity {
    /**
     * Matches the chooser's result in onActivityResult.
     */
    private static final int SELECT_FILE_CODE = 10;
    private FileOpener fileOpener;
    private View progress;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_to_images);
        fileOpener = new FileOpener(this);
        progress = findViewById(R.id.progress);
        statusText = findViewById(R.id.statusText);
        findViewById(R.id.selectFile).setOnClickListener(v -> startActivityForResult(fileOpener.getFileChooserIntent(), SELECT_FILE_CODE));
        findViewById(R.id.btnClose).setOnClickListener(v -> finish());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a Uri does nothing.
        if (requestCode == SELECT_FILE_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            convert(UriPathResolver.getInstance().getFilePath(this, data.getData()));
        }
    }

    private void convert(String pdfPath) {
        progress.setVisibility(View.VISIBLE);
        // Looked up on the main thread and shared by the worker and the status text.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        Handler main = new Handler(Looper.getMainLooper());
        // Each conversion gets its own single-thread executor, so the UI thread never waits on
        // rendering.
        Executors.newSingleThreadExecutor().execute(() -> {
            ArrayList<String> images;
            try {
                images = renderPages(pdfPath, folder);
            } catch (Exception e) {
                e.printStackTrace();
                images = null;
            }
            // An effectively final copy so the posted lambda can read it.
            ArrayList<String> result = images;
            main.post(() -> {
                progress.setVisibility(View.GONE);
                // null stands for an exception during rendering, logged above.
                if (result == null) {
                    UiHelper.getInstance().showSnackbarById(this, R.string.file_access_error);
                    return;
                }
                statusText.setText(getString(R.string.pdf_to_images_done, result.size(), folder.getAbsolutePath()));
                Intent intent = new Intent(this, ImagesPreviewActivity.class);
                intent.putStringArrayListExtra("preview_images", result);
                startActivity(intent);
            });
        });
    }

    /** Pages are drawn at twice their size in points (144 dpi) on white. */
    private static ArrayList<String> renderPages(String pdfPath, File folder) throws IOException {
        ArrayList<String> images = new ArrayList<>();
        // Case-insensitive, so Scan.PDF gives Scan and pages named Scan_page_1.jpg,
        // Scan_page_2.jpg and so on; files of the same name already there are overwritten.
        String baseName = new File(pdfPath).getName().replaceFirst("(?i)\\.pdf$", "");
        folder.mkdirs();
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(pdfPath), ParcelFileDescriptor.MODE_READ_ONLY))) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // Each page is closed before the next opens, as PdfRenderer allows one open page
                // at a time.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // A 612 by 792 point page becomes a 1224 by 1584 bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
                    // The renderer leaves unpainted areas transparent, which JPEG cannot hold.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    File out = new File(folder, baseName + "_page_" + (i + 1) + ".jpg");
                    try (FileOutputStream os = new FileOutputStream(out)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                    }
                    // Paths are returned in page order for the preview.
                    images.add(out.getAbsolutePath());
                }
            }
        }
        return images;
    }
}
