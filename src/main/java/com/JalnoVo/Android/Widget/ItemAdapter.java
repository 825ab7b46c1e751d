package com.JalnoVo.Android.Widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Collections;
import java.util.List;

import common.util.collections.ItemList;

/**
 * Makes the rows of a LazyListView from the items of an ItemList: one row per item, created by
 * createView and filled by bindItem. A row is rebound to another item only when both have the same
 * view type.
 */
public abstract class ItemAdapter<T, V extends View> {
    private ItemList<T> source;
    LazyListView list;
    private final ItemList.Observer observer = new ItemList.Observer() {
        @Override public void onItemsChanged(boolean rebind) {
            if (list != null) syncRows(rebind);
        }
    };

    /** The item a row shows. */
    protected abstract T getItem(V view);

    protected abstract void bindItem(V view, T item);

    /** Inflates getLayoutId(item) into a new row; without a layout id there is no row. */
    @SuppressWarnings("unchecked")
    protected V createView(T item) {
        int layout = getLayoutId(item);
        if (layout == 0) return null;
        return (V) LayoutInflater.from(list.getContext()).inflate(layout, list.rows, false);
    }

    protected int getViewType(T item) {
        return 0;
    }

    protected int getLayoutId(T item) {
        return 0;
    }

    /** Shows the items of the given list: rows follow its changes, notifyChanged() rebinds them all. */
    public void setSource(ItemList<T> items) {
        if (source != null) source.removeObserver(observer);
        source = items;
        if (source != null) source.addObserver(observer);
        if (list != null) list.refreshItems();
    }

    List<T> items() {
        return source == null ? Collections.<T>emptyList() : source;
    }

    /**
     * Makes the rows match the items: missing rows are created, rows of another view type are
     * replaced, surplus rows removed. Rows showing another item (or all rows when rebindAll) are
     * bound again.
     */
    @SuppressWarnings("unchecked")
    void syncRows(boolean rebindAll) {
        LinearLayout rows = list.rows;
        List<Integer> types = list.rowTypes;
        List<T> items = items();
        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            int type = getViewType(item);
            View row = i < rows.getChildCount() ? rows.getChildAt(i) : null;
            if (row == null || types.get(i) != type) {
                V created = createView(item);
                if (row != null) {
                    list.removeRow(i);
                    types.remove(i);
                }
                list.addRow(created, i);
                types.add(i, type);
                bindItem(created, item);
            } else if (rebindAll || getItem((V) row) != item) {
                bindItem((V) row, item);
            }
        }
        while (rows.getChildCount() > items.size()) {
            list.removeRow(rows.getChildCount() - 1);
            types.remove(types.size() - 1);
        }
    }

    /** Moves an item to another position of the source and tells the source's observers. */
    void move(int from, int to) {
        source.add(to, source.remove(from));
        source.notifyChanged();
    }
}
