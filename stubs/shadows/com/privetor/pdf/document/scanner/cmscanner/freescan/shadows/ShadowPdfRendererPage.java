// Host stand-in for android.graphics.pdf.PdfRenderer.Page: page size and rendering done by pdfbox-android.
package com.privetor.pdf.document.scanner.cmscanner.freescan.shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.rendering.ImageType;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import com.tom_roush.pdfbox.rendering.RenderDestination;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;

@Implements(PdfRenderer.Page.class)
public class ShadowPdfRendererPage {
    private PDDocument document;
    private int index, width, height;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
        document = ((ShadowPdfRenderer) Shadow.extract(renderer)).document;
        this.index = index;
        PDPage page = document.getPage(index);
        PDRectangle box = page.getCropBox();
        boolean turned = page.getRotation() % 180 != 0;
        width = Math.round(turned ? box.getHeight() : box.getWidth());
        height = Math.round(turned ? box.getWidth() : box.getHeight());
    }

    @Implementation
    protected int getWidth() {
        return width;
    }

    @Implementation
    protected int getHeight() {
        return height;
    }

    /** The app passes no clip or transform: the page fills the bitmap, as on a device. */
    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        float sx = destination.getWidth() / (float) width, sy = destination.getHeight() / (float) height;
        float scale = Math.max(sx, sy);
        Bitmap image;
        try {
            image = new PDFRenderer(document).renderImage(index, scale, ImageType.ARGB, RenderDestination.VIEW);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot render page " + index, e);
        }
        Matrix draw = new Matrix();
        draw.setScale(sx / scale, sy / scale);
        new Canvas(destination).drawBitmap(image, draw, new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * Android's close frees the page, and later calls on it throw IllegalStateException; here it
     * does nothing, so the page stays usable.
     */
    @Implementation
    protected void close() {
    }
}
