/*
 * Builds the ordered list of tab titles, one localized string per tab, either for an office-suite
 * menu or for the cloud storage screen. Each list's position order is the tab order, so callers
 * that map tab indexes to content must keep the same sequence.
 */
package com.ixrolia.reader.smartoffice.ui.util;

import android.content.Context;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.models.MenuType;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;

import java.util.ArrayList;

/**
 * 탭 제목을 반환하는 클래스
 *
 */
public class TabTitleFactory {
    /**
     * MS_OFFICE and OPEN_LIBRE_OFFICE each give four titles (three editors then templates),
     * HANCOM_OFFICE gives three with no templates tab, and any other type gives an empty list;
     * context is not null-checked here.
     */
    public static ArrayList<String> getTabTitles(Context context, MenuType menuType) {
        ArrayList<String> tabTitles = new ArrayList<>();
        // The three branches are independent ifs, but a single enum value can match at most one.
        if (menuType == MenuType.MS_OFFICE) {
             tabTitles.add(context.getString(R.string.lbl_ms_word));
            tabTitles.add(context.getString(R.string.lbl_ms_excel));
            tabTitles.add(context.getString(R.string.lbl_ms_powerpoint));
             tabTitles.add(context.getString(R.string.lbl_templates));
        }

        if (menuType == MenuType.OPEN_LIBRE_OFFICE) {
            tabTitles.add(context.getString(R.string.lbl_open_libre_writer));
            tabTitles.add(context.getString(R.string.lbl_open_libre_calc));
            tabTitles.add(context.getString(R.string.lbl_open_libre_impress));
            tabTitles.add(context.getString(R.string.lbl_templates));
        }


        // Unlike the other two suites, no templates title is appended here, so this list has one
        // fewer tab.
        if (menuType == MenuType.HANCOM_OFFICE) {
            tabTitles.add(context.getString(R.string.lbl_hancom_word));

            tabTitles.add(context.getString(R.string.lbl_hancom_cell));
            tabTitles.add(context.getString(R.string.lbl_hancom_show));

        }

        // The returned list is a new, mutable list on every call.
        return tabTitles;
    }

    /** 클라우드 스토리지에서 제목들 */
    public static ArrayList<String> getCloudTitles(Context context) {
        ArrayList<String> tabTitles = new ArrayList<>();
        // A null context yields an empty list instead of failing.
        if (ObjectUtil.isNull(context)) {
            return tabTitles;
        }
        // Nine titles in fixed order: the three office formats at indexes 0 to 2, then PDF, text,
        // RTF, markup, code and ebook at indexes 3 to 8.
        tabTitles.add(context.getString(R.string.lbl_ms_word));
        tabTitles.add(context.getString(R.string.lbl_ms_excel));
        tabTitles.add(context.getString(R.string.lbl_ms_powerpoint));

        tabTitles.add(context.getString(R.string.lbl_pdf));
        tabTitles.add(context.getString(R.string.lbl_text));
        tabTitles.add(context.getString(R.string.lbl_rtf));
        tabTitles.add(context.getString(R.string.lbl_markup));
        tabTitles.add(context.getString(R.string.lbl_code));
        tabTitles.add(context.getString(R.string.lbl_ebook));
        return tabTitles;
    }
}
