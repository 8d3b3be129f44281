/*
 * Accepts file names whose extension is one of ten entries: the dot, xlt and pot families plus
 * xlsm and pptm. The static set is filled on first use. Every entry here also appears in
 * OfficeMicrosoftValidator's set, so a name passing this check passes that one too.
 */
package com.ixrolia.reader.smartoffice.utils.validators;

import java.util.HashSet;

public class MsOfficeTemplateFileValidator implements Validatable {


    private static HashSet<String> msTemplateSet;

    public static MsOfficeTemplateFileValidator create() {
        return new MsOfficeTemplateFileValidator();
    }

    private MsOfficeTemplateFileValidator() {

    }

    @Override
    public boolean validate(String fileName) {
        if (msTemplateSet == null) {
            msTemplateSet = new HashSet<>();
            msTemplateSet.add("dot");
            msTemplateSet.add("dotx");
            msTemplateSet.add("xlt");
            msTemplateSet.add("xltx");
            msTemplateSet.add("xlsm");
            msTemplateSet.add("xltm");
            msTemplateSet.add("pot");
            msTemplateSet.add("potx");
            msTemplateSet.add("potm");
            msTemplateSet.add("pptm");
        }
        // Extension case is ignored, so Letter.DOTX is treated like letter.dotx.
        return FileFormatValidateUtil.fileInFormats(msTemplateSet, fileName);
    }
}
