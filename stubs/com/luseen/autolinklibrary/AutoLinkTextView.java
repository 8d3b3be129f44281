// Small working replacement for com.luseen.autolinklibrary (not served here), written from this app's calls.
package com.luseen.autolinklibrary;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that finds links of the chosen kinds in its text (through Linkify), colours them and
 * opens them when tapped.
 */
public class AutoLinkTextView extends AppCompatTextView {

    private int linkifyMask;
    private Integer urlModeColor;
    private boolean underLine;

    public AutoLinkTextView(Context context) {
        super(context);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addAutoLinkMode(AutoLinkMode... modes) {
        for (AutoLinkMode mode : modes) {
            linkifyMask |= mode.linkifyMask;
        }
    }

    public void setUrlModeColor(int color) {
        this.urlModeColor = color;
    }

    public void enableUnderLine() {
        this.underLine = true;
    }

    public void setAutoLinkText(String text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (linkifyMask != 0 && Linkify.addLinks(spannable, linkifyMask)) {
            for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                spannable.removeSpan(span);
                // Tapping a URLSpan opens its address with an ACTION_VIEW intent. The library
                // instead hands the clicked mode and text to a listener set with
                // setAutoLinkOnClickListener, which this stub does not have.
                spannable.setSpan(new StyledUrlSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        setText(spannable);
    }

    private class StyledUrlSpan extends URLSpan {
        StyledUrlSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            if (urlModeColor != null) ds.setColor(urlModeColor);
            ds.setUnderlineText(underLine);
        }
    }
}
