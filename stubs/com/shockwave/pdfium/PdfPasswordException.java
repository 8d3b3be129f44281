// Plain stand-in for the native Pdfium renderer (com.shockwave.pdfium, whose library is built for Android only):
// a document that needs a password it was not given, or was given a wrong one.
package com.shockwave.pdfium;

import java.io.IOException;

public class PdfPasswordException extends IOException {
    public PdfPasswordException(String message) {
        super(message);
    }
}
