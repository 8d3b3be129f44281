// Small working replacement for com.cloudmersive.client (not served here), written from this app's calls.
package com.cloudmersive.client;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.extractor.POITextExtractor;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.ooxml.extractor.POIXMLExtractorFactory;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.FileMagic;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.sl.extractor.SlideShowExtractor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts a document to PDF on the device: Apache POI reads the text of a .docx, .doc, .xlsx, .xls, .pptx
 * or .ppt file (the format is told from the file's content), any other file is taken as UTF-8 text, and
 * PDFBox writes that text as A4 pages, lines wrapped to the page width and a new page begun when one is full.
 */
public class ConvertDocumentApi {

    private static final float FONT_SIZE = 11f;
    private static final float LEADING = FONT_SIZE * 1.4f;
    private static final float MARGIN = 50f;

    /** TrueType fonts tried in turn (Android, then desktop Linux); Helvetica when none is there. */
    private static final String[] FONT_FILES = {
            "/system/fonts/Roboto-Regular.ttf",
            "/system/fonts/DroidSans.ttf",
            "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"
    };

    public byte[] convertDocumentAutodetectToPdf(File inputFile) throws IOException {
        if (inputFile == null || !inputFile.isFile()) {
            throw new IOException("input file not found: " + inputFile);
        }
        FileMagic magic = FileMagic.valueOf(inputFile);
        if (magic == FileMagic.OOXML || magic == FileMagic.OLE2) {
            return writePdf(extractText(inputFile));
        }
        return writePdf(new String(Files.readAllBytes(inputFile.toPath()), StandardCharsets.UTF_8));
    }

    /** The document's text as POI reads it; the office engine's stand-in shows it too. */
    public static String extractText(File file) throws IOException {
        FileMagic magic = FileMagic.valueOf(file);
        if (magic == FileMagic.OOXML) {
            return extractOoxml(file);
        }
        if (magic == FileMagic.OLE2) {
            return extractOle2(file);
        }
        throw new IOException("unsupported document format: " + magic);
    }

    /** .docx, .xlsx, .pptx: the package's content types tell which extractor (XWPF, XSSF, XSLF) applies. */
    private static String extractOoxml(File file) throws IOException {
        OPCPackage pkg;
        try {
            pkg = OPCPackage.open(file, PackageAccess.READ);
        } catch (InvalidFormatException e) {
            throw new IOException(e);
        }
        POITextExtractor extractor = null;
        try {
            extractor = new POIXMLExtractorFactory().create(pkg);
            if (extractor == null) {
                throw new IOException("unsupported OOXML document");
            }
            return extractor.getText();
        } finally {
            if (extractor != null) {
                extractor.close();
            } else {
                pkg.revert();
            }
        }
    }

    /** .doc, .xls, .ppt: the stream names in the OLE2 file tell which one it is. */
    private static String extractOle2(File file) throws IOException {
        POIFSFileSystem fs = new POIFSFileSystem(file, true);
        try {
            DirectoryNode root = fs.getRoot();
            if (root.hasEntry("WordDocument")) {
                WordExtractor extractor = new WordExtractor(fs);
                return extractor.getText();
            }
            if (root.hasEntry("Workbook") || root.hasEntry("WORKBOOK") || root.hasEntry("BOOK")) {
                ExcelExtractor extractor = new ExcelExtractor(new HSSFWorkbook(fs));
                extractor.setIncludeSheetNames(true);
                return extractor.getText();
            }
            if (root.hasEntry("PowerPoint Document")) {
                SlideShowExtractor<?, ?> extractor = new SlideShowExtractor<>(new HSLFSlideShow(fs));
                return extractor.getText();
            }
            throw new IOException("unsupported OLE2 document");
        } finally {
            fs.close();
        }
    }

    private static byte[] writePdf(String text) throws IOException {
        PDDocument document = new PDDocument();
        try {
            PDFont font = loadFont(document);
            PDRectangle pageSize = PDRectangle.A4;
            float width = pageSize.getWidth() - 2 * MARGIN;

            List<String> lines = new ArrayList<>();
            Map<Integer, Boolean> encodable = new HashMap<>();
            for (String paragraph : normalize(text).split("\n", -1)) {
                wrap(printable(paragraph, font, encodable), font, width, lines);
            }

            int index = 0;
            do {
                PDPage page = new PDPage(pageSize);
                document.addPage(page);
                PDPageContentStream stream = new PDPageContentStream(document, page);
                try {
                    stream.beginText();
                    stream.setFont(font, FONT_SIZE);
                    stream.setLeading(LEADING);
                    stream.newLineAtOffset(MARGIN, pageSize.getHeight() - MARGIN - FONT_SIZE);
                    float y = pageSize.getHeight() - MARGIN - FONT_SIZE;
                    while (index < lines.size() && y >= MARGIN) {
                        stream.showText(lines.get(index++));
                        stream.newLine();
                        y -= LEADING;
                    }
                    stream.endText();
                } finally {
                    stream.close();
                }
            } while (index < lines.size());

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        } finally {
            document.close();
        }
    }

    private static PDFont loadFont(PDDocument document) {
        for (String path : FONT_FILES) {
            File file = new File(path);
            if (!file.isFile()) continue;
            try {
                return PDType0Font.load(document, file);
            } catch (IOException | RuntimeException e) {
                // try the next one
            }
        }
        return PDType1Font.HELVETICA;
    }

    private static String normalize(String text) {
        if (text == null) return "";
        return text.replace("\r\n", "\n").replace('\r', '\n').replace("\t", "    ").replace('\u000b', '\n');
    }

    /** Drops control characters and puts '?' for characters the font has no glyph for. */
    private static String printable(String line, PDFont font, Map<Integer, Boolean> encodable) {
        StringBuilder out = new StringBuilder(line.length());
        int i = 0;
        while (i < line.length()) {
            int cp = line.codePointAt(i);
            i += Character.charCount(cp);
            if (Character.isISOControl(cp)) continue;

            Boolean ok = encodable.get(cp);
            if (ok == null) {
                try {
                    font.encode(new String(Character.toChars(cp)));
                    ok = Boolean.TRUE;
                } catch (IllegalArgumentException | IOException e) {
                    ok = Boolean.FALSE;
                }
                encodable.put(cp, ok);
            }
            if (ok) {
                out.appendCodePoint(cp);
            } else {
                out.append('?');
            }
        }
        return out.toString();
    }

    /** Breaks a paragraph into lines no wider than the width, at spaces where it can; an empty one stays a blank line. */
    private static void wrap(String paragraph, PDFont font, float width, List<String> lines) throws IOException {
        if (paragraph.isEmpty()) {
            lines.add("");
            return;
        }
        StringBuilder line = new StringBuilder();
        for (String word : paragraph.split(" ", -1)) {
            String candidate = line.length() == 0 ? word : line + " " + word;
            if (textWidth(font, candidate) <= width) {
                line.setLength(0);
                line.append(candidate);
                continue;
            }
            if (line.length() > 0) {
                lines.add(line.toString());
                line.setLength(0);
            }
            // a word wider than the line is cut wherever it must be
            while (textWidth(font, word) > width) {
                int cut = word.length() - 1;
                while (cut > 1 && textWidth(font, word.substring(0, cut)) > width) cut--;
                if (cut > 1 && Character.isHighSurrogate(word.charAt(cut - 1))) cut--;
                lines.add(word.substring(0, cut));
                word = word.substring(cut);
            }
            line.append(word);
        }
        lines.add(line.toString());
    }

    private static float textWidth(PDFont font, String text) throws IOException {
        return font.getStringWidth(text) / 1000f * FONT_SIZE;
    }
}
