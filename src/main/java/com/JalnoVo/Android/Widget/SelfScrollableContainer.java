package com.JalnoVo.Android.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A container for list rows and their parts; the list marks its selected row through it. */
public class SelfScrollableContainer extends FrameLayout {
    public SelfScrollableContainer(Context context) {
        super(context);
    }

    public SelfScrollableContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called by LazyListView when the row becomes (or stops being) the selected one. */
    public void setLazySelected(boolean selected) {
        setSelected(selected);
    }
}
