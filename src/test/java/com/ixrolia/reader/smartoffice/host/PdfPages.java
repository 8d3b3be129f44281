// Stand-in for the host's android.graphics.pdf.PdfDocument, whose drawing and writing are native in the Android
// framework and missing under Robolectric: each started page hands out a Canvas over a white Bitmap of the page's
// size, finishing keeps that picture, writeTo writes one PDF page a picture through PDFBox. Registered for the
// start runner and every test in robolectric.properties.
package com.ixrolia.reader.smartoffice.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@Implements(PdfDocument.class)
public class PdfPages {
    private final List<Bitmap> finished = new ArrayList<>();
    private Bitmap current;

    @Implementation
    protected void __constructor__() {
        // the framework makes its native document here; the pages are kept by this stand-in instead
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        current = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        current.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(current);
        canvas.setDensity(Bitmap.DENSITY_NONE); // a page is drawn in points, bitmaps unscaled
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        finished.add(current);
        current = null;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(); // PDFBox closes what it saves to; the caller's stream stays open
        try (PDDocument document = new PDDocument()) {
            for (Bitmap bitmap : finished) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                image.setRGB(0, 0, width, height, pixels, 0, width);
                PDPage page = new PDPage(new PDRectangle(width, height));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.drawImage(LosslessFactory.createFromImage(document, image), 0, 0, width, height);
                }
            }
            document.save(bytes);
        }
        bytes.writeTo(out);
    }

    @Implementation
    protected void close() {
        finished.clear();
        current = null;
    }
}
