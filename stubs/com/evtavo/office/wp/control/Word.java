// Plain stand-in for the document engine: the word-processing view, one page showing the file's text.
package com.evtavo.office.wp.control;

import android.content.Context;
import android.graphics.Bitmap;

import com.evtavo.office.common.PageView;
import com.evtavo.office.system.IMainFrame;

public class Word extends PageView {

    // root types: the text on a page, or filling the view
    private static final int PAGE_ROOT = 0;
    private static final int NORMAL_ROOT = 1;
    private static final float PAGE_RATIO = 297f / 210f;

    private final WPEventManage eventManage = new WPEventManage();
    private int rootType;

    public Word(Context context, IMainFrame frame, String text) {
        super(context, frame, text);
        rootType = frame.getWordDefaultView() == NORMAL_ROOT ? NORMAL_ROOT : PAGE_ROOT;
        setPageMargin(rootType == PAGE_ROOT);
    }

    public int getCurrentRootType() {
        return rootType;
    }

    void switchRootType() {
        rootType = rootType == PAGE_ROOT ? NORMAL_ROOT : PAGE_ROOT;
        setPageMargin(rootType == PAGE_ROOT);
    }

    /**
     * 1-based; the stand-in has one page.
     */
    public int getCurrentPageNumber() {
        return 1;
    }

    /**
     * Page pageNumber (1-based) as an A4-shaped picture, or null when there is no such page.
     */
    public Bitmap pageToImage(int pageNumber) {
        return pageNumber == 1 ? pageImage(PAGE_RATIO) : null;
    }

    public WPEventManage getEventManage() {
        return eventManage;
    }
}
