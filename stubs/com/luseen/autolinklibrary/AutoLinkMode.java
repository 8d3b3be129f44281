// Small working replacement for com.luseen.autolinklibrary (not served here), written from this app's calls.
package com.luseen.autolinklibrary;

import android.text.util.Linkify;

/**
 * Kinds of text that {@link AutoLinkTextView} turns into links.
 */
public enum AutoLinkMode {
    MODE_URL(Linkify.WEB_URLS);

    final int linkifyMask;

    AutoLinkMode(int linkifyMask) {
        this.linkifyMask = linkifyMask;
    }
}
