package com.JalnoVo.Android.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text view whose text size shrinks so the text fits the view. */
public class AutoSizeText extends TextView {
    public AutoSizeText(Context context) {
        this(context, null);
    }

    public AutoSizeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAutoSizeTextTypeWithDefaults(AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}
