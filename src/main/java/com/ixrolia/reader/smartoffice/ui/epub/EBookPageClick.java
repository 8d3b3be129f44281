/*
 * Callback fired when a page number is clicked, passing it as text.
 */
package com.ixrolia.reader.smartoffice.ui.epub;

public interface EBookPageClick {
    void onClickPage(String pageNumber);
}
