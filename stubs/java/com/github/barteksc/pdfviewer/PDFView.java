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

import com.github.barteksc.pdfviewer.j.d_2;
import com.github.barteksc.pdfviewer.j.f_2;
import com.github.barteksc.pdfviewer.j.g_2;
import com.shockwave.pdfium.PdfDocument;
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
    private PdfDocument document;
    private int currentPage = -1, pageCount;
    private f_2 onPageChange;
    private com.github.barteksc.pdfviewer.l.a scrollHandle;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroll = new ScrollView(context);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(pages);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scroll.setOnScrollChangeListener((v, x, y, oldX, oldY) -> showPage(pageAt(y + scroll.getHeight() / 2)));
    }

    public b_2 u(File file) {
        return new b_2(file);
    }

    public PdfDocument.Meta getDocumentMeta() {
        return document.meta;
    }

    public List<PdfDocument.Bookmark> getTableOfContents() {
        return document.bookmarks;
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
        if (onPageChange != null) onPageChange.N(page, pageCount);
    }

    private void load(b_2 cfg) {
        PDFBoxResourceLoader.init(getContext());
        pages.removeAllViews();
        currentPage = -1;
        onPageChange = cfg.onPageChange;
        int spacingPx = Math.round(cfg.spacing * getResources().getDisplayMetrics().density);
        int width = getResources().getDisplayMetrics().widthPixels;
        try (PDDocument doc = PDDocument.load(cfg.file)) {
            document = new PdfDocument(doc);
            PDFRenderer renderer = new PDFRenderer(doc);
            if (!cfg.annotations) renderer.setAnnotationsFilter(annotation -> false);
            pageCount = doc.getNumberOfPages();
            for (int i = 0; i < pageCount; i++) {
                ImageView page = new ImageView(getContext());
                page.setAdjustViewBounds(true);
                if (cfg.fitPolicy != com.github.barteksc.pdfviewer.n.b_2.WIDTH && getHeight() > 0) page.setMaxHeight(getHeight());
                try {
                    page.setImageBitmap(renderer.renderImage(i, width / doc.getPage(i).getCropBox().getWidth(), ImageType.RGB));
                } catch (IOException | RuntimeException e) {
                    if (cfg.onPageError != null) cfg.onPageError.t(i, e);
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp.topMargin = i == 0 ? 0 : spacingPx;
                pages.addView(page, lp);
            }
        } catch (IOException e) {
            Log.e("PDFView", "Cannot open " + cfg.file, e);
            return;
        }
        if (scrollHandle != null) removeView(scrollHandle);
        scrollHandle = cfg.scrollHandle;
        if (scrollHandle != null) addView(scrollHandle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        if (cfg.onLoad != null) cfg.onLoad.Q(pageCount);
        if (pageCount == 0) return;
        int page = Math.max(0, Math.min(cfg.defaultPage, pageCount - 1));
        showPage(page);
        scroll.post(() -> scroll.scrollTo(0, pages.getChildAt(page).getTop()));
    }

    /** The configurator: defaultPage, enableAnnotationRendering, load, onLoad, onPageChange, onPageError, pageFitPolicy, scrollHandle, spacing. */
    public class b_2 {
        private final File file;
        private int defaultPage, spacing;
        private boolean annotations;
        private d_2 onLoad;
        private f_2 onPageChange;
        private g_2 onPageError;
        private com.github.barteksc.pdfviewer.n.b_2 fitPolicy = com.github.barteksc.pdfviewer.n.b_2.WIDTH;
        private com.github.barteksc.pdfviewer.l.a scrollHandle;

        b_2(File file) {
            this.file = file;
        }

        public b_2 a(int defaultPage) { this.defaultPage = defaultPage; return this; }

        public b_2 b(boolean annotations) { this.annotations = annotations; return this; }

        public void c() { load(this); }

        public b_2 d(d_2 onLoad) { this.onLoad = onLoad; return this; }

        public b_2 e(f_2 onPageChange) { this.onPageChange = onPageChange; return this; }

        public b_2 f(g_2 onPageError) { this.onPageError = onPageError; return this; }

        public b_2 g(com.github.barteksc.pdfviewer.n.b_2 fitPolicy) { this.fitPolicy = fitPolicy; return this; }

        public b_2 h(com.github.barteksc.pdfviewer.l.a scrollHandle) { this.scrollHandle = scrollHandle; return this; }

        public b_2 i(int spacing) { this.spacing = spacing; return this; }
    }
}
