/*
 * convert guards against a null file and delegates to text2Pdf. text2Pdf reads the text as UTF-8
 * line by line, draws it row by row onto PdfDocument pages and writes the document out. text2Pdf
 * either returns true or throws; convert logs any exception and returns null. The resultFilePath
 * field is shared by the two and is set only after a complete write.
 */
package com.ixrolia.reader.smartoffice.utils.convertors;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.util.Log;

import com.ixrolia.reader.smartoffice.utils.CloseUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.luseen.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * Writes a text file as a PDF into the given folder ("notes.txt" gives "notes.txt.pdf"): A4 pages,
 * long lines wrapped at the margin. convert returns the PDF's path, or null when the text could not
 * be read or the PDF not written.
 */
public class Text2PdfConvertor implements Convertable {
    // A4 in points
    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    private static final int MARGIN = 36;
    private static final float TEXT_SIZE = 10f;

    private final File folder;
    private String resultFilePath;

    public Text2PdfConvertor(File folder) {
        this.folder = folder;
    }

    @Override
    public String convert(File file) {
        if (ObjectUtil.isNull(file)) {
            return null;
        }
        try {
            if (text2Pdf(file.getAbsolutePath())) {
                return resultFilePath;
            }
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }
        return null;
    }

    private boolean text2Pdf(String filePath) throws Exception {
        String resultFilePath = new File(folder, new File(filePath).getName() + ".pdf").getPath();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(TEXT_SIZE);
        float lineHeight = paint.getFontSpacing();
        // Usable row width: 595 - 2 * 36 = 523 points.
        float maxWidth = PAGE_WIDTH - 2 * MARGIN;

        PdfDocument document = new PdfDocument();
        BufferedReader reader = null;
        FileOutputStream out = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"));
            PdfDocument.Page page = null;
            int pageNumber = 0;
            float y = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                // Tabs become four spaces before measuring, so breakText and drawText see the same
                // characters.
                line = line.replace("\t", "    ");
                // Each pass draws one row and cuts its characters off the front of line. The
                // Math.max(1, ...) cut removes at least one character, so the loop ends even when
                // a single glyph is wider than maxWidth.
                do {
                    // the part of the line that fits the width; an empty line still takes a row
                    int count = line.isEmpty() ? 0 : Math.max(1, paint.breakText(line, true, maxWidth, null));
                    // A new page starts when none is open or the next row would pass 842 - 36 =
                    // 806; y then restarts at the top margin, and page numbers count up from 1.
                    if (page == null || y + lineHeight > PAGE_HEIGHT - MARGIN) {
                        if (page != null) {
                            document.finishPage(page);
                        }
                        page = document.startPage(new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, ++pageNumber).create());
                        y = MARGIN;
                    }
                    y += lineHeight;
                    // Drawing at y minus the descent puts the bottoms of the glyphs on the row's
                    // lower edge, y.
                    page.getCanvas().drawText(line, 0, count, MARGIN, y - paint.descent(), paint);
                    line = line.substring(count);
                } while (!line.isEmpty());
            }
            // an empty text gives one empty page
            if (page == null) {
                page = document.startPage(new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, 1).create());
            }
            // The loop finishes a page only when it opens the next one, so the last page is
            // finished here.
            document.finishPage(page);

            // The output file is opened only after every page is laid out, so a read failure
            // creates no output file.
            out = new FileOutputStream(resultFilePath);
            document.writeTo(out);
        } finally {
            CloseUtil.close(reader, out);
            document.close();
        }

        this.resultFilePath = resultFilePath;
        return true;
    }
}
