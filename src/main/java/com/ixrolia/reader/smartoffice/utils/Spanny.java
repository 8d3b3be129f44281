/*
 * Chains appends on a SpannableStringBuilder and attaches each given span object to just the text
 * that was appended. Every instance span call goes through the private setSpan, which applies the
 * flag field, so setFlag affects only spans attached after it. findAndSpan marks matches of a
 * substring, and the static spanText helpers always use exclusive flags.
 */
package com.ixrolia.reader.smartoffice.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

public class Spanny extends SpannableStringBuilder {

    /**
     * Stops spans from growing when text is inserted at their edges, and is read on every private
     * setSpan call.
     */
    private int flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;

    public Spanny() {
        super("");
    }

    public Spanny(final CharSequence text) {
        super(text);
    }

    public Spanny(final CharSequence text, final Object o) {
        super(text);
        setSpan(o, 0, text.length());
    }

    public Spanny(final CharSequence text, final Object... spans) {
        super(text);
        for (final Object o : spans) {
            setSpan(o, 0, length());
        }
    }

    public Spanny append(final CharSequence text, final Object... spans) {
        append(text);
        for (final Object o : spans) {
            // After the append, the new text is the last text.length() characters: with 5 existing
            // chars and "abc", each span covers 5 to 8.
            setSpan(o, length() - text.length(), length());
        }
        return this;
    }

    public Spanny append(final CharSequence _text, final Object o) {
        append(_text);
        setSpan(o, length() - _text.length(), length());
        return this;
    }

    public Spanny append(CharSequence _text, final ImageSpan o) {
        // A dot is prepended as the character the image draws over, and only that one character is
        // spanned: with 5 existing chars and "ab", ".ab" is appended and the image covers 5 to 6.
        _text = "." + _text;
        append(_text);
        setSpan(o, length() - _text.length(), length() - _text.length() + 1);

        return this;

    }

    @Deprecated
    public Spanny appendText(final CharSequence text) {
        append(text);
        return this;
    }

    @Override
    public Spanny append(final CharSequence text) {
        super.append(text);
        return this;
    }


    public void setFlag(final int flag) {
        this.flag = flag;
    }

    private void setSpan(final Object o, final int start, final int end) {
        setSpan(o, start, end, flag);
    }

    public Spanny findAndSpan(final CharSequence needle, final GetSpan getSpan) {
        int start = 0;
        while (start != -1) {
            start = toString().indexOf(needle.toString(), start);
            if (start != -1) {
                // getSpan is called once per match because Android moves a span object that is
                // already attached rather than adding it twice; in "aaaa", the needle "aa" matches
                // at 0 and 2, not at 1.
                setSpan(getSpan.getSpan(), start, start + needle.length());
                start += needle.length();
            }
        }

        return this;
    }

    public interface GetSpan {
        Object getSpan();
    }

    public static SpannableString spanText(CharSequence text, Object... spans) {
        final SpannableString spannableString = new SpannableString(text);
        for (final Object o : spans) {
            spannableString.setSpan(o, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    public static SpannableString spanText(CharSequence text, Object o) {
        final SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(o, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
