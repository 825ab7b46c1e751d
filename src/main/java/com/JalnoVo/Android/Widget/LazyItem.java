package com.JalnoVo.Android.Widget;

/** A LazyListView row that wants to know when it comes into view or leaves it. */
public interface LazyItem {
    void onVisible(boolean visible);
}
