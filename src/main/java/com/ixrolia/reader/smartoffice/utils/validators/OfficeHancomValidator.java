/*
 * Accepts file names whose extension is any of six entries, hwp, hwpx, hpt, show, nxl or cell.
 * These are exactly the union of the three single-format validators for hwp/hwpx, show/hpt and
 * cell/nxl, so any name one of them accepts passes here.
 */
package com.ixrolia.reader.smartoffice.utils.validators;

import java.util.HashSet;

public class OfficeHancomValidator implements Validatable {


    /**
     * Built once on the first validate call and reused by every instance.
     */
    private static HashSet<String> hancomOfficeSet;

    public static OfficeHancomValidator create() {
        return new OfficeHancomValidator();
    }

    private OfficeHancomValidator() {

    }

    @Override
    public boolean validate(String fileName) {
        if (hancomOfficeSet == null) {
            hancomOfficeSet = new HashSet<>();
            hancomOfficeSet.add("hwp");
            hancomOfficeSet.add("hwpx");
            hancomOfficeSet.add("hpt");
            hancomOfficeSet.add("show");
            hancomOfficeSet.add("nxl");
            hancomOfficeSet.add("cell");
        }
        return FileFormatValidateUtil.fileInFormats(hancomOfficeSet, fileName);
    }
}
