/*
 * Collects the trimmed, non-blank texts of the TextViews shown in an activity's window, walking
 * the decor view depth first so the texts come in layout order, which tests rely on when they look
 * up the text after a label.
 */
package com.ixrolia.reader.smartoffice;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The texts of the views a person sees on an activity's screen, in layout order. */
public final class Shown {
    private Shown() {}

    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false for a hidden view and for any view under a hidden ancestor, so the walk
        // skips those subtrees.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
