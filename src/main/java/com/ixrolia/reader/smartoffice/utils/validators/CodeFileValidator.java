/*
 * Reports whether a file name carries one of a fixed list of source-code extensions, such as java,
 * py, kt or hpp. The list lives in a static set built on the first validate call, and
 * FileFormatValidateUtil.fileInFormats pulls out the extension and does the lookup.
 */
package com.ixrolia.reader.smartoffice.utils.validators;

import java.util.HashSet;

public class CodeFileValidator implements Validatable {


    /**
     * Stays null until validate first runs, then is shared by every instance.
     */
    private static HashSet<String> codeFileSet;

    public static CodeFileValidator create() {
        return new CodeFileValidator();
    }

    private CodeFileValidator() {

    }

    @Override
    public boolean validate(String fileName) {
        if (codeFileSet == null) {
            codeFileSet = new HashSet<>();
            codeFileSet.add("java");
            codeFileSet.add("cpp");
            codeFileSet.add("c");
            codeFileSet.add("cs");
            codeFileSet.add("c++");
            codeFileSet.add("cxx");
            codeFileSet.add("csh");
            codeFileSet.add("vb");
            codeFileSet.add("py");
            codeFileSet.add("php");
            codeFileSet.add("scala");
            codeFileSet.add("kt");
            codeFileSet.add("rb");
            codeFileSet.add("h");
            codeFileSet.add("hh");
            codeFileSet.add("hs");
            codeFileSet.add("hpp");
            codeFileSet.add("p");
            codeFileSet.add("pas");
        }
        // Entries must stay lowercase because the lookup lowercases the extension first.
        return FileFormatValidateUtil.fileInFormats(codeFileSet, fileName);
    }
}
