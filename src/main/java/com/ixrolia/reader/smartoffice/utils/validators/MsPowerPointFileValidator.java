/*
 * Accepts file names whose extension is ppt or pptx. The comparison ignores case, and the static
 * set is filled lazily on the first validate call.
 */
package com.ixrolia.reader.smartoffice.utils.validators;

import java.util.HashSet;

public class MsPowerPointFileValidator implements Validatable {


    /**
     * Shared by all instances; instances hold no state.
     */
    private static HashSet<String> msPptxSet;

    public static MsPowerPointFileValidator create() {
        return new MsPowerPointFileValidator();
    }

    private MsPowerPointFileValidator() {

    }

    @Override
    public boolean validate(String fileName) {
        if (msPptxSet == null) {
            msPptxSet = new HashSet<>();
            msPptxSet.add("ppt");
            msPptxSet.add("pptx");
        }
        return FileFormatValidateUtil.fileInFormats(msPptxSet, fileName);
    }
}
