/*
 * Classifies a file name by its extension: each method rejects an empty name, takes the
 * lower-cased extension without its dot from FileExtUtil and passes it to one FileType check.
 * Because the extension is lower-cased, the case-sensitive set lookups still match names like
 * "Main.JAVA". A name with no dot yields "" and so is false for every check.
 */
package com.ixrolia.reader.smartoffice.utils.file;

import com.ixrolia.reader.smartoffice.utils.ObjectUtil;

public class FileTypeUtil {
    public static boolean isMicrosoftOfficeType(String fileName) {
        if(ObjectUtil.isEmpty(fileName)){
            return false;
        }
        String ext = FileExtUtil.getExtension(fileName, false);
        // True for doc, docx, xls, xlsx, ppt and pptx.
        return FileType.getInstance().isWordFile(ext) || FileType.getInstance().isExcelFile(ext) || FileType.getInstance().isPowerPointFile(ext);
    }

    public static boolean isOpenOfficeType(String fileName) {
        if(ObjectUtil.isEmpty(fileName)){
            return false;
        }
        String ext = FileExtUtil.getExtension(fileName, false);
        return FileType.getInstance().isOpenOfficeFile(ext);
    }

    public static boolean isCodeType(String fileName) {
        if (ObjectUtil.isEmpty(fileName)) {
            return false;
        }
        String ext = FileExtUtil.getExtension(fileName, false);
        // "notes.txt" counts as a code type as well as a text type.
        return FileType.getInstance().isCodeFile(ext);
    }

    public static boolean isTextType(String fileName) {
        if (ObjectUtil.isEmpty(fileName)) {
            return false;
        }
        String ext = FileExtUtil.getExtension(fileName, false);
        // Text type and txt file differ: "data.csv" is a text type but not a txt file, while
        // "readme.text" is a txt file but not a text type.
        return FileType.getInstance().isTextFile(ext);
    }

    public static boolean isMarkdownFile(String fileName) {
        if (ObjectUtil.isEmpty(fileName)) {
            return false;
        }
        String ext = FileExtUtil.getExtension(fileName, false);
        return FileType.getInstance().isMarkdownFile(ext);
    }

    public static boolean isTxtFile(String fileName) {
        if (ObjectUtil.isEmpty(fileName)) {
            return false;
        }
        String ext = FileExtUtil.getExtension(fileName, false);
        return FileType.getInstance().isTxtFile(ext);
    }

    public static boolean isPdfFile(String fileName) {
        if (ObjectUtil.isEmpty(fileName)) {
            return false;
        }
        String ext = FileExtUtil.getExtension(fileName, false);
        return FileType.getInstance().isPdfFile(ext);
    }

    public static boolean isEpubFile(String fileName) {
        if (ObjectUtil.isEmpty(fileName)) {
            return false;
        }
        String ext = FileExtUtil.getExtension(fileName, false);
        return FileType.getInstance().isEpubFile(ext);
    }

    public static boolean isXmlFile(String fileName) {
        if (ObjectUtil.isEmpty(fileName)) {
            return false;
        }
        String ext = FileExtUtil.getExtension(fileName, false);
        return FileType.getInstance().isXmlFile(ext);
    }
}
