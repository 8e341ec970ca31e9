// Stand-in for the part of pdfium-android's PdfiumCore that reads a document's metadata and outline
// (PdfiumCore needs native pdfium): read with pdfbox-android into pdfium-android's own PdfDocument.Meta
// and PdfDocument.Bookmark, whose fields only this package can set.
package com.shockwave.pdfium;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDDocumentInformation;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PdfboxReader {
    private PdfboxReader() {
    }

    public static PdfDocument.Meta getDocumentMeta(PDDocument doc) {
        PDDocumentInformation info = doc.getDocumentInformation();
        PdfDocument.Meta meta = new PdfDocument.Meta();
        meta.title = info.getTitle();
        meta.author = info.getAuthor();
        meta.subject = info.getSubject();
        meta.keywords = info.getKeywords();
        meta.creator = info.getCreator();
        meta.producer = info.getProducer();
        // The dates are read as raw strings of these info entries and are not parsed.
        meta.creationDate = info.getCustomMetadataValue("CreationDate");
        meta.modDate = info.getCustomMetadataValue("ModDate");
        return meta;
    }

    public static List<PdfDocument.Bookmark> getTableOfContents(PDDocument doc) {
        List<PdfDocument.Bookmark> list = new ArrayList<>();
        readOutline(doc, doc.getDocumentCatalog().getDocumentOutline(), list);
        return list;
    }

    private static void readOutline(PDDocument doc, PDOutlineNode node, List<PdfDocument.Bookmark> list) {
        if (node == null) return;
        for (PDOutlineItem item : node.children()) {
            PdfDocument.Bookmark b = new PdfDocument.Bookmark();
            b.title = item.getTitle();
            try {
                // pageIdx is -1 when the destination page cannot be found or when resolving it
                // throws.
                b.pageIdx = doc.getPages().indexOf(item.findDestinationPage(doc));
            } catch (IOException | RuntimeException e) {
                b.pageIdx = -1;
            }
            readOutline(doc, item, b.getChildren());
            list.add(b);
        }
    }
}
