/*
 * Sets the left and right scroll padding of MailControl's list to the resizer's value and stores
 * the current value in the settings when it changes. It reads the fragment's resizer and listView
 * fields, so the fragment must have assigned both.
 */
package com.JalnoVo.Parole.Android.Mail;

import android.graphics.RectF;

import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Parole.Android.AppSettings;

/**
 * A resize listener for scroll padding.
 */
class ScrollPaddingResizer extends LazyListView.UnitResizer {

    final MailControl mailControl;

    ScrollPaddingResizer(MailControl mailControl, LazyListView target, float min, float max, boolean continuous) {
        target.super(min, max, continuous);
        this.mailControl = mailControl;
    }

    @Override
    public void onValueChanged(int value) {
        // Save the modified value and apply it.
        AppSettings.SettingsStore.mailListPadding.set(mailControl.resizer.getValue());
        applyValue(value);
    }

    @Override
    public void applyValue(int value) {
        RectF scrollPadding = mailControl.listView.getScrollPadding();
        // Only the horizontal padding changes; the top and bottom values are kept.
        scrollPadding.left = value;
        scrollPadding.right = value;
        mailControl.listView.setScrollPadding(scrollPadding);
    }
}
