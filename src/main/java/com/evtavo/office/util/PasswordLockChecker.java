/*
 * Reports whether a file's first eight bytes, read little-endian, equal the signature constant
 * below.
 */
package com.evtavo.office.util;

import android.util.Log;

import com.luseen.logger.Logger;
import com.evtavo.office.fc.fs.storage.LittleEndian;

import java.io.File;
import java.io.FileInputStream;

public class PasswordLockChecker {

    public static boolean isOfficeFileLocked(File file) {
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            byte[] bytes = new byte[16];
            // One read may fill fewer than 16 bytes; unfilled slots stay zero.
            fileInputStream.read(bytes);
            // OLE2 compound document signature (D0 CF 11 E0 A1 B1 1A E1)
            return LittleEndian.getLong(bytes, 0) == -2226271756974174256L;
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }
        // Any failure to open or read the file is logged and yields false.
        return false;
    }

}
