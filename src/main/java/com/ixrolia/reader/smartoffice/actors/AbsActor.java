/*
 * Base for actions that can ask the package manager whether any default activity handles an
 * intent, answering false when no context is set.
 */
package com.ixrolia.reader.smartoffice.actors;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.ixrolia.reader.smartoffice.utils.ObjectUtil;

import java.util.List;

public abstract class AbsActor implements Actionable {
    protected Context mContext;

    public boolean isAvailable(Intent intent) {
        if (ObjectUtil.isNull(mContext)) return false;

        PackageManager mgr = mContext.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps to activities that implicit startActivity calls can reach.
        List<ResolveInfo> list =
                mgr.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
}
