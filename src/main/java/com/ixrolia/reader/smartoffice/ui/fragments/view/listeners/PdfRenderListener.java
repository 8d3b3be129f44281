/*
 * Render listener for the PDF viewer whose first-render callback receives the page count and does
 * nothing with it.
 */
package com.ixrolia.reader.smartoffice.ui.fragments.view.listeners;

import com.github.barteksc.pdfviewer.listener.OnRenderListener;

public class PdfRenderListener implements OnRenderListener {

    public PdfRenderListener() {}

    @Override
    public void onInitiallyRendered(int nbPages) {
    }
}
