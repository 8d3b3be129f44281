/*
 * Accepts only file names whose extension is rtf, ignoring case, via a static set filled on first
 * use.
 */
package com.ixrolia.reader.smartoffice.utils.validators;

import java.util.HashSet;

public class RtfFileValidator implements Validatable {


    /**
     * Although it shares its name with TextFileValidator's field, this static belongs to this
     * class alone.
     */
    private static HashSet<String> textFileSet;

    public static RtfFileValidator create() {
        return new RtfFileValidator();
    }

    private RtfFileValidator() {

    }

    @Override
    public boolean validate(String fileName) {
        if (textFileSet == null) {
            textFileSet = new HashSet<>();
            textFileSet.add("rtf");
        }
        return FileFormatValidateUtil.fileInFormats(textFileSet, fileName);
    }
}
