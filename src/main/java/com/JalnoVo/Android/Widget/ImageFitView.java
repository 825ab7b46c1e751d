/*
 * Adds a checked state to an image view. setChecked stores it, refreshes the drawable state so
 * state_checked selectors switch images, and then tells the listener. Registering a listener also
 * makes the view clickable.
 */
package com.JalnoVo.Android.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An image view with a checked state (state_checked for its drawable). A click toggles it only
 * when the view has a change listener and no click listener; click listeners toggle it themselves.
 */
public class ImageFitView extends ImageView implements Checkable {
    private static final int[] CHECKED = {android.R.attr.state_checked};
    private boolean checked;
    private OnCheckedChangeListener listener;

    public ImageFitView(Context context) {
        super(context);
    }

    public ImageFitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value again does nothing, so the listener hears only real changes.
        if (this.checked == checked) return;
        this.checked = checked;
        refreshDrawableState();
        if (listener != null) listener.onCheckedChanged(this, checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        // Clearing the listener leaves the view clickable.
        if (listener != null) setClickable(true);
    }

    @Override
    public boolean performClick() {
        if (listener != null && !hasOnClickListeners()) toggle();
        return super.performClick();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for state_checked, which mergeDrawableStates writes in when
        // the view is checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) mergeDrawableStates(state, CHECKED);
        return state;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ImageFitView v, boolean isChecked);
    }
}
