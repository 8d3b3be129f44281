/*
 * Accepts only file names whose extension is pdf, ignoring case, using a one-entry static set
 * filled on first use.
 */
package com.ixrolia.reader.smartoffice.utils.validators;

import java.util.HashSet;

public class PdfFileValidator implements Validatable {


    private static HashSet<String> pdfSet;

    public static PdfFileValidator create() {
        return new PdfFileValidator();
    }

    private PdfFileValidator() {

    }

    @Override
    public boolean validate(String fileName) {
        if (pdfSet == null) {
            pdfSet = new HashSet<>();
            pdfSet.add("pdf");
        }
        // Names with no extension give false.
        return FileFormatValidateUtil.fileInFormats(pdfSet, fileName);
    }
}
