/*
 * doInBackground opens the file at params[0], picks the chapter resources, and reads each one's
 * HTML into two parallel lists. It posts one progress step per chapter to the main looper.
 * onPostExecute then turns index i of both lists into one WebFragment and hands the book and the
 * adapter to the render listener. A missing book or a cancel gives (null, null) instead, and
 * nothing is reported once the fragment is gone or detached.
 */
package com.ixrolia.reader.smartoffice.ui.epub;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.ixrolia.reader.smartoffice.utils.CloseUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.luseen.logger.Logger;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.Spine;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;

/**
 * Reads an EPUB off the main thread and makes one page per chapter, in the order of the table
 * of contents (the viewer's chapter index turns to the page of the same position), or of the
 * spine when the book has no table of contents. The pages go to the render listener in a
 * ViewPagerAdapter; a book that cannot be read is reported as null.
 */
public class EBookRenderTask extends AdvancedAsyncTask<String, Void, Book> {
    /**
     * Held weakly so the running task does not keep a closed fragment in memory; a cleared
     * reference drops the result.
     */
    private final WeakReference<Fragment> mFragment;
    private final EBookRenderListener mRenderListener;
    private final EBookProgressListener mProgressListener;
    private final EBookPageClick mPageClick;
    /**
     * Bound to the main looper, so progress reaches the listener on the main thread while
     * doInBackground runs.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The same index in both lists is the same chapter. The lists are never cleared, so they hold
     * the pages of one run.
     */
    private final List<String> mHrefs = new ArrayList<>();
    private final List<String> mHtmls = new ArrayList<>();

    public EBookRenderTask(Fragment fragment, EBookRenderListener renderListener,
                           EBookProgressListener progressListener, EBookPageClick pageClick) {
        mFragment = new WeakReference<>(fragment);
        mRenderListener = renderListener;
        mProgressListener = progressListener;
        mPageClick = pageClick;
    }

    @Override
    protected Book doInBackground(String... params) {
        if (ObjectUtil.isEmpty(params) || ObjectUtil.isEmpty(params[0])) {
            return null;
        }

        InputStream in = null;
        try {
            in = new FileInputStream(params[0]);
            Book book = new EpubReader().readEpub(in);

            List<Resource> resources = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            if (book.getTableOfContents() != null
                    && ObjectUtil.isNotEmpty(book.getTableOfContents().getTocReferences())) {
                addTocResources(book.getTableOfContents().getTocReferences(), resources, titles);
            } else {
                Spine spine = book.getSpine();
                for (int i = 0; spine != null && i < spine.size(); i++) {
                    Resource resource = spine.getResource(i);
                    resources.add(resource);
                    // A spine item without a title is named by its 1-based place, e.g. "3" for the
                    // third.
                    titles.add(resource == null || resource.getTitle() == null ? "" + (i + 1) : resource.getTitle());
                }
            }

            // A book with no table of contents entries and no spine items gives no pages and is
            // reported like a failure.
            if (resources.isEmpty()) {
                return null;
            }

            // For 12 chapters the listener receives ("12", "1", title) up to ("12", "12", title),
            // one call per chapter in order.
            String total = String.valueOf(resources.size());
            for (int i = 0; i < resources.size(); i++) {
                Resource resource = resources.get(i);
                // A null resource still gets a page, with an empty href and empty HTML, so the
                // lists stay aligned with titles.
                mHrefs.add(resource == null ? "" : resource.getHref());
                mHtmls.add(readHtml(resource));
                postProgress(total, String.valueOf(i + 1), titles.get(i));
            }
            return book;
        } catch (Exception e) {
            // Any error while reading the book, including a missing file, ends in null and so in
            // the (null, null) result.
            Logger.e(Log.getStackTraceString(e));
            return null;
        } finally {
            CloseUtil.close(in);
        }
    }

    @Override
    protected void onPostExecute(Book book) {
        Fragment fragment = mFragment.get();
        // Without a render listener, the pages are never built.
        if (fragment == null || !fragment.isAdded() || mRenderListener == null) {
            return;
        }

        if (book == null) {
            mRenderListener.onSuccessfulExecute(null, null);
            return;
        }

        List<Fragment> pages = new ArrayList<>();
        for (int i = 0; i < mHrefs.size(); i++) {
            // Each page gets the book, its own href and HTML, and the full href list.
            pages.add(WebFragment.newInstance(book, mHrefs.get(i), mHtmls.get(i), mHrefs, mPageClick));
        }
        mRenderListener.onSuccessfulExecute(book,
                new ViewPagerAdapter(fragment.getChildFragmentManager(), pages));
    }

    @Override
    protected void onCancelled(Book book) {
        Fragment fragment = mFragment.get();
        if (fragment != null && fragment.isAdded() && mRenderListener != null) {
            mRenderListener.onSuccessfulExecute(null, null);
        }
    }

    /**
     * Walks depth first, parent before children: chapter 1 with sections 1.1 and 1.2, then chapter
     * 2, gives 1, 1.1, 1.2, 2. An entry that repeats in the table gives a repeated page.
     */
    private static void addTocResources(List<TOCReference> references, List<Resource> resources, List<String> titles) {
        for (TOCReference reference : references) {
            resources.add(reference.getResource());
            titles.add(reference.getTitle());
            if (ObjectUtil.isNotEmpty(reference.getChildren())) {
                addTocResources(reference.getChildren(), resources, titles);
            }
        }
    }

    private static String readHtml(Resource resource) {
        if (resource == null) {
            return "";
        }
        InputStream in = null;
        try {
            in = resource.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The bytes are collected first and decoded in one go, with UTF-8 when the resource
            // names no encoding. A read or decode error leaves the page empty instead of failing
            // the whole book.
            String encoding = ObjectUtil.isEmpty(resource.getInputEncoding()) ? "UTF-8" : resource.getInputEncoding();
            return out.toString(encoding);
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
            return "";
        } finally {
            CloseUtil.close(in);
        }
    }

    private void postProgress(final String total, final String value, final String message) {
        if (mProgressListener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressListener.onSuccessfulExecute(total, value, message);
            }
        });
    }
}
