/*
 * Accepts file names whose extension is txt, text, csv or log, ignoring case. The static set is
 * built on the first validate call and reused afterwards.
 */
package com.ixrolia.reader.smartoffice.utils.validators;

import java.util.HashSet;

public class TextFileValidator implements Validatable {


    private static HashSet<String> textFileSet;

    public static TextFileValidator create() {
        return new TextFileValidator();
    }

    private TextFileValidator() {

    }

    @Override
    public boolean validate(String fileName) {
        if (textFileSet == null) {
            textFileSet = new HashSet<>();
            textFileSet.add("txt");
            textFileSet.add("text");
            textFileSet.add("csv");
            textFileSet.add("log");
        }
        // Null, empty or extension-less names return false.
        return FileFormatValidateUtil.fileInFormats(textFileSet, fileName);
    }
}
