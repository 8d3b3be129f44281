/*
 * Callback through which a document list is told about a changed DocItem.
 */
package com.ixrolia.reader.smartoffice.ui.listeners;

import com.ixrolia.reader.smartoffice.models.DocItem;

public interface OnUpdateListener {
    void update(DocItem docItem);
}
