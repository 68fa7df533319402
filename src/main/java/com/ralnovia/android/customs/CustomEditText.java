/*
 * Applies the typeface from FontManager.loadTypeface to an edit field inflated from layout, and
 * keeps the theme's default when that call returns null.
 */
package com.ralnovia.android.customs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditText extends AppCompatEditText {
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface mCurrentTypeface = FontManager.loadTypeface(context);
        if (mCurrentTypeface != null) {
            setTypeface(mCurrentTypeface);
        }
    }
}
