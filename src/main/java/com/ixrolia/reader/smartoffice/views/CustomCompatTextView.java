/*
 * An AppCompatTextView with no behaviour of its own. Its three constructors pass straight through,
 * so it can be created in code and from layout XML, with or without a style attribute.
 */
package com.ixrolia.reader.smartoffice.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomCompatTextView extends AppCompatTextView {

    public CustomCompatTextView(Context context) {
        super(context);
    }

    public CustomCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
