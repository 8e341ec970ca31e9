/*
 * Builds a PDF from image files on a worker thread. onPreExecute and onPostExecute call the
 * listener on the main thread around doInBackground, which decodes each file, paints the page
 * background, draws the image stretched or fitted, and optionally writes a page footer. The path
 * field is filled only after a successful save and read in onPostExecute, so a failure reports
 * null.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;

import com.privetor.pdf.document.scanner.cmscanner.freescan.listeners.ImagePickListener;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** Writes one page per image of the options into folder/outFileName.pdf, off the main thread. */
public class PdfCreateTask extends AsyncTask<Void, Void, Boolean> {
    private final PdfOptions options;
    private final String folder;
    private final ImagePickListener listener;
    private String path;

    public PdfCreateTask(PdfOptions options, String folder, ImagePickListener listener) {
        this.options = options;
        this.folder = folder;
        this.listener = listener;
        // PDFBox on Android needs this init with a Context before use; it runs only when the
        // listener is one.
        if (listener instanceof Context) PDFBoxResourceLoader.init((Context) listener);
    }

    @Override
    protected void onPreExecute() {
        listener.onPdfCreationStarted();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        File dir = new File(folder);
        // A missing folder is created; if it neither exists nor can be made, the task fails before
        // any work.
        if (!dir.isDirectory() && !dir.mkdirs()) return false;
        File out = new File(dir, options.getOutFileName() + ".pdf");
        List<String> images = options.getImagePaths();
        PDRectangle size = pageSize(options.getPageSize());
        float w = size.getWidth(), h = size.getHeight();
        int color = options.getPageColor();
        try (PDDocument document = new PDDocument()) {
            document.getDocumentInformation().setTitle(options.getPdfTitle());
            for (int i = 0; i < images.size(); i++) {
                Bitmap bitmap = BitmapFactory.decodeFile(images.get(i));
                // An image that does not decode ends the whole task with false; save happens only
                // after the loop, so no file is written.
                if (bitmap == null) return false;
                PDPage page = new PDPage(size);
                document.addPage(page);
                PDImageXObject image = JPEGFactory.createFromImage(document, bitmap);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    // The page is first filled with the page color so any area the fitted image
                    // leaves uncovered shows it; only the red, green and blue parts are used, and
                    // alpha is dropped.
                    content.setNonStrokingColor(Color.red(color), Color.green(color), Color.blue(color));
                    content.addRect(0, 0, w, h);
                    content.fill();
                    if ("stretch_image".equals(options.getImageScaleType())) {
                        content.drawImage(image, 0, 0, w, h);
                    } else {
                        // Fit keeps the aspect ratio: e.g. a 600 by 800 page and a 1200 by 1200
                        // bitmap give scale min(0.5, 0.667) = 0.5, so a 600 by 600 image is drawn
                        // at (0, 100), centred vertically. Any scale type other than stretch, null
                        // included, takes this path.
                        float scale = Math.min(w / bitmap.getWidth(), h / bitmap.getHeight());
                        float iw = bitmap.getWidth() * scale, ih = bitmap.getHeight() * scale;
                        content.drawImage(image, (w - iw) / 2, (h - ih) / 2, iw, ih);
                    }
                    if ("pg_num_style_page_x_of_n".equals(options.getPageNumberStyle())) {
                        content.setNonStrokingColor(0, 0, 0);
                        content.beginText();
                        content.setFont(PDType1Font.HELVETICA, 10);
                        // PDF text origin is the bottom-left, so the footer sits 12 points above
                        // the bottom edge, starting 25 points left of centre.
                        content.newLineAtOffset(w / 2 - 25, 12);
                        content.showText("Page " + (i + 1) + " of " + images.size());
                        content.endText();
                    }
                }
                bitmap.recycle();
            }
            document.save(out);
            path = out.getAbsolutePath();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        listener.onPdfCreationFinished(success, path);
    }

    private static PDRectangle pageSize(String name) {
        if ("A3".equalsIgnoreCase(name)) return PDRectangle.A3;
        if ("A5".equalsIgnoreCase(name)) return PDRectangle.A5;
        if ("LETTER".equalsIgnoreCase(name)) return PDRectangle.LETTER;
        if ("LEGAL".equalsIgnoreCase(name)) return PDRectangle.LEGAL;
        return PDRectangle.A4;
    }
}
