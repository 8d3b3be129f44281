/*
 * Accepts file names whose extension is ott, ots, otp, fodt, fods or fodp, ignoring case. All six
 * also sit in OfficeOpenLibreValidator's set, so every name passing here passes there as well.
 */
package com.ixrolia.reader.smartoffice.utils.validators;

import java.util.HashSet;

public class OpenLibreTemplateFileValidator implements Validatable {


    /**
     * Static, filled on first use and shared by all instances.
     */
    private static HashSet<String> openLibreTemplateSet;

    public static OpenLibreTemplateFileValidator create() {
        return new OpenLibreTemplateFileValidator();
    }

    private OpenLibreTemplateFileValidator() {

    }

    @Override
    public boolean validate(String fileName) {
        if (openLibreTemplateSet == null) {
            openLibreTemplateSet = new HashSet<>();
            openLibreTemplateSet.add("ott");
            openLibreTemplateSet.add("ots");
            openLibreTemplateSet.add("otp");
            openLibreTemplateSet.add("fodt");
            openLibreTemplateSet.add("fods");
            openLibreTemplateSet.add("fodp");
        }
        return FileFormatValidateUtil.fileInFormats(openLibreTemplateSet, fileName);
    }
}
