/*
 * Accepts file names whose extension is cell or nxl. The comparison ignores case, and the static
 * set is filled on the first validate call and then reused.
 */
package com.ixrolia.reader.smartoffice.utils.validators;

import java.util.HashSet;

public class HancomCellFileValidator implements Validatable {


    /**
     * Shared by all instances, since instances carry no state of their own.
     */
    private static HashSet<String> hancomCellSet;

    public static HancomCellFileValidator create() {
        return new HancomCellFileValidator();
    }

    private HancomCellFileValidator() {

    }

    @Override
    public boolean validate(String fileName) {
        if (hancomCellSet == null) {
            hancomCellSet = new HashSet<>();
            hancomCellSet.add("cell");
            hancomCellSet.add("nxl");
        }
        return FileFormatValidateUtil.fileInFormats(hancomCellSet, fileName);
    }
}
