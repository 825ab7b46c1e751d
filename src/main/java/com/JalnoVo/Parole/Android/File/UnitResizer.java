package com.JalnoVo.Parole.Android.File;

import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Parole.Android.AppSettings;

/** Stores the changed item size of the file list and updates its scroll padding. */
class UnitResizer extends LazyListView.UnitResizer {
    final ActivityChangeFile activity;

    UnitResizer(
      final ActivityChangeFile activity,
      final LazyListView listView,
      final float min,
      final float max,
      final boolean continuous
    ) {
      // Resizer is an inner class of LazyListView, so it is bound to listView. min and max bound
      // the item size.
      listView.super(min, max, continuous);
      this.activity = activity;
    }

    /**
     * Stored so onCreate restores the size. The scroll padding scales with the item size.
     */
    @Override public void onValueChanged(int itemSize) {
      AppSettings.SettingsStore.itemSize.set(itemSize);
      activity.updateScrollPadding();
    }
  }
