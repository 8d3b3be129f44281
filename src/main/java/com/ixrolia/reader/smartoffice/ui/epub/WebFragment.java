/*
 * Shows one EPUB chapter in a WebView and keeps every request and link inside the book.
 * newInstance hands the book, the chapter's href and HTML, the ordered page hrefs and a page
 * listener straight to fields. onCreateView builds the WebView, installs BookWebViewClient and
 * loads the HTML under BOOK_URL plus the href. That client turns each address under BOOK_URL back
 * into a book href with toHref, then serves resources from the book and turns link clicks into
 * page numbers. onDestroyView tears the WebView down.
 */
package com.ixrolia.reader.smartoffice.ui.epub;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.ixrolia.reader.smartoffice.actors.OpenWebActor;
import com.ixrolia.reader.smartoffice.ui.util.OnClickWithOnTouchListener;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.WebViewUtil;
import com.luseen.logger.Logger;

import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;

/**
 * One page of an EPUB: a WebView showing one chapter's HTML. The chapter's images and styles
 * are served from the book, a link to another chapter turns to its page, other links open
 * outside, and a tap toggles the full screen of the viewer.
 */
public class WebFragment extends Fragment {
    // chapters are loaded under this address, so relative links resolve to book hrefs
    static final String BOOK_URL = "https://book.epub/";

    private Book mBook;
    /**
     * The chapter's href inside the book and the path part of the base URL, so relative links
     * resolve beside it; when null the page loads under BOOK_URL itself.
     */
    private String mHref;
    private String mHtml;
    /**
     * Hrefs of all pages in order; the entry at index i is reported to mPageClick as page i + 1.
     */
    private List<String> mPageHrefs;
    private EBookPageClick mPageClick;
    private WebView mWebView;

    /**
     * The framework re-creates fragments through a public no-argument constructor.
     */
    public WebFragment() {
    }

    public static WebFragment newInstance(Book book, String href, String html, List<String> pageHrefs,
                                          EBookPageClick pageClick) {
        WebFragment fragment = new WebFragment();
        fragment.mBook = book;
        fragment.mHref = href;
        fragment.mHtml = html;
        fragment.mPageHrefs = pageHrefs;
        fragment.mPageClick = pageClick;
        return fragment;
    }

    /**
     * Null before onCreateView and again after onDestroyView.
     */
    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(inflater.getContext());
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        WebViewUtil.setWebView(mWebView, new BookWebViewClient());

        // A single tap reaches the viewer only when the parent fragment is a ViewEPubFragmentExt;
        // scrolling and zooming still go to the WebView.
        mWebView.setOnTouchListener(new OnClickWithOnTouchListener(inflater.getContext(), () -> {
            Fragment parent = getParentFragment();
            if (parent instanceof ViewEPubFragmentExt) {
                ((ViewEPubFragmentExt) parent).onClickScreenLayout();
            }
        }));

        // Without HTML the WebView stays blank.
        if (ObjectUtil.isNotNull(mHtml)) {
            String baseUrl = BOOK_URL + (mHref == null ? "" : mHref);
            mWebView.loadDataWithBaseURL(baseUrl, mHtml, "text/html", "utf-8", null);
        }
        return mWebView;
    }

    @Override
    public void onDestroyView() {
        // Destroyed before super so the WebView is freed while the fragment still holds it;
        // nulling it makes getWebView report that it is gone.
        WebViewUtil.destroy(mWebView);
        mWebView = null;
        super.onDestroyView();
    }

    // the book href of an address under BOOK_URL, without its #fragment; null for other addresses
    private static String toHref(String url) {
        if (url == null || !url.startsWith(BOOK_URL)) {
            return null;
        }
        String href = url.substring(BOOK_URL.length());
        int index = href.indexOf('#');
        if (index >= 0) {
            href = href.substring(0, index);
        }
        index = href.indexOf('?');
        if (index >= 0) {
            href = href.substring(0, index);
        }
        return Uri.decode(href);
    }

    private static String stripFragment(String href) {
        if (href == null) {
            return null;
        }
        int index = href.indexOf('#');
        return index >= 0 ? href.substring(0, index) : href;
    }

    private class BookWebViewClient extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String href = toHref(request.getUrl().toString());
            // A null result lets the WebView load the address itself, which is what happens for
            // pages outside the book.
            if (href == null || mBook == null) {
                return null;
            }
            try {
                Resource resource = mBook.getResources().getByHref(href);
                if (resource == null) {
                    // A book address with no matching resource gets an explicit 404 instead of
                    // being fetched from the network.
                    return new WebResourceResponse("text/plain", "utf-8", 404, "Not Found", null, null);
                }
                // A resource without a media type is served with a null MIME type.
                String mimeType = resource.getMediaType() == null ? null : resource.getMediaType().getName();
                return new WebResourceResponse(mimeType, resource.getInputEncoding(), resource.getInputStream());
            } catch (Exception e) {
                Logger.e(Log.getStackTraceString(e));
                // After an error the request also falls back to the WebView's own loading.
                return null;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String href = toHref(url);
            // Any address outside the book opens through OpenWebActor, and only when there is a
            // context and a non-empty URL; either way the WebView never leaves the chapter.
            if (href == null) {
                if (ObjectUtil.isNotNull(getContext()) && ObjectUtil.isNotEmpty(url)) {
                    OpenWebActor.newInstance(getContext(), url).act();
                }
                return true;
            }

            // a link to another chapter of the book turns to its page
            if (ObjectUtil.isNotNull(mPageHrefs) && ObjectUtil.isNotNull(mPageClick)) {
                for (int i = 0; i < mPageHrefs.size(); i++) {
                    // Compares against page hrefs with their #fragment removed, since href has
                    // none; the first match wins, so a page listed twice reports its first number.
                    if (href.equals(stripFragment(mPageHrefs.get(i)))) {
                        // Page numbers are 1-based strings, so a match at index 2 sends "3"; a
                        // book link that matches no page does nothing.
                        mPageClick.onClickPage(String.valueOf(i + 1));
                        break;
                    }
                }
            }
            return true;
        }
    }
}
