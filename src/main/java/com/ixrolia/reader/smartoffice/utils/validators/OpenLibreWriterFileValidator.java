/*
 * Accepts only file names whose extension is odt. The check ignores case and uses a one-entry
 * static set that is created on the first validate call.
 */
package com.ixrolia.reader.smartoffice.utils.validators;

import java.util.HashSet;

public class OpenLibreWriterFileValidator implements Validatable {


    /**
     * Shared by every instance, since instances hold no state.
     */
    private static HashSet<String> openLibreWriterSet;

    public static OpenLibreWriterFileValidator create() {
        return new OpenLibreWriterFileValidator();
    }

    private OpenLibreWriterFileValidator() {

    }
    @Override
    public boolean validate(String fileName) {
        if (openLibreWriterSet == null) {
            openLibreWriterSet = new HashSet<>();
            openLibreWriterSet.add("odt");
        }
        return FileFormatValidateUtil.fileInFormats(openLibreWriterSet, fileName);
    }
}
