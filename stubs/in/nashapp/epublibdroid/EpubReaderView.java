// Small working replacement for in.nashapp.epublibdroid (not served here), written from this app's calls.
package in.nashapp.epublibdroid;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;

/**
 * A WebView that shows an EPUB one chapter (spine item) at a time. The book's files are unpacked into
 * the cache folder so that chapters load with their styles and images. A horizontal fling turns to the
 * next or previous chapter, a tap is reported as a single tap, and links leaving the book go to the
 * listener.
 */
public class EpubReaderView extends WebView {

    private static final String TAG = "EpubReaderView";
    private static final String CACHE_FOLDER = "epub_reader";

    /** The book's chapters in reading order; empty when no book is open or it could not be read. */
    public ArrayList<Chapter> ChapterList = new ArrayList<>();

    public static class Chapter {
        private final String mName;
        private final File mFile;

        Chapter(String name, File file) {
            mName = name;
            mFile = file;
        }

        public String getName() {
            return mName;
        }
    }

    public interface EpubReaderListener {
        void OnPageChangeListener(int lastChapterIndex, int currentChapterIndex, float resourcePageIndex, float bookPage);

        void OnBookStartReached();

        void OnBookEndReached();

        void OnChapterChangeListener(int chapterIndex);

        void OnTextSelectionModeChangeListner(Boolean enabled);

        void OnSingleTap();

        void OnLinkClicked(String url);
    }

    private EpubReaderListener mListener;
    private GestureDetector mGestureDetector;
    private int mChapterIndex = -1;
    private float mPendingProgress;

    public EpubReaderView(Context context) {
        this(context, null);
    }

    public EpubReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setAllowFileAccess(true);
        setWebViewClient(new ReaderClient());
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }

    public void setEpubReaderListener(EpubReaderListener listener) {
        mListener = listener;
    }

    /**
     * Reads the book and fills {@link #ChapterList}; shows nothing until {@link #GotoPosition} is called.
     */
    public void OpenEpubFile(String path) {
        ChapterList.clear();
        mChapterIndex = -1;

        InputStream in = null;
        try {
            in = new FileInputStream(path);
            Book book = new EpubReader().readEpub(in);

            File bookDir = new File(getContext().getCacheDir(), CACHE_FOLDER);
            deleteRecursively(bookDir);
            bookDir.mkdirs();
            for (Resource resource : book.getResources().getAll()) {
                writeResource(bookDir, resource);
            }

            Map<String, String> titles = new HashMap<>();
            collectTitles(book.getTableOfContents().getTocReferences(), titles);

            List<SpineReference> spine = book.getSpine().getSpineReferences();
            for (SpineReference reference : spine) {
                Resource resource = reference.getResource();
                if (resource == null || resource.getHref() == null) continue;

                File file = resourceFile(bookDir, resource.getHref());
                if (file == null || !file.exists()) continue;

                String name = titles.get(resource.getHref());
                if (isBlank(name)) name = resource.getTitle();
                if (isBlank(name)) name = file.getName();
                ChapterList.add(new Chapter(name.trim(), file));
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            ChapterList.clear();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Shows the chapter and scrolls to the given fraction (0..1) of it.
     */
    public void GotoPosition(int chapterIndex, float progress) {
        if (chapterIndex < 0 || chapterIndex >= ChapterList.size()) return;

        mChapterIndex = chapterIndex;
        mPendingProgress = Math.max(0f, Math.min(1f, progress));
        loadUrl(Uri.fromFile(ChapterList.get(chapterIndex).mFile).toString());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        reportPosition();
    }

    private void nextChapter() {
        if (mChapterIndex >= ChapterList.size() - 1) {
            if (mListener != null) mListener.OnBookEndReached();
            return;
        }
        GotoPosition(mChapterIndex + 1, 0);
        if (mListener != null) mListener.OnChapterChangeListener(mChapterIndex);
    }

    private void previousChapter() {
        if (mChapterIndex <= 0) {
            if (mListener != null) mListener.OnBookStartReached();
            return;
        }
        GotoPosition(mChapterIndex - 1, 0);
        if (mListener != null) mListener.OnChapterChangeListener(mChapterIndex);
    }

    private void reportPosition() {
        if (mListener == null || mChapterIndex < 0 || ChapterList.isEmpty()) return;

        int height = getHeight();
        float scrollable = getContentHeight() * getScale() - height;
        float progress = scrollable <= 0 ? 1f : Math.min(1f, getScrollY() / scrollable);
        float resourcePage = height > 0 ? getScrollY() / (float) height : 0f;
        float bookPage = (mChapterIndex + progress) * 100f / ChapterList.size();
        mListener.OnPageChangeListener(ChapterList.size() - 1, mChapterIndex, resourcePage, bookPage);
    }

    private int chapterOf(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) return -1;
        for (int i = 0; i < ChapterList.size(); i++) {
            if (ChapterList.get(i).mFile.getAbsolutePath().equals(path)) return i;
        }
        return -1;
    }

    private class ReaderClient extends WebViewClient {

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && url.startsWith("file:")) {
                // a link inside the book: follow it and keep the chapter index in step
                int index = chapterOf(url);
                if (index >= 0 && index != mChapterIndex) {
                    mChapterIndex = index;
                    mPendingProgress = 0f;
                    if (mListener != null) mListener.OnChapterChangeListener(index);
                }
                return false;
            }
            if (mListener != null) mListener.OnLinkClicked(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            final float progress = mPendingProgress;
            mPendingProgress = 0f;
            post(new Runnable() {
                @Override
                public void run() {
                    float scrollable = getContentHeight() * getScale() - getHeight();
                    scrollTo(0, scrollable > 0 ? Math.round(scrollable * progress) : 0);
                    reportPosition();
                }
            });
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            HitTestResult hit = getHitTestResult();
            boolean onLink = hit != null && (hit.getType() == HitTestResult.SRC_ANCHOR_TYPE
                    || hit.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE);
            if (!onLink && mListener != null) mListener.OnSingleTap();
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) return false;
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();
            float minDistance = getWidth() / 4f;
            if (Math.abs(dx) < minDistance || Math.abs(dx) < Math.abs(dy) * 2) return false;

            if (dx < 0) {
                nextChapter();
            } else {
                previousChapter();
            }
            return true;
        }
    }

    private static void collectTitles(List<TOCReference> references, Map<String, String> titles) {
        if (references == null) return;
        for (TOCReference reference : references) {
            Resource resource = reference.getResource();
            if (resource != null && resource.getHref() != null
                    && !titles.containsKey(resource.getHref()) && !isBlank(reference.getTitle())) {
                titles.put(resource.getHref(), reference.getTitle());
            }
            collectTitles(reference.getChildren(), titles);
        }
    }

    /** Where a resource of the book is unpacked; null for an href that would leave the folder. */
    private static File resourceFile(File bookDir, String href) throws IOException {
        File file = new File(bookDir, Uri.decode(href));
        String root = bookDir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(root) ? file : null;
    }

    private static void writeResource(File bookDir, Resource resource) throws IOException {
        if (resource.getHref() == null) return;
        File file = resourceFile(bookDir, resource.getHref());
        if (file == null) return;

        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();

        byte[] data = resource.getData();
        OutputStream out = new FileOutputStream(file);
        try {
            if (data != null) out.write(data);
        } finally {
            out.close();
        }
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
