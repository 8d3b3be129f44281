/*
 * Accepts only file names whose extension is md. It uses a static set filled on first use and the
 * shared check in FileFormatValidateUtil.
 */
package com.ixrolia.reader.smartoffice.utils.validators;

import java.util.HashSet;

public class CodeMarkDownFileValidator implements Validatable {


    private static HashSet<String> markDownSet;

    public static CodeMarkDownFileValidator create() {
        return new CodeMarkDownFileValidator();
    }

    private CodeMarkDownFileValidator() {

    }

    @Override
    public boolean validate(String fileName) {
        if (markDownSet == null) {
            markDownSet = new HashSet<>();
            markDownSet.add("md");
        }
        // Null or empty names return false.
        return FileFormatValidateUtil.fileInFormats(markDownSet, fileName);
    }
}
