package com.JalnoVo.Android.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A panel that an adapter fills with child views. */
public class GridPanel extends LinearLayout {
    public GridPanel(Context context) {
        super(context);
    }

    public GridPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
