// Stand-in for AndroidPdfViewer's PDFView (its served build needs native pdfium): pages rendered with pdfbox-android.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfboxReader;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.ImageType;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PDFView extends FrameLayout {
    private final ScrollView scroll;
    private final LinearLayout pages;
    private PdfDocument.Meta meta;
    private List<PdfDocument.Bookmark> tableOfContents;
    private int currentPage = -1, pageCount;
    private OnPageChangeListener onPageChange;
    private DefaultScrollHandle scrollHandle;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroll = new ScrollView(context);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(pages);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scroll.setOnScrollChangeListener((v, x, y, oldX, oldY) -> showPage(pageAt(y + scroll.getHeight() / 2)));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public PdfDocument.Meta getDocumentMeta() {
        return meta;
    }

    public List<PdfDocument.Bookmark> getTableOfContents() {
        return tableOfContents;
    }

    private int pageAt(int y) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getBottom() > y) return i;
        }
        return pages.getChildCount() - 1;
    }

    private void showPage(int page) {
        if (page < 0 || page == currentPage) return;
        currentPage = page;
        if (scrollHandle != null) scrollHandle.setPageNum(page + 1);
        if (onPageChange != null) onPageChange.onPageChanged(page, pageCount);
    }

    /**
     * Runs on the calling thread and renders every page to a bitmap at screen width before it
     * returns, unlike the library, which decodes in the background and renders pages lazily as
     * they scroll into view.
     */
    private void load(Configurator cfg) {
        PDFBoxResourceLoader.init(getContext());
        pages.removeAllViews();
        currentPage = -1;
        onPageChange = cfg.onPageChange;
        int spacingPx = Math.round(cfg.spacing * getResources().getDisplayMetrics().density);
        int width = getResources().getDisplayMetrics().widthPixels;
        try (PDDocument doc = PDDocument.load(cfg.file)) {
            meta = PdfboxReader.getDocumentMeta(doc);
            tableOfContents = PdfboxReader.getTableOfContents(doc);
            PDFRenderer renderer = new PDFRenderer(doc);
            if (!cfg.annotations) renderer.setAnnotationsFilter(annotation -> false);
            pageCount = doc.getNumberOfPages();
            for (int i = 0; i < pageCount; i++) {
                ImageView page = new ImageView(getContext());
                page.setAdjustViewBounds(true);
                // BOTH only caps each page at the view's current height, and only once the view is
                // laid out (height above zero).
                if (cfg.fitPolicy != FitPolicy.WIDTH && getHeight() > 0) page.setMaxHeight(getHeight());
                try {
                    page.setImageBitmap(renderer.renderImage(i, width / doc.getPage(i).getCropBox().getWidth(), ImageType.RGB));
                } catch (IOException | RuntimeException e) {
                    if (cfg.onPageError != null) cfg.onPageError.onPageError(i, e);
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp.topMargin = i == 0 ? 0 : spacingPx;
                pages.addView(page, lp);
            }
        } catch (IOException e) {
            // A file that cannot be opened is only logged; no listener hears of it, and onLoad is
            // not called.
            Log.e("PDFView", "Cannot open " + cfg.file, e);
            return;
        }
        if (scrollHandle != null) removeView(scrollHandle);
        scrollHandle = cfg.scrollHandle;
        if (scrollHandle != null) addView(scrollHandle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        if (cfg.onLoad != null) cfg.onLoad.loadComplete(pageCount);
        if (pageCount == 0) return;
        // An out-of-range defaultPage is clamped; for example, 7 in a 5-page file gives page 4.
        int page = Math.max(0, Math.min(cfg.defaultPage, pageCount - 1));
        showPage(page);
        scroll.post(() -> scroll.scrollTo(0, pages.getChildAt(page).getTop()));
    }

    public class Configurator {
        private final File file;
        private int defaultPage, spacing;
        private boolean annotations;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPageChange;
        private OnPageErrorListener onPageError;
        private FitPolicy fitPolicy = FitPolicy.WIDTH;
        private DefaultScrollHandle scrollHandle;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) { this.defaultPage = defaultPage; return this; }

        public Configurator enableAnnotationRendering(boolean annotations) { this.annotations = annotations; return this; }

        public void load() { PDFView.this.load(this); }

        public Configurator onLoad(OnLoadCompleteListener onLoad) { this.onLoad = onLoad; return this; }

        public Configurator onPageChange(OnPageChangeListener onPageChange) { this.onPageChange = onPageChange; return this; }

        public Configurator onPageError(OnPageErrorListener onPageError) { this.onPageError = onPageError; return this; }

        public Configurator pageFitPolicy(FitPolicy fitPolicy) { this.fitPolicy = fitPolicy; return this; }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) { this.scrollHandle = scrollHandle; return this; }

        public Configurator spacing(int spacing) { this.spacing = spacing; return this; }
    }
}
