/*
 * Draws one grey bar per nesting level, each a third of a 6 dp step wide and as tall as the view.
 * For example, level 3 at density 2 gives 4 px bars at 0, 12 and 24 px.
 */
package com.JalnoVo.Android.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Shows a nesting level as that many thin vertical bars, from the left. */
public class EbeneIndikator extends View {
    private final Paint paint = new Paint();
    private int ebene;

    public EbeneIndikator(Context context) {
        this(context, null);
    }

    public EbeneIndikator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF808080);
    }

    public void setEbene(int ebene) {
        this.ebene = ebene;
        // Zero or a negative level draws nothing.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = 6 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < ebene; i++) {
            canvas.drawRect(i * step, 0, i * step + step / 3, getHeight(), paint);
        }
    }
}
