package com.ixrolia.reader.smartoffice.utils.file;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.format.DateFormat;

import com.ixrolia.reader.smartoffice.utils.ObjectUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * This class is used to manage files and folders
 */
public class FileUtil {

    private final static char EXTENSION_SEPARATOR = '.';
    private final static char DIRECTORY_SEPARATOR = '/';

    /**
     * @param name The file name from which to make an file name without special character
     * @return The file name without special character
     */
    public static String getFileName(String name) {
        String RegExChar = "|\\\\?*<\":>/"; // invalid characters;
        name = name.replaceAll("[" + RegExChar + "]+", "");
        return name;
    }

    /**
     * @param size The size in Byte
     * @return The readable file size
     */
    public static String getReadableFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        try {
            String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            DecimalFormat df = new DecimalFormat("#,##0.#");
            return df.format(size / Math.pow(1024, digitGroups)) + " " +
                    units[digitGroups];
        } catch (Exception ex) {
            return "Unknown";
        }
    }

    /**
     * @param fileName file name with extension
     * @return the file name without extension
     */
    public static String getSimpleFileName(String fileName) {
        if (ObjectUtil.isEmpty(fileName)) {
            return fileName;
        }
        int index = fileName.lastIndexOf(".");
        return index != -1 ? fileName.substring(0, index) : fileName;
    }

    /**
     * @param f input file or directory
     * @return the output file or directory size
     */
    public static long getSize(File f) {
        long size = 0;
        if (f == null || !f.exists()) {
            return 0;
        }
        if (!f.isDirectory()) {
            size = f.length();
        } else {
            List<File> fileQueue = new LinkedList<>();
            fileQueue.add(f);
            while (!fileQueue.isEmpty()) {
                File file = fileQueue.remove(0);
                if (!file.exists()) {
                    continue;
                }
                File files[] = file.listFiles();
                if (files != null && files.length != 0) {
                    for (File currentFile : files) {
                        size += currentFile.length();
                        if (currentFile.isDirectory()) {
                            fileQueue.add(currentFile);
                        }
                    }
                }
            }
        }
        return size;
    }

    /**
     * @param milliseconds The date in milliseconds type
     * @return A best formatted date
     */
    public static synchronized String getBestFormattedDate(long milliseconds) {
        SimpleDateFormat formatter;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            formatter = new SimpleDateFormat(getDateFormat());
        } else {
            formatter = new SimpleDateFormat("MMM/dd/yyyy hh:mm:ss aa");
        }
        return formatter.format(new Date(milliseconds));
    }

    /**
     * @param milliseconds The date in milliseconds type
     * @return A simple formatted date
     */
    public static synchronized String getSimpleFormattedDate(long milliseconds) {
        SimpleDateFormat formatter;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            formatter = new SimpleDateFormat(getSimpleDateFormat());
        } else {
            formatter = new SimpleDateFormat("MMM/dd/yyyy", Locale.getDefault());
        }
        return formatter.format(new Date(milliseconds));
    }

    /**
     * @param date The date
     * @return A simple formatted date
     */
    public static synchronized String getSimpleFormattedDate(Date date) {
        SimpleDateFormat formatter;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            formatter = new SimpleDateFormat(getSimpleDateFormat());
        } else {
            formatter = new SimpleDateFormat("MMM/dd/yyyy", Locale.getDefault());
        }
        return formatter.format(date);
    }

    /**
     * @param date The date
     * @return A best formatted date
     */
    public static synchronized String getBestFormattedDate(Date date) {
        SimpleDateFormat formatter;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            formatter = new SimpleDateFormat(getDateFormat());
        } else {
            formatter = new SimpleDateFormat("MMM/dd/yyyy hh:mm:ss aa", Locale.getDefault());
        }
        return formatter.format(date);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static String getDateFormat() {
        return DateFormat.getBestDateTimePattern(Locale.getDefault(), "MM/dd/yyyy hh:mm:ss aa");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static String getSimpleDateFormat() {
        return DateFormat.getBestDateTimePattern(Locale.getDefault(), "MM/dd/yyyy");
    }

    /**
     * @param filename file name with extension
     * @return the file name without extension
     */
    public static String removeExtension(String filename) {
        if (filename == null) {
            return null;
        }
        int index = indexOfExtension(filename);
        if (index == -1) {
            return filename;
        } else {
            return filename.substring(0, index);
        }
    }

    /**
     * @param filename The full file name with extension
     * @return the index of the extension inside the given file name
     */
    public static int indexOfExtension(String filename) {
        if (filename == null) {
            return -1;
        }
        int extensionPos = filename.lastIndexOf(EXTENSION_SEPARATOR);
        int lastDirSeparator = filename.lastIndexOf(DIRECTORY_SEPARATOR);
        return lastDirSeparator > extensionPos ? -1 : extensionPos;
    }

}
