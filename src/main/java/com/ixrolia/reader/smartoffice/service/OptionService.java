/*
 * Reads and writes the app's user options as single key-value preferences through SharedPrefsUtil,
 * with each getter supplying its own default when nothing is stored. Most keys are string
 * resources resolved through the held Context. The ad flag and the ad timestamp use literal keys,
 * and sort keys come from the caller. The class keeps no cached values, so every call goes
 * straight to SharedPrefsUtil. Create instances with newInstance, because that is what gives the
 * accessors their Context.
 */
package com.ixrolia.reader.smartoffice.service;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.utils.NetworkUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.SharedPrefsUtil;

public class OptionService {

    /**
     * Only newInstance sets this field, and every accessor calls getString on it or passes it to
     * SharedPrefsUtil. An instance made with the plain constructor therefore has no Context to
     * work with.
     */
    private Context mContext;

    public static OptionService newInstance(@NonNull Context context) {
        OptionService service = new OptionService();
        service.mContext = context;
        return service;
    }

    /**
     * Defaults to true, so updates count as enabled until setUpdateEnable(false) stores otherwise.
     */
    public boolean isUpdateEnable() {
        return SharedPrefsUtil.getBoolean(
                mContext,
                mContext.getString(R.string.key_option_update), true
        );
    }

    public void setUpdateEnable(boolean enable) {
        SharedPrefsUtil.putBoolean(
                mContext,
                mContext.getString(R.string.key_option_update),
                enable
        );
    }

    /**
     * Unlike the page-count flags below, this flag defaults to false when nothing is stored.
     */
    public boolean isDisplayMenuFileCount() {
        return SharedPrefsUtil.getBoolean(
                mContext,
                mContext.getString(R.string.key_option_display_menu_file_count), false
        );
    }

    public void setDisplayMenuFileCount(boolean enable) {
        SharedPrefsUtil.putBoolean(
                mContext,
                mContext.getString(R.string.key_option_display_menu_file_count),
                enable
        );
    }

    /**
     * The five page-count flags in this group (docx, pptx, pdf, txt, epub) each have their own
     * resource key, and each defaults to true.
     */
    public boolean isDisplayDocxPageCount() {
        return SharedPrefsUtil.getBoolean(
                mContext,
                mContext.getString(R.string.key_option_display_word_page), true
        );
    }

    public void setDisplayDocxPageCount(boolean enable) {
        SharedPrefsUtil.putBoolean(
                mContext,
                mContext.getString(R.string.key_option_display_word_page),
                enable
        );
    }

    public boolean isDisplayPptxPageCount() {
        return SharedPrefsUtil.getBoolean(
                mContext,
                mContext.getString(R.string.key_option_display_powerpoint_page), true
        );
    }

    public void setDisplayPptxPageCount(boolean enable) {
        SharedPrefsUtil.putBoolean(
                mContext,
                mContext.getString(R.string.key_option_display_powerpoint_page),
                enable
        );
    }

    public boolean isDisplayPdfPageCount() {
        return SharedPrefsUtil.getBoolean(
                mContext,
                mContext.getString(R.string.key_option_display_pdf_page), true
        );
    }

    public void setDisplayPdfPageCount(boolean enable) {
        SharedPrefsUtil.putBoolean(
                mContext,
                mContext.getString(R.string.key_option_display_pdf_page),
                enable
        );
    }

    public boolean isDisplayTxtPageCount() {
        return SharedPrefsUtil.getBoolean(
                mContext,
                mContext.getString(R.string.key_option_display_txt_page), true
        );
    }

    public void setDisplayTxtPageCount(boolean enable) {
        SharedPrefsUtil.putBoolean(
                mContext,
                mContext.getString(R.string.key_option_display_txt_page),
                enable
        );
    }

    public boolean isDisplayEpubPageCount() {
        return SharedPrefsUtil.getBoolean(
                mContext,
                mContext.getString(R.string.key_option_display_epub_page), true
        );
    }

