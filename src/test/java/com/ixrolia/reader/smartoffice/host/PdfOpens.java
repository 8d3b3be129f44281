// Stand-in for the host's android.graphics.pdf.PdfRenderer, which opens a PDF through the framework's native
// Pdfium and throws under Robolectric: PDFBox opens it instead; a PDF that needs a password is refused with a
// SecurityException and anything else unreadable with an IOException, as the framework does. Registered for the
// start runner and every test in robolectric.properties.
package com.ixrolia.reader.smartoffice.host;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;

@Implements(PdfRenderer.class)
public class PdfOpens {
    private ParcelFileDescriptor input;
    private PDDocument document;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        try {
            document = PDDocument.load(new FileInputStream(input.getFileDescriptor()));
        } catch (InvalidPasswordException e) {
            throw new SecurityException("password required or incorrect password");
        } catch (IOException e) {
            throw new IOException("file not in PDF format or corrupted");
        }
        this.input = input;
    }

    @Implementation
    protected void close() {
        IOUtils.closeQuietly(document);
        IOUtils.closeQuietly(input);
    }
}
