/*
 * Turns sideways drags into a continuous value and draws a scale centred on it. A touch-down
 * records the start point and value, each move sets the value from the distance dragged divided by
 * step(), and lifting or cancelling reports that value again as final. Values set from code
 * through setValue are only redrawn and reach no listener. Each draw takes the actual value from
 * the provider when one is set, and otherwise from the fixed one.
 */
package com.JalnoVo.Android.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Selects a value (a position on a scale) by dragging sideways: one position per 32 dp. The scale
 * is drawn around the selected value in the middle, with its hint text and the actual (ist)
 * value as a marker.
 */
public class ValueSelector extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Neither bounded nor rounded: drags give fractional values such as 4.5, while the ticks sit
     * at whole positions.
     */
    private float value;
    private HintProvider hintProvider;
    private IstValue istValue;
    /**
     * When set, it is used over istValue on every draw; setIstValue clears it, but setting it
     * leaves istValue in place, so that value shows again once the provider is set back to null.
     */
    private IstValueProvider istValueProvider;
    private OnValueSelectorChangeListener listener;
    /**
     * The touch-down x and value; each move is measured from these, not from the previous move.
     */
    private float downX, downValue;

    public ValueSelector(Context context) {
        this(context, null);
    }

    public ValueSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public float getValue() {
        return value;
    }

    /** Shows a value; the listener is not called. */
    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public void setHintProvider(HintProvider provider) {
        hintProvider = provider;
        invalidate();
    }

    /** Shows a fixed actual value at the given position. */
    public void setIstValue(int position) {
        istValueProvider = null;
        istValue = new IstValue(position, 1000, false);
        invalidate();
    }

    public void setIstValueProvider(IstValueProvider provider) {
        istValueProvider = provider;
        invalidate();
    }

    public void setOnValueSelectorChangeListener(OnValueSelectorChangeListener listener) {
        this.listener = listener;
    }

    private float step() {
        // Pixels per whole position: at density 2 this is 64, so a 96 px drag from 3 gives 3 +
        // 96/64 = 4.5.
        return 32 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downValue = value;
                // Keeps the parent from taking the sideways drag over as its own scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                change(downValue + (event.getX() - downX) / step(), false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Sends the unchanged value with isFinal true, so the listener learns that the
                // drag has ended.
                change(value, true);
                return true;
        }
        return false;
    }

    private void change(float newValue, boolean isFinal) {
        setValue(newValue);
        // immediate is true for every call from here, for moves and the final report alike.
        if (listener != null) listener.onValueChanged(this, value, true, isFinal);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = step(), center = getWidth() / 2f, h = getHeight();
        paint.setAlpha(255);
        // The ticks span the whole width: with width 320, step 64 and value 4.5, i runs from 2 to
        // 7 and x from 0 to 320.
        for (int i = (int) Math.floor(value - center / step); i <= value + center / step; i++) {
            float x = center + (i - value) * step;
            canvas.drawLine(x, h * 0.75f, x, h, paint);
        }
        canvas.drawRect(center - 2, h * 0.5f, center + 2, h, paint);
        IstValue ist = istValueProvider != null ? istValueProvider.getIstValue() : istValue;
        if (ist != null) {
            // The strength (0..1000) sets how strongly the marker shows.
            paint.setAlpha(Math.min(255, ist.strength * 255 / 1000));
            float x = center + (ist.position - value) * step;
            // Approximate markers are drawn smaller, with radius step/8 instead of step/5.
            canvas.drawCircle(x, h * 0.6f, step / (ist.approximate ? 8 : 5), paint);
            // Restores full alpha so that the hint text after it is drawn opaque.
            paint.setAlpha(255);
        }
        // Without a provider, the hint is the value rounded to a whole number.
        String hint = hintProvider != null ? hintProvider.getHint(value) : String.valueOf(Math.round(value));
        canvas.drawText(hint, center, h * 0.4f, paint);
    }

    public interface HintProvider {
        String getHint(float value);
    }

    public interface IstValueProvider {
        IstValue getIstValue();
    }

    /** The actual value: its position, how strongly it shows (0..1000) and whether it is approximate. */
    public static class IstValue {
        public final float position;
        public final int strength;
        public final boolean approximate;

        public IstValue(float position, int strength, boolean approximate) {
            this.position = position;
            this.strength = strength;
            this.approximate = approximate;
        }
    }

    public interface OnValueSelectorChangeListener {
        void onValueChanged(ValueSelector sender, float value, boolean immediate, boolean isFinal);
    }
}
