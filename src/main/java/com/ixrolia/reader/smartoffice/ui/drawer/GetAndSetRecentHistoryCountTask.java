/*
 * Fetches the recent-history count in the background and, when done, writes it as the recent
 * drawer item's badge and asks the Drawer to refresh that item.
 */
package com.ixrolia.reader.smartoffice.ui.drawer;

import android.content.Context;
import android.util.Log;

import com.ixrolia.reader.smartoffice.service.RecentService;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.luseen.logger.Logger;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

public class GetAndSetRecentHistoryCountTask extends AdvancedAsyncTask<String,String,String> {
    private Context mContext;
    private Drawer mDrawer;
    private PrimaryDrawerItem mItem;
    public GetAndSetRecentHistoryCountTask(Context context, PrimaryDrawerItem item, Drawer drawer) {
        mContext = context;
        mItem = item;
        mDrawer = drawer;
    }

    @Override
    protected String doInBackground(String... params) {
        // String concatenation turns the int into text, so the result is never null.
        return ""+RecentService.newInstance().getHistoryCount();
    }

    @Override
    protected void onPostExecute(String result) {

        if(ObjectUtil.isEmpty(result)){
            return;
        }

        // A failing drawer update is only logged, leaving the badge as it was.
        try {
            mItem.withBadge(result);
            mDrawer.updateItem(mItem);
        } catch (Exception ex) {
            Logger.e(Log.getStackTraceString(ex));
        }
    }

}
