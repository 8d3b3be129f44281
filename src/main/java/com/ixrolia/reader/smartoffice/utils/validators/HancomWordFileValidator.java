/*
 * Accepts file names whose extension is hwp or hwpx. The comparison ignores case, and the static
 * set is filled on the first validate call and then reused.
 */
package com.ixrolia.reader.smartoffice.utils.validators;

import java.util.HashSet;

public class HancomWordFileValidator implements Validatable {


    /**
     * Shared by all instances, since instances carry no state of their own.
     */
    private static HashSet<String> hancomWordSet;

    public static HancomWordFileValidator create() {
        return new HancomWordFileValidator();
    }

    private HancomWordFileValidator() {

    }

    @Override
    public boolean validate(String fileName) {
        if (hancomWordSet == null) {
            hancomWordSet = new HashSet<>();
            hancomWordSet.add("hwp");
            hancomWordSet.add("hwpx");
        }
        return FileFormatValidateUtil.fileInFormats(hancomWordSet, fileName);
    }
}
