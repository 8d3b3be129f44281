/*
 * Accepts file names whose extension is doc or docx. The comparison ignores case, and the static
 * set is filled lazily on the first validate call.
 */
package com.ixrolia.reader.smartoffice.utils.validators;

import java.util.HashSet;

public class MsWordFileValidator implements Validatable {


    /**
     * Shared by all instances; instances hold no state.
     */
    private static HashSet<String> msWordSet;

    public static MsWordFileValidator create() {
        return new MsWordFileValidator();
    }

    private MsWordFileValidator() {

    }

    @Override
    public boolean validate(String fileName) {
        if (msWordSet == null) {
            msWordSet = new HashSet<>();
            msWordSet.add("doc");
            msWordSet.add("docx");
        }
        return FileFormatValidateUtil.fileInFormats(msWordSet, fileName);
    }
}
