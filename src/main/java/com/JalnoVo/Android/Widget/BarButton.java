package com.JalnoVo.Android.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A button of a screen's button bar. */
public class BarButton extends Button {
    public BarButton(Context context) {
        super(context);
    }

    public BarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
