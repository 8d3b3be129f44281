/*
 * Stores and returns the search history as one string set in preferences under a fixed key, using
 * the Context given to newInstance.
 */
package com.ixrolia.reader.smartoffice.service;

import android.content.Context;

import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.SharedPrefsUtil;

import java.util.LinkedHashSet;
import java.util.Set;

public class SearchService {

    public static SearchService newInstance(Context context) {
        SearchService service = new SearchService();
        service.mContext = context;
        return service;
    }

    private Context mContext;
    private final String SEARCH_HISTORY_KEY = "key_option_search_history";

    public void setSearchHistory(Set<String> histories) {
        // A null set is ignored, so it cannot clear the history; passing an empty set stores an
        // empty history.
        if (ObjectUtil.isNull(histories)) {
            return;
        }
        SharedPrefsUtil.putStringSet(
                mContext,
                SEARCH_HISTORY_KEY,
                histories
        );
    }

    /**
     * Returns an empty LinkedHashSet when no history has been saved.
     */
    public Set<String> getSearchHistory() {
        return SharedPrefsUtil.getStringSet(
                mContext,
                SEARCH_HISTORY_KEY, new LinkedHashSet<>()
        );
    }
}
