// Stand-in for pdfium-android's PdfDocument (needs native pdfium): metadata and outline read with pdfbox-android.
package com.shockwave.pdfium;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDDocumentInformation;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PdfDocument {
    public final Meta meta = new Meta();
    public final List<Bookmark> bookmarks;

    public PdfDocument(PDDocument doc) {
        PDDocumentInformation info = doc.getDocumentInformation();
        meta.title = info.getTitle();
        meta.author = info.getAuthor();
        meta.subject = info.getSubject();
        meta.keywords = info.getKeywords();
        meta.creator = info.getCreator();
        meta.producer = info.getProducer();
        meta.creationDate = info.getCustomMetadataValue("CreationDate");
        meta.modDate = info.getCustomMetadataValue("ModDate");
        bookmarks = readOutline(doc, doc.getDocumentCatalog().getDocumentOutline());
    }

    private static List<Bookmark> readOutline(PDDocument doc, PDOutlineNode node) {
        List<Bookmark> list = new ArrayList<>();
        if (node == null) return list;
        for (PDOutlineItem item : node.children()) {
            Bookmark b = new Bookmark();
            b.title = item.getTitle();
            try {
                b.pageIdx = doc.getPages().indexOf(item.findDestinationPage(doc));
            } catch (IOException | RuntimeException e) {
                b.pageIdx = -1;
            }
            b.children = readOutline(doc, item);
            list.add(b);
        }
        return list;
    }

    public static class Meta {
        String title, author, subject, keywords, creator, producer, creationDate, modDate;

        public String a() { return author; }

        public String b() { return creationDate; }

        public String c() { return creator; }

        public String d() { return keywords; }

        public String e() { return modDate; }

        public String f() { return producer; }

        public String g() { return subject; }

        public String h() { return title; }
    }

    public static class Bookmark {
        List<Bookmark> children;
        String title;
        long pageIdx;

        public List<Bookmark> a() { return children; }

        public long b() { return pageIdx; }

        public String c() { return title; }

        public boolean d() { return !children.isEmpty(); }
    }
}
