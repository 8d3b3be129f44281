package com.ixrolia.reader.smartoffice.utils.validators;

import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.file.FileExtUtil;

import java.util.Set;

public class FileFormatValidateUtil {

    /**
     * @param formatSet The format extension set
     * @param fileName  The file to validate
     * @return true if file extension in set formats, otherwise false
     */
    public static boolean fileInFormats(Set<String> formatSet, String fileName) {
        if (ObjectUtil.isEmpty(formatSet) || ObjectUtil.isEmpty(fileName)) {
            return false;
        }
        String extension = FileExtUtil.getExtension(fileName, false);
        if (ObjectUtil.isEmpty(extension)) {
            return false;
        }
        return formatSet.contains(extension.toLowerCase());
    }
}
