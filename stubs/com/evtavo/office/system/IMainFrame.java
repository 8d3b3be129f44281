// Plain stand-in for the document engine: the host screen's side, as the viewer activities implement it.
package com.evtavo.office.system;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.List;

public interface IMainFrame {

    Activity getActivity();

    String getAppName();

    boolean doActionEvent(int actionID, Object obj);

    void openFileFinish();

    boolean onEventMethod(View v, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, byte eventMethodType);

    void error(int errorCode);

    void dispose();

    void updateToolsbarStatus();

    void updateViewImages(List<Integer> viewList);

    void changePage();

    void changePage(int currentPageNumber, int pageCount);

    void changeZoom();

    void fullScreen(boolean fullScreen);

    int getTopBarHeight();

    int getBottomBarHeight();

    void completeLayout();

    byte getPageListViewMovingPosition();

    byte getWordDefaultView();

    Object getViewBackground();

    boolean isDrawPageNumber();

    boolean isChangePage();

    boolean isIgnoreOriginalSize();

    void setIgnoreOriginalSize(boolean ignoreOriginalSize);

    void showProgressBar(boolean visible);

    void setFindBackForwardState(boolean state);

    boolean isShowTXTEncodeDlg();

    boolean isShowPasswordDlg();

    boolean isShowFindDlg();

    boolean isShowZoomingMsg();

    boolean isShowProgressBar();

    boolean isPopUpErrorDlg();

    boolean isZoomAfterLayoutForWord();

    boolean isTouchZoom();

    String getTXTDefaultEncode();

    String getLocalString(String key);

    void setWriteLog(boolean writeLog);

    boolean isWriteLog();

    void setThumbnail(boolean thumbnail);

    boolean isThumbnail();

    File getTemporaryDirectory();
}
