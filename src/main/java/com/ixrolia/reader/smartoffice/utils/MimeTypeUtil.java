/*
 * Maps file extensions to MIME types and back through the platform's MimeTypeMap, adding an
 * explicit entry for hwp. It also checks whether any installed activity can view a given
 * extension, by resolving a view intent for its MIME type.
 */
package com.ixrolia.reader.smartoffice.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.webkit.MimeTypeMap;

import java.util.List;

/**
 * MIME type에 대해서 처리하는 부분
 * - 파일의 Extension으로 MIME 타입 반환
 * - MIME 타입으로 Extension 반환
 * - 파일타입에 대해서 오픈 가능한지 확인
 */

public class MimeTypeUtil {
    /**
     * Hard-coded type for hwp files, returned before the platform map is consulted.
     */
    final static String HWP_MIME_TYPE = "application/hwp";

    public static String getMimeType(String fileExtension) {
        if (ObjectUtil.isEmpty(fileExtension)) {
            return "";
        }
        // The match ignores case, so "HWP" and "hwp" both give this type.
        if ("hwp".equals(fileExtension.toLowerCase())) {
            return HWP_MIME_TYPE;
        }
        // The extension is lowercased before lookup; the platform map returns null for an
        // extension it does not know.
        return MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(fileExtension.toLowerCase());
    }

    /**
     * Reverse lookup with no special hwp case, so "application/hwp" is not mapped back here.
     */
    public static String getFileExtension(String mimeType) {
        if (ObjectUtil.isEmpty(mimeType)) {
            return "";
        }

        return MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(mimeType);
    }

    public static boolean isOpenableType(Context context, String fileExtension) {
        String type = getMimeType(fileExtension);
        // A blank extension yields "" and returns false before the package manager is queried.
        if (ObjectUtil.isEmpty(type)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType(type);

        // MATCH_DEFAULT_ONLY limits results to activities that accept the default category, which
        // are the ones an implicit view intent can reach.
        List<ResolveInfo> apps = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return apps.size() > 0;
    }
}
