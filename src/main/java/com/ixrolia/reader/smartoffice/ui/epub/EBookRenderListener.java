/*
 * Callback that delivers a parsed EPUB Book together with its page adapter.
 */
package com.ixrolia.reader.smartoffice.ui.epub;

import nl.siegmann.epublib.domain.Book;

public interface EBookRenderListener {
    void onSuccessfulExecute(Book book, ViewPagerAdapter viewPagerAdapter);
}
