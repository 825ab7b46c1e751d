/*
 * Paints a left-to-right gradient from the theme background made transparent to the same colour
 * opaque, so content beneath fades out toward the right.
 */
package com.JalnoVo.Android.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

/** Fades the content under it from left to right into the theme's background colour. */
public class FadingEdge extends View {
    public FadingEdge(Context context) {
        this(context, null);
    }

    public FadingEdge(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
        // Opaque white is the fallback when the theme has no background colour.
        int background = a.getColor(0, 0xFFFFFFFF);
        a.recycle();
        // Clearing the alpha byte keeps the RGB, so the fade shows no tint shift.
        setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {background & 0x00FFFFFF, background}));
    }
}
