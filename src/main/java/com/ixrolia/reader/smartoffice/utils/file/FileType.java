/*
 * Answers whether an extension string belongs to a category, through one eagerly created instance
 * returned by getInstance. The category sets hold lower-case extensions without dots and overlap,
 * e.g. "xml", "html" and "txt" are both code and text. isCodeFile, isTextFile and isDocumentFile
 * match exactly as given, so "JAVA" is not code. isCompressedFile and isOpenOfficeFile trim and
 * lower-case first, so " ZIP " counts as compressed. The single-value methods compare ignoring
 * case and return false for null.
 */
package com.ixrolia.reader.smartoffice.utils.file;

import com.ixrolia.reader.smartoffice.utils.ObjectUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FileType {
    private final Set<String> codeSet = new HashSet<String>(Arrays.asList("xml", "html", "htm",
            "xsl", "css", "dtd", "xslt", "java", "php", "cs", "cpp", "c", "md", "tex", "txt"));
    private final Set<String> textSet = new HashSet<String>(Arrays.asList("txt", "csv", "xml",
            "log", "html", "htm", "java", "php", "conf", "cfg", "prop"));
    private final Set<String> documentSet = new HashSet<String>(Arrays.asList("pdf", "doc",
            "docx", "xls", "xlsx", "ppt", "pptx"));
    private final Set<String> compressSet = new HashSet<String>(Arrays.asList("zip", "rar",
            "tar", "gz"));

    /**
     * Created when the class loads; the null check in getInstance matters only if this field is
     * ever cleared.
     */
    private static FileType instance = new FileType();

    private FileType() {
    }

    public static FileType getInstance() {
        if (ObjectUtil.isNull(instance)) {
            instance = new FileType();
        }
        return instance;
    }


    public boolean isCodeFile(String ext) {
        // Input that ObjectUtil.isEmpty flags is rejected before the set lookup.
        if (ObjectUtil.isEmpty(ext)) {
            return false;
        }
        return codeSet.contains(ext);
    }

    public boolean isTextFile(String ext) {
        if (ObjectUtil.isEmpty(ext)) {
            return false;
        }

        return textSet.contains(ext);
    }

    public boolean isXmlFile(String ext) {
        return "xml".equalsIgnoreCase(ext);
    }

    public boolean isMarkdownFile(String ext) {
        return "md".equalsIgnoreCase(ext);
    }

    public boolean isTxtFile(String ext) {
        // Accepts three spellings, so "log" counts as a txt file here as well as being in the text
        // set.
        return "txt".equalsIgnoreCase(ext) || "text".equalsIgnoreCase(ext)
                || "log".equalsIgnoreCase(ext);
    }

    public boolean isRtfFile(String ext) {
        return "rtf".equalsIgnoreCase(ext);
    }

    public boolean isPdfFile(String ext) {
        return "pdf".equalsIgnoreCase(ext);
    }

    public boolean isWordFile(String ext) {
        return "doc".equalsIgnoreCase(ext) || "docx".equalsIgnoreCase(ext);
    }

    public boolean isExcelFile(String ext) {
        return "xls".equalsIgnoreCase(ext) || "xlsx".equalsIgnoreCase(ext);
    }

    public boolean isPowerPointFile(String ext) {
        return "ppt".equalsIgnoreCase(ext) || "pptx".equalsIgnoreCase(ext);
    }

    public boolean isEpubFile(String ext) {
        return "epub".equalsIgnoreCase(ext);
    }

    public boolean isApkFile(String ext) {
        return "apk".equalsIgnoreCase(ext);
    }

    public boolean isCompressedFile(String ext) {
        if (ObjectUtil.isEmpty(ext)) {
            return false;
        }
        ext = ext.trim().toLowerCase();

        return compressSet.contains(ext);
    }

    public boolean isDocumentFile(String ext) {
        if (ObjectUtil.isEmpty(ext)) {
            return false;
        }
        return documentSet.contains(ext);
    }

    public boolean isOpenOfficeFile(String ext) {
        if (ObjectUtil.isEmpty(ext)) {
            return false;
        }
        ext = ext.trim().toLowerCase();

        // Covers the OpenDocument text, spreadsheet and presentation extensions, their flat
        // variants and their templates.
        return ext.equals("odt") || ext.equals("ods") || ext.equals("odp") || ext.equals("fodt") ||
                ext.equals("fods") || ext.equals("fodp") || ext.equals("ott") || ext.equals("ots") ||
                ext.equals("otp");
    }

}
