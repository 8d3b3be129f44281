/*
 * getExtension lower-cases the text after the last dot, indexOfExtension finds that dot's
 * position, and hasExtension builds on getExtension.
 */
package com.ixrolia.reader.smartoffice.utils.file;

import com.ixrolia.reader.smartoffice.utils.ObjectUtil;

public class FileExtUtil {
    private static final char EXTENSION_SEPARATOR = '.';

    private static final char DIRECTORY_SEPARATOR = '/';

    public FileExtUtil() {
    }

    public static String getExtension(String fileName, boolean containDot) {
        if (fileName == null) {
            return null;
        } else {
            String ext = "";
            // No dot, or only a leading one as in ".profile", means no extension.
            if (!fileName.contains(".") || fileName.lastIndexOf(".") == 0) {
                 return "";
            }

            // "Report.PDF" gives ".pdf" with the dot and "pdf" without; a trailing dot gives ""
            // without the dot and "." with it.
            if (containDot) {
                ext = fileName.substring(fileName.lastIndexOf("."));
            } else {
                ext = fileName.substring(fileName.lastIndexOf(".") + 1);
            }

            if (ObjectUtil.isNotEmpty(ext)) {
                return ext.toLowerCase();
            }
            return "";
        }
    }

    public static int indexOfExtension(String filename) {
        if (filename == null) {
            return -1;
        } else {
            int extensionPos = filename.lastIndexOf(EXTENSION_SEPARATOR);
            int lastSeparator = filename.lastIndexOf(DIRECTORY_SEPARATOR);
            // A dot before the last '/' belongs to a directory: "a.b/c" gives -1, and
            // "dir/file.txt" gives 8.
            return lastSeparator > extensionPos ? -1 : extensionPos;
        }
    }

    public static boolean hasExtension(String fileName) {
        String ext = getExtension(fileName, false);
        if (ObjectUtil.isEmpty(ext)) {
            return false;
        }

        // Only non-empty extensions of up to four characters count: "docx" does, "xhtml" does not.
        return ext.length() <= 4;
    }
}
