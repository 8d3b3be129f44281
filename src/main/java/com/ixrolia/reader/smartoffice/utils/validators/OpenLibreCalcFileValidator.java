/*
 * Accepts only file names whose extension is ods. The check ignores case and uses a one-entry
 * static set filled on first use.
 */
package com.ixrolia.reader.smartoffice.utils.validators;

import java.util.HashSet;

public class OpenLibreCalcFileValidator implements Validatable {


    private static HashSet<String> calcSet;

    public static OpenLibreCalcFileValidator create() {
        return new OpenLibreCalcFileValidator();
    }

    private OpenLibreCalcFileValidator() {

    }

    @Override
    public boolean validate(String fileName) {
        // Later calls skip this block and reuse the set.
        if (calcSet == null) {
            calcSet = new HashSet<>();
            calcSet.add("ods");
        }
        return FileFormatValidateUtil.fileInFormats(calcSet, fileName);
    }
}
