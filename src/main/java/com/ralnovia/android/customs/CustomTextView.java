/*
 * Applies the typeface from FontManager.loadTypeface to a text view inflated from layout, and
 * keeps the theme's default when that call returns null.
 */
package com.ralnovia.android.customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface mCurrentTypeface = FontManager.loadTypeface(context);
        if (mCurrentTypeface != null) {
            setTypeface(mCurrentTypeface);
        }
    }

    /**
     * Only forwards to AppCompatTextView, so drawing is unchanged from the base view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
