/*
 * Accepts file names whose extension is any of ten markup or style formats, from xml and md to css
 * and xslt. The static set is built on the first validate call. It includes every extension of
 * HtmlFileValidator and CodeMarkDownFileValidator, so names passing those also pass here.
 */
package com.ixrolia.reader.smartoffice.utils.validators;

import java.util.HashSet;

public class MarkupFileValidator implements Validatable {


    private static HashSet<String> markupSet;

    public static MarkupFileValidator create() {
        return new MarkupFileValidator();
    }

    private MarkupFileValidator() {

    }

    @Override
    public boolean validate(String fileName) {
        if (markupSet == null) {
            markupSet = new HashSet<>();
            markupSet.add("xml");
            markupSet.add("html");
            markupSet.add("xhtml");
            markupSet.add("md");
            markupSet.add("tex");
            markupSet.add("tcl");
            markupSet.add("dtd");
            markupSet.add("css");
            markupSet.add("xsl");
            markupSet.add("xslt");
        }
        return FileFormatValidateUtil.fileInFormats(markupSet, fileName);
    }
}
