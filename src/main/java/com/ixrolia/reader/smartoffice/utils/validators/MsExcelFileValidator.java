/*
 * Accepts file names whose extension is xls or xlsx. The comparison ignores case, and the static
 * set is filled lazily on the first validate call.
 */
package com.ixrolia.reader.smartoffice.utils.validators;

import java.util.HashSet;

public class MsExcelFileValidator implements Validatable {


    /**
     * Shared by all instances; instances hold no state.
     */
    private static HashSet<String> msExcelSet;

    public static MsExcelFileValidator create() {
        return new MsExcelFileValidator();
    }

    private MsExcelFileValidator() {

    }

    @Override
    public boolean validate(String fileName) {
        if (msExcelSet == null) {
            msExcelSet = new HashSet<>();
            msExcelSet.add("xls");
            msExcelSet.add("xlsx");
        }
        return FileFormatValidateUtil.fileInFormats(msExcelSet, fileName);
    }
}
