/*
 * Splits one PDF into several. splitPdfByPages parses and checks every item against the page count
 * first, then writes one file per item from the still-open source, and shows bad input or file
 * errors as a snackbar, for which the context must be an Activity.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.pdf.merge;

import android.app.Activity;
import android.content.Context;

import com.privetor.pdf.document.scanner.cmscanner.freescan.R;
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.UiHelper;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Splits a PDF into one new PDF per comma-separated item, a page "n" or a range "a-b", in the app's files folder. */
public class PdfSplitter {

    public PdfSplitter(Context context) {
        PDFBoxResourceLoader.init(context);
    }

    /** Returns the written paths; an item that is not a page or range of the document writes nothing and is reported. */
    public ArrayList<String> splitPdfByPages(Context context, String path, String pageRanges) {
        ArrayList<String> written = new ArrayList<>();
        String folder = UiHelper.getInstance().getExternalFilesDirPath(context);
        String baseName = new File(path).getName().replaceFirst("(?i)\\.pdf$", "");
        try (PDDocument document = PDDocument.load(new File(path))) {
            int pageCount = document.getNumberOfPages();
            List<int[]> items = new ArrayList<>();
            for (String entry : pageRanges.split(",")) {
                String item = entry.replace(" ", "");
                if (item.isEmpty()) continue;
                // At most nine digits keeps parseInt within int range. E.g. "1, 3-5, ,7" on six
                // pages: spaces go, the empty item is skipped, and 7 throws with its own text, so
                // the message names the bad item and, since nothing is written yet, no file is
                // made.
                if (!item.matches("\\d{1,9}(-\\d{1,9})?")) throw new NumberFormatException(item);
                String[] bounds = item.split("-");
                int from = Integer.parseInt(bounds[0]);
                int to = bounds.length == 2 ? Integer.parseInt(bounds[1]) : from;
                // Rejects 0, reversed ranges such as 5-3, and pages past the end.
                if (from < 1 || from > to || to > pageCount) {
                    throw new NumberFormatException(item);
                }
                items.add(new int[]{from, to});
            }
            for (int[] item : items) {
                // base_3-5.pdf for a range, base_2.pdf for one page, also for 2-2.
                String out = folder + "/" + baseName + "_" + item[0] + (item[1] > item[0] ? "-" + item[1] : "") + ".pdf";
                try (PDDocument part = new PDDocument()) {
                    // Input pages are 1-based, getPage is 0-based.
                    for (int page = item[0]; page <= item[1]; page++) part.importPage(document.getPage(page - 1));
                    part.save(out);
                }
                written.add(out);
            }
        } catch (NumberFormatException e) {
            UiHelper.getInstance().showSnackbarText((Activity) context, context.getString(R.string.split_invalid_item, e.getMessage()));
        } catch (IOException e) {
            // After an I/O error partway, the returned list still holds the files written before
            // it.
            UiHelper.getInstance().showSnackbarById((Activity) context, R.string.file_access_error);
        }
        return written;
    }
}
