/*
 * Accepts file names ending in xml, html or xhtml, ignoring case, via a static set filled on first
 * use.
 */
package com.ixrolia.reader.smartoffice.utils.validators;

import java.util.HashSet;

public class HtmlFileValidator implements Validatable {


    private static HashSet<String> htmlSet;

    public static HtmlFileValidator create() {
        return new HtmlFileValidator();
    }

    private HtmlFileValidator() {

    }

    @Override
    public boolean validate(String fileName) {
        if (htmlSet == null) {
            htmlSet = new HashSet<>();
            // Because xml is included, MarkupFileValidator accepts every name this validator
            // accepts.
            htmlSet.add("xml");
            htmlSet.add("html");
            htmlSet.add("xhtml");
        }
        return FileFormatValidateUtil.fileInFormats(htmlSet, fileName);
    }
}
