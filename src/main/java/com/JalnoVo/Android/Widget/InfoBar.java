package com.JalnoVo.Android.Widget;

/** The bar that an ad manager puts at the bottom of a screen. */
public class InfoBar {
    /** What the bar shows (such as an ad). */
    public interface Content {
        android.view.View getView();
    }

    /** Told of clicks on the bar, and asked whether it is shown. */
    public interface Listener {
        void onClick();

        boolean isSuppressed();

        boolean isActive();
    }
}
