// Plain stand-in for the native Pdfium renderer (com.shockwave.pdfium): the served library is Java over a native
// library built for Android, which this JVM cannot load. This one reads, measures and draws documents with PDFBox.
// Only the members that PDFView (android-pdf-viewer) and the app call.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public class PdfiumCore {
    private final int densityDpi;

    public PdfiumCore(Context context) {
        densityDpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return newDocument(fd, null);
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd)) {
            return newDocument(in.readAllBytes(), password);
        }
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        try {
            return new PdfDocument(PDDocument.load(data, password == null ? "" : password));
        } catch (InvalidPasswordException e) {
            throw new PdfPasswordException(e.getMessage());
        }
    }

    public synchronized int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    /** Pdfium loads a page before it is drawn; PDFBox only needs it to be there. */
    public synchronized long openPage(PdfDocument doc, int pageIndex) {
        doc.document.getPage(pageIndex);
        return pageIndex;
    }

    public synchronized int getPageWidthPoint(PdfDocument doc, int pageIndex) {
        return Math.round(points(doc, pageIndex)[0]);
    }

    public synchronized int getPageHeightPoint(PdfDocument doc, int pageIndex) {
        return Math.round(points(doc, pageIndex)[1]);
    }

    /** The page's size in pixels at the screen's density. */
    public synchronized Size getPageSize(PdfDocument doc, int pageIndex) {
        float[] points = points(doc, pageIndex);
        return new Size(Math.round(points[0] * densityDpi / 72), Math.round(points[1] * densityDpi / 72));
    }

    /** Width and height of the shown page in points: its crop box, turned by its rotation. */
    private static float[] points(PdfDocument doc, int pageIndex) {
        PDPage page = doc.document.getPage(pageIndex);
        PDRectangle box = page.getCropBox();
        return page.getRotation() % 180 == 0
                ? new float[]{box.getWidth(), box.getHeight()} : new float[]{box.getHeight(), box.getWidth()};
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY) {
        renderPageBitmap(doc, bitmap, pageIndex, startX, startY, drawSizeX, drawSizeY, false);
    }

    /**
     * Draws the whole page scaled to drawSizeX x drawSizeY with its top left corner at (startX, startY) of the
     * bitmap; only the part that falls on the bitmap is written. The viewer's render thread may still ask for a page
     * of a document it has just closed (and dropped): nothing is drawn then.
     */
    public synchronized void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                              int drawSizeX, int drawSizeY, boolean renderAnnot) {
        if (doc == null || doc.document.getDocument().isClosed()) return;
        int left = Math.max(startX, 0);
        int top = Math.max(startY, 0);
        int width = Math.min(startX + drawSizeX, bitmap.getWidth()) - left;
        int height = Math.min(startY + drawSizeY, bitmap.getHeight()) - top;
        if (width <= 0 || height <= 0) return;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setBackground(Color.WHITE);
        graphics.clearRect(0, 0, width, height);
        graphics.translate(startX - left, startY - top);
        float[] points = points(doc, pageIndex);
        try {
            doc.renderer.setAnnotationsFilter(annotation -> renderAnnot);
            doc.renderer.renderPageToGraphics(pageIndex, graphics, drawSizeX / points[0], drawSizeY / points[1]);
        } catch (IOException e) {
            Log.e("PdfiumCore", "page " + pageIndex + " not drawn", e);
        } finally {
            graphics.dispose();
        }
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        bitmap.setPixels(pixels, 0, width, left, top, width, height);
    }

    public synchronized PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        PDDocumentInformation info = doc.document.getDocumentInformation();
        return new PdfDocument.Meta(info.getTitle(), info.getAuthor(), info.getCreator());
    }

    /** The outline's top entries. */
    public synchronized List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        List<PdfDocument.Bookmark> bookmarks = new ArrayList<>();
        PDDocumentOutline outline = doc.document.getDocumentCatalog().getDocumentOutline();
        if (outline == null) return bookmarks;
        try {
            for (PDOutlineItem item : outline.children()) {
                PDPage page = item.findDestinationPage(doc.document);
                bookmarks.add(new PdfDocument.Bookmark(item.getTitle(), page == null ? -1 : doc.document.getPages().indexOf(page)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bookmarks;
    }

    /** The page's link annotations, their areas in page space (top above bottom, as PDF counts). */
    public synchronized List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        List<PdfDocument.Link> links = new ArrayList<>();
        try {
            for (PDAnnotation annotation : doc.document.getPage(pageIndex).getAnnotations()) {
                if (!(annotation instanceof PDAnnotationLink)) continue;
                PDAnnotationLink link = (PDAnnotationLink) annotation;
                PDAction action = link.getAction();
                PDDestination destination = action instanceof PDActionGoTo ? ((PDActionGoTo) action).getDestination() : link.getDestination();
                if (destination instanceof PDNamedDestination) {
                    destination = doc.document.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) destination);
                }
                Integer page = destination instanceof PDPageDestination ? ((PDPageDestination) destination).retrievePageNumber() : null;
                String uri = action instanceof PDActionURI ? ((PDActionURI) action).getURI() : null;
                PDRectangle box = link.getRectangle();
                RectF bounds = new RectF(box.getLowerLeftX(), box.getUpperRightY(), box.getUpperRightX(), box.getLowerLeftY());
                links.add(new PdfDocument.Link(bounds, page, uri));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return links;
    }

    /**
     * Maps an area in page space to the device area where the page is drawn at (startX, startY) with the given size.
     * The viewer always passes rotate 0, and so does this mapping.
     */
    public synchronized RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                              int rotate, RectF coords) {
        PDRectangle box = doc.document.getPage(pageIndex).getCropBox();
        float scaleX = sizeX / box.getWidth();
        float scaleY = sizeY / box.getHeight();
        return new RectF(startX + (coords.left - box.getLowerLeftX()) * scaleX, startY + (box.getUpperRightY() - coords.top) * scaleY,
                startX + (coords.right - box.getLowerLeftX()) * scaleX, startY + (box.getUpperRightY() - coords.bottom) * scaleY);
    }

    public synchronized void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
