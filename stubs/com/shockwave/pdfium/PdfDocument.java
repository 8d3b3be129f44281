// Plain stand-in for the native Pdfium renderer (com.shockwave.pdfium): an open document, held as PDFBox reads it.
package com.shockwave.pdfium;

import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfDocument {
    final PDDocument document;
    final PDFRenderer renderer;

    PdfDocument(PDDocument document) {
        this.document = document;
        this.renderer = new PDFRenderer(document);
    }

    /** The document information. */
    public static class Meta {
        private final String title;
        private final String author;
        private final String creator;

        Meta(String title, String author, String creator) {
            this.title = title;
            this.author = author;
            this.creator = creator;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getCreator() {
            return creator;
        }
    }

    /** An entry of the outline: its title and the index of the page it opens. */
    public static class Bookmark {
        private final String title;
        private final long pageIdx;

        Bookmark(String title, long pageIdx) {
            this.title = title;
            this.pageIdx = pageIdx;
        }

        public String getTitle() {
            return title;
        }

        public long getPageIdx() {
            return pageIdx;
        }
    }

    /** A link annotation: its area in page space, and the page or the address it goes to. */
    public static class Link {
        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }
}
