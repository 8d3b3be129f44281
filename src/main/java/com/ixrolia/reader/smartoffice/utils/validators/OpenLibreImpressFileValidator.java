/*
 * Accepts only file names whose extension is odp. The check ignores case and uses a one-entry
 * static set that is created on the first validate call.
 */
package com.ixrolia.reader.smartoffice.utils.validators;

import java.util.HashSet;

public class OpenLibreImpressFileValidator implements Validatable {


    private static HashSet<String> openLibreImpressSet;

    public static OpenLibreImpressFileValidator create() {
        return new OpenLibreImpressFileValidator();
    }

    private OpenLibreImpressFileValidator() {

    }

    @Override
    public boolean validate(String fileName) {
        // Later calls skip this block and reuse the same set.
        if (openLibreImpressSet == null) {
            openLibreImpressSet = new HashSet<>();
            openLibreImpressSet.add("odp");
        }
        return FileFormatValidateUtil.fileInFormats(openLibreImpressSet, fileName);
    }
}
