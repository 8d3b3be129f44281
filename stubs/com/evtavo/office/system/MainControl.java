// Plain stand-in for the document engine: opens a file into a one-page view of its kind (Word, Presentation or
// sheet) showing the file's text (an Office file's as Apache POI reads it), and reports back to the host screen;
// no Office layout or rendering.
package com.evtavo.office.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.cloudmersive.client.ConvertDocumentApi;
import com.evtavo.office.common.IOfficeToPicture;
import com.evtavo.office.common.PageView;
import com.evtavo.office.pg.control.PGControl;
import com.evtavo.office.pg.control.Presentation;
import com.evtavo.office.ss.control.SSControl;
import com.evtavo.office.wp.control.WPControl;
import com.evtavo.office.wp.control.Word;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class MainControl implements IControl {

    private static final String TAG = "MainControl";

    private static final int QUERY_FULL_SCREEN = 0x51000000;
    private static final int LEAVE_FULL_SCREEN = 0x51000002;
    // sent after the pen mode is set: the stand-in redraws its view
    private static final int DRAWING_STARTED = 0x2000001E;

    private static final int ERROR_READ = 1;

    private static final Set<String> WORD = new HashSet<>(Arrays.asList("doc", "docx", "dot", "dotx", "dotm"));
    private static final Set<String> SHEET = new HashSet<>(Arrays.asList("xls", "xlsx", "xlt", "xltx", "xltm", "xlsm"));
    private static final Set<String> SLIDES = new HashSet<>(Arrays.asList("ppt", "pptx", "pot", "potx", "potm", "pptm"));

    private final IMainFrame frame;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SysKit sysKit = new SysKit();

    private IOfficeToPicture officeToPicture;
    private DocReader reader;
    private PageView view;
    private IControl appControl;
    private boolean fullScreen;
    private boolean disposed;

    public MainControl(IMainFrame frame) {
        this.frame = frame;
    }

    public void setOffictToPicture(IOfficeToPicture officeToPicture) {
        this.officeToPicture = officeToPicture;
    }

    /**
     * Office files show the text POI reads from them (a Word file's paragraphs, a sheet's cells, the slides'
     * texts), any other file its text; a file that cannot be read ends in the read error. The view is made and
     * the frame told (openFileFinish) on the main thread, after this call returns.
     */
    public void openFile(String filePath) {
        final DocReader fileReader = new DocReader(filePath, frame.getTXTDefaultEncode());
        reader = fileReader;
        String name = new File(filePath).getName();
        final String kind = extensionOf(name);
        final String text;
        try {
            if (WORD.contains(kind) || SHEET.contains(kind) || SLIDES.contains(kind)) {
                text = ConvertDocumentApi.extractText(new File(filePath));
            } else {
                text = fileReader.readText();
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + filePath, e);
            frame.error(ERROR_READ);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed && !fileReader.isAborted()) {
                    showDocument(kind, text);
                }
            }
        });
    }

    private void showDocument(String kind, String text) {
        Context context = frame.getActivity();
        if (SLIDES.contains(kind)) {
            Presentation presentation = new Presentation(context, frame, text);
            view = presentation;
            appControl = new PGControl(frame, presentation);
        } else if (SHEET.contains(kind)) {
            PageView sheet = new PageView(context, frame, text);
            view = sheet;
            appControl = new SSControl(sheet);
        } else {
            Word word = new Word(context, frame, text);
            view = word;
            appControl = new WPControl(frame, word);
        }
        pictureAfterLayout(view);
        frame.openFileFinish();
        frame.changePage(1, 1);
    }

    /**
     * Once the view has a size, draws it into the picture receiver's bitmap and hands it back.
     */
    private void pictureAfterLayout(final View shown) {
        shown.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (shown.getWidth() == 0 || shown.getHeight() == 0) {
                    return;
                }
                shown.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (disposed || officeToPicture == null) {
                    return;
                }
                Bitmap bitmap = officeToPicture.getBitmap(shown.getWidth(), shown.getHeight());
                if (bitmap != null) {
                    shown.draw(new Canvas(bitmap));
                    officeToPicture.callBack(bitmap);
                }
            }
        });
    }

    private static String extensionOf(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    @Override
    public View getView() {
        return view;
    }

    /**
     * The shown view's search, or null while no file is shown.
     */
    @Override
    public IFind getFind() {
        return view;
    }

    public IControl getAppControl() {
        return appControl;
    }

    public DocReader getReader() {
        return reader;
    }

    public SysKit getSysKit() {
        return sysKit;
    }

    public boolean isAutoTest() {
        return false;
    }

    @Override
    public void actionEvent(int actionID, Object obj) {
        if (actionID == LEAVE_FULL_SCREEN) {
            fullScreen = false;
        } else if (actionID == DRAWING_STARTED) {
            if (view != null) {
                view.invalidate();
            }
        } else if (appControl != null) {
            appControl.actionEvent(actionID, obj);
        }
    }

    @Override
    public Object getActionValue(int actionID, Object obj) {
        if (actionID == QUERY_FULL_SCREEN) {
            return fullScreen;
        }
        return appControl != null ? appControl.getActionValue(actionID, obj) : null;
    }

    @Override
    public void dispose() {
        disposed = true;
        if (reader != null) {
            reader.abortReader();
            reader = null;
        }
        if (appControl != null) {
            appControl.dispose();
            appControl = null;
        }
        if (officeToPicture != null) {
            officeToPicture.dispose();
            officeToPicture = null;
        }
        view = null;
    }
}
