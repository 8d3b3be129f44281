package com.ixrolia.reader.smartoffice.utils;

import android.content.Context;
import android.os.Build;

import androidx.core.content.PermissionChecker;

import java.util.ArrayList;

/**
 * Permission과 관련된 Utilty 제공
 */

public class PermissionUtil {
    /**
     * Context 내에서 Permission이 있는지 체크 true/false 반환
     */
    public static boolean hasPermission(Context context, String permission) {
        return PermissionChecker.checkSelfPermission(context, permission)
                == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * Permission을 갖지 못한 Permission name 리스트 반환
     */
    public static String[] filterUnPermissionNames(Context context,
                                                   String ... permissions) {
        ArrayList<String> unPermissions = new ArrayList<>();
        for (String name : permissions) {
            if (!PermissionUtil.hasPermission(context, name)) {
                unPermissions.add(name);
            }
        }

        if (unPermissions.size() == 0) {
            return new String[]{};
        }

        return unPermissions.toArray(new String[unPermissions.size()]);
    }

    /**
     * Permission 확인이 추가로 필요한지 판별
     * - Context에 해당 Permission이 모두 있을 경우에 false 반환
     * - 없을 경우는 추가로 퍼미션 요청을 해야 하므로 true를 반환
     */
    public static boolean isNeedPermissionCheck(Context context,
                                                String ... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        // check status
        return permissions != null
                && permissions.length != 0
                && filterUnPermissionNames(context, permissions).length > 0;
    }


    /**
     * Permission 결과를 받았을 때 추가로 Permission 결과를 받아야 하는지를 결정
     * - 모두 PERMISSION_GRANTED(0) 일 경우에 false 반환
     * - 하나라도 그렇지 않을 경우는 추가로 check해야 하기 때문에 true를 반환
     */
    public static boolean isNeedCheckAgain(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PermissionChecker.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
