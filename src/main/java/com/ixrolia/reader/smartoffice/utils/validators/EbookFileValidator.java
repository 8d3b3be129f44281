/*
 * Accepts file names whose extension is epub, in any letter case, by checking a one-entry static
 * set built on first use.
 */
package com.ixrolia.reader.smartoffice.utils.validators;

import java.util.HashSet;

public class EbookFileValidator implements Validatable {


    private static HashSet<String> ebookSet;

    public static EbookFileValidator create() {
        return new EbookFileValidator();
    }

    private EbookFileValidator() {

    }

    @Override
    public boolean validate(String fileName) {
        if (ebookSet == null) {
            ebookSet = new HashSet<>();
            ebookSet.add("epub");
        }
        // Names without an extension return false.
        return FileFormatValidateUtil.fileInFormats(ebookSet, fileName);
    }
}