    public void setDisplayEpubPageCount(boolean enable) {
        SharedPrefsUtil.putBoolean(
                mContext,
                mContext.getString(R.string.key_option_display_epub_page),
                enable
        );
    }

    public boolean isDisplayFamilyApps() {
        return SharedPrefsUtil.getBoolean(
                mContext,
                mContext.getString(R.string.key_option_display_family_apps), true
        );
    }

    public void setDisplayFamilyApps(boolean enable) {
        SharedPrefsUtil.putBoolean(
                mContext,
                mContext.getString(R.string.key_option_display_family_apps),
                enable
        );
    }

    /**
     * The caller's sortKey is used directly as the preference key instead of a resource lookup, so
     * different keys keep independent sort values. When nothing is stored, the string "12" is
     * returned.
     */
    public String getSortValue(String sortKey) {
        return SharedPrefsUtil.getString(mContext, sortKey, "12");
    }

    public void setSortValue(String sortKey, String sortValue) {
        // When ObjectUtil reports either argument empty, nothing is written, so this method cannot
        // clear a sort. A later getSortValue still returns the previous value or "12".
        if (ObjectUtil.isAnyEmpty(sortKey, sortValue)) {
            return;
        }
        SharedPrefsUtil.putString(mContext, sortKey, sortValue);
    }


    // show or hide ad
    public boolean isAdShow() {
        // Uses a literal key instead of a string resource and defaults to true, so ads count as
        // shown until setAdShow(false) is stored.
        return SharedPrefsUtil.getBoolean(
                mContext,
                "key_option_ad_show", true);
    }

    public void setAdShow(boolean show) {
        SharedPrefsUtil.putBoolean(
                mContext,
                "key_option_ad_show", show
        );
    }

    public boolean needToShowAd() {
        // if is not online return false
        if (!NetworkUtil.isOnline(mContext)) {
            return false;
        }

        long currentTimestamp = System.currentTimeMillis();
        // If setAdTimestamp has never run, the default is currentTimestamp itself, so the value
        // read equals the current time and is not greater than it.
        long lastNextAdTimestamp = SharedPrefsUtil.getLong(
                mContext,
                "key_option_ad_timestamp",
                currentTimestamp
        );

        if (lastNextAdTimestamp > currentTimestamp) {
        }
        return false;
    }

    /**
     * Writes under the same literal key that needToShowAd reads, so the two strings must stay
     * identical.
     */
    public void setAdTimestamp(long timestamp) {
        SharedPrefsUtil.putLong(
                mContext,
                "key_option_ad_timestamp",
                timestamp
        );
    }

    ///////////////////////////////////////////////////////////////////////////
    // Settings View
    ///////////////////////////////////////////////////////////////////////////

    public boolean isPdfVertical() {
        // Defaults to true, which means vertical PDF orientation until setPdfVertical(false) is
        // stored.
        return SharedPrefsUtil.getBoolean(
                mContext,
                mContext.getString(R.string.key_option_orientation_pdf), true
        );
    }

    public void setPdfVertical(boolean vertical) {
        SharedPrefsUtil.putBoolean(
                mContext,
                mContext.getString(R.string.key_option_orientation_pdf),
                vertical
        );
    }

    public int getTheme() {
        // Stored as an int with a default of 0. isDarkTheme treats only 1 as dark, so any other
        // value, the default included, reads as not dark.
        return SharedPrefsUtil.getInt(
                mContext,
                mContext.getString(R.string.key_option_theme), 0
        );
    }

    public boolean isDarkTheme() {
        return getTheme() == 1;
    }

    /**
     * Any int is stored as given, and only 1 makes isDarkTheme return true.
     */
    public void setTheme(int theme) {
        SharedPrefsUtil.putInt(
                mContext,
                mContext.getString(R.string.key_option_theme),
                theme
        );
    }
}
