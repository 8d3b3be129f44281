/*
 * Offers two independent checks. validate tests a file name against a sixteen-entry static set:
 * doc/docx, xls/xlsx and ppt/pptx plus the ten template and macro extensions also held by
 * MsOfficeTemplateFileValidator. canConvertToPdf is static and uses a narrower, hard-coded list of
 * six extensions that never consults that set.
 */
package com.ixrolia.reader.smartoffice.utils.validators;

import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.file.FileExtUtil;

import java.util.HashSet;

public class OfficeMicrosoftValidator implements Validatable {


    /**
     * Null until validate first runs; canConvertToPdf does not read it.
     */
    private static HashSet<String> microsoftOfficeSet;

    public static OfficeMicrosoftValidator create() {
        return new OfficeMicrosoftValidator();
    }

    private OfficeMicrosoftValidator() {

    }

    @Override
    public boolean validate(String fileName) {
        if (microsoftOfficeSet == null) {
            microsoftOfficeSet = new HashSet<>();
            microsoftOfficeSet.add("doc");
            microsoftOfficeSet.add("docx");
            microsoftOfficeSet.add("xls");
            microsoftOfficeSet.add("xlsx");
            microsoftOfficeSet.add("ppt");
            microsoftOfficeSet.add("pptx");
            microsoftOfficeSet.add("dot");
            microsoftOfficeSet.add("dotx");
            microsoftOfficeSet.add("xlt");
            microsoftOfficeSet.add("xltx");
            microsoftOfficeSet.add("xlsm");
            microsoftOfficeSet.add("xltm");
            microsoftOfficeSet.add("pot");
            microsoftOfficeSet.add("potx");
            microsoftOfficeSet.add("potm");
            microsoftOfficeSet.add("pptm");
        }
        return FileFormatValidateUtil.fileInFormats(microsoftOfficeSet, fileName);
    }

    // Check file can convert to PDF
    public static boolean canConvertToPdf(String fileName) {

        // The extension is obtained with the same FileExtUtil.getExtension(fileName, false) call
        // that fileInFormats uses.
        String extension = FileExtUtil.getExtension(fileName, false);
        if (ObjectUtil.isEmpty(extension)) {
            return false;
        }
        // Lowercasing makes the checks ignore case, so Report.DOCX gives docx and returns true.
        extension = extension.toLowerCase();
        if ("doc".equals(extension) || "docx".equals(extension)) {
            // WORD
            return true;
        }
        if ("xls".equals(extension) || "xlsx".equals(extension)) {
            // EXCEL
            return true;
        }
        if ("ppt".equals(extension) || "pptx".equals(extension)) {
            // POWER POINT
            return true;
        }
        // Anything else returns false, including names validate accepts, such as plan.dotx or
        // sheet.xlsm.
        return false;
    }

}
