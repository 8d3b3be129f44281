package com.ixrolia.reader.smartoffice.service;

import android.util.Log;

import com.ixrolia.reader.smartoffice.models.RecentItem;
import com.ixrolia.reader.smartoffice.ui.activities.MainActivity;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.luseen.logger.Logger;

import io.paperdb.Paper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RecentService {

    public static RecentService newInstance() {
        return new RecentService();
    }

    private final String RECENTS_KEY = "RECENTS_KEY";

    private static ConcurrentHashMap<String, RecentItem> items;

    public int getHistoryCount() {
        loadHistories();
        return items.size();
    }

    public void addHistory(String path) {
        if (ObjectUtil.isEmpty(path))
            return;

        MainActivity.forceRefresh = true;

        loadHistories();

        final RecentItem item = RecentItem.newInstance(path, System.currentTimeMillis());
        items.put(path, item);
        save();
    }

    public boolean deleteHistory(String path) {
        if (ObjectUtil.isEmpty(path))
            return true;

        loadHistories();

        if (items.containsKey(path)) {
            try {
                items.remove(path);
            } finally {
                save();
            }
            return true;
        }
        return false;
    }

    public ArrayList<RecentItem> getHistories() {

        loadHistories();

        if (ObjectUtil.isEmpty(items))
            return new ArrayList<>();

        // đây là items laf 1 danh sách lịch sử được chăm sóc đúng
        // chúng tôi không giữ những yếu tố hơn 1 tháng

        // get timestamp for a month ago
        final long aMonthAgo = System.currentTimeMillis() - (1000L * 60 * 60 * 24 * 30);

        // need to remove other Items
        int removeCount = 0;

        Set<String> paths = ((AbstractMap<String, RecentItem>) items).keySet();
        for (String path : paths) {
            RecentItem item = items.get(path);
            if (item == null)
                continue;

            // kiểm tra xem chúng ta có nên xthêm điều khoản bị loại bỏ không
            if (aMonthAgo > item.openTimestamp) {
                items.remove(path);
                removeCount++;
            }
        }

        // just save when we deleted something
        if (removeCount > 0) {
            save();
        }

        ArrayList<RecentItem> values = new ArrayList<>(items.values());

        return values;
    }

    synchronized void loadHistories() {
        if (items == null) {
            try {

                // đôi khi goi loi xay ra o day
                // vi vay chung toi lay lai tai chang toi de giu on dinh
                items = Paper.book().read(RECENTS_KEY, new ConcurrentHashMap<>());
            } catch (RuntimeException e) {
                Logger.e(Log.getStackTraceString(e));
                // tai lap lai
                try {
                    items = Paper.book().read(RECENTS_KEY, new ConcurrentHashMap<>());
                } catch (Exception ex) {
                    Logger.e(Log.getStackTraceString(ex));
                    items = new ConcurrentHashMap<>();
                }
            }
        }
    }

    private synchronized void save() {

        if (items == null)
            return;

        // nếu book không phải là khởi tạo hoặc nó có được empty không có gì
        // đã bị phá huỷ. Tuy nhiên gelist sau này sẽ được tạo lại

        if (items.size() == 0) {
            Paper.book().destroy();
        } else {
            try {
                Paper.book().write(RECENTS_KEY, items);
            } catch (Exception e) {
                Logger.e(Log.getStackTraceString(e));
            }
        }

    }
}
