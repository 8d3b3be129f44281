/*
 * Accepts file names whose extension is show or hpt. The comparison ignores case, and the static
 * set is filled on the first validate call and then reused.
 */
package com.ixrolia.reader.smartoffice.utils.validators;

import java.util.HashSet;

public class HancomShowFileValidator implements Validatable {


    /**
     * Shared by all instances, since instances carry no state of their own.
     */
    private static HashSet<String> hancomShowSet;

    public static HancomShowFileValidator create() {
        return new HancomShowFileValidator();
    }

    private HancomShowFileValidator() {

    }

    @Override
    public boolean validate(String fileName) {
        if (hancomShowSet == null) {
            hancomShowSet = new HashSet<>();
            hancomShowSet.add("show");
            hancomShowSet.add("hpt");
        }
        return FileFormatValidateUtil.fileInFormats(hancomShowSet, fileName);
    }
}
