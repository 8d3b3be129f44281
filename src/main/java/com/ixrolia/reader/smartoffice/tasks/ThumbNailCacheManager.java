/*
 * Keeps an in-memory map from document paths to thumbnail file paths in static state shared by all
 * callers. The thumbnail tasks fill it with put, and get looks a path up.
 */
package com.ixrolia.reader.smartoffice.tasks;

import android.content.Context;

import java.util.HashMap;

public class ThumbNailCacheManager {

    /**
     * Stored by init but not read anywhere in this class.
     */
    private static Context                          mContext;
    private static HashMap<String, String>       mThumbnailMap = new HashMap<>();

    /**
     * Replaces the map, so every entry recorded before init is dropped.
     */
    public static void init(Context context) {
        mContext = context;
        mThumbnailMap = new HashMap<>();
    }

    public static void put(String fullFilePath, String thumbnailFullPath) {
        mThumbnailMap.put(fullFilePath, thumbnailFullPath);
    }

    /**
     * Returns null for a document path that has not been recorded.
     */
    public static String get(String fullFilePath) {
        if (mThumbnailMap.containsKey(fullFilePath)) {
            return mThumbnailMap.get(fullFilePath);
        }
        return null;
    }
}
