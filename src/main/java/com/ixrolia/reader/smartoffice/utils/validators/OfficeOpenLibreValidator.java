/*
 * Accepts file names whose extension is one of nine entries: odt, ods, odp and the six template
 * and flat-file extensions. It equals the union of the Writer, Calc, Impress and Template
 * validators' sets, so a name any of them accepts also passes here.
 */
package com.ixrolia.reader.smartoffice.utils.validators;

import java.util.HashSet;

public class OfficeOpenLibreValidator implements Validatable {


    /**
     * Filled on the first validate call and then shared by all instances.
     */
    private static HashSet<String> openLibreSet;

    public static OfficeOpenLibreValidator create() {
        return new OfficeOpenLibreValidator();
    }

    private OfficeOpenLibreValidator() {

    }

    @Override
    public boolean validate(String fileName) {
        if (openLibreSet == null) {
            openLibreSet = new HashSet<>();
            openLibreSet.add("odt");
            openLibreSet.add("ods");
            openLibreSet.add("odp");
            openLibreSet.add("ott");
            openLibreSet.add("ots");
            openLibreSet.add("otp");
            openLibreSet.add("fodt");
            openLibreSet.add("fods");
            openLibreSet.add("fodp");
        }
        return FileFormatValidateUtil.fileInFormats(openLibreSet, fileName);
    }
}
