/*
 * Runs LazyListView under Robolectric with an ItemList as its source. The tests check that rows
 * follow adds, removes and notifyChanged while rows of the same view type are reused, that
 * selection reaches a Selector and marks one row, and that a UnitResizer keeps its value in range
 * and sets row heights in dp.
 */
package com.JalnoVo.Android.Widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import common.util.collections.ItemList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LazyListViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LazyListView list = new LazyListView(activity);
    private final ItemList<String> items = new ItemList<>();
    private int created;

    /** Rows are TextViews; the view type is the item's length. */
    private final ItemAdapter<String, TextView> adapter = new ItemAdapter<String, TextView>() {
        @Override protected String getItem(TextView v) { return (String) v.getTag(); }
        @Override protected void bindItem(TextView v, String s) { v.setTag(s); v.setText(s); }
        // Counts every row view the list builds, so a test can tell new rows apart from reused
        // ones.
        @Override protected TextView createView(String s) { created++; return new TextView(activity); }
        // Items of equal length share a view type: "a", "b" and "c" are type 1, while "dd" is type
        // 2.
        @Override protected int getViewType(String s) { return s.length(); }
    };

    private List<Object> rowItems() {
        List<Object> shown = new ArrayList<>();
        // bindItem stores the bound item as the row's tag, so the tags give the shown items in row
        // order.
        for (int i = 0; i < list.rows.getChildCount(); i++) shown.add(list.rows.getChildAt(i).getTag());
        return shown;
    }

    @Test
    public void rowsFollowTheSourceAndKeepRowsOfTheSameType() {
        items.addAll(Arrays.asList("a", "b", "c"));
        list.setItems(adapter);
        adapter.setSource(items);
        assertEquals(Arrays.asList("a", "b", "c"), rowItems());

        items.remove("a");
        items.add("dd");
        // b and c are rebound into the first two rows; only "dd" (another type) needs a new row.
        assertEquals(Arrays.asList("b", "c", "dd"), rowItems());
        // Three rows were built for a, b and c, and one more for dd, which makes 4.
        assertEquals(4, created);

        // A change the list does not report shows after notifyChanged().
        items.set(0, "x");
        // set is not one of the changes ItemList reports, so the first row still shows "b" until
        // this call rebinds the rows.
        items.notifyChanged();
        assertEquals(Arrays.asList("x", "c", "dd"), rowItems());
    }

    @Test
    public void selectionMarksTheRowThroughTheSelector() {
        items.addAll(Arrays.asList("a", "b"));
        list.setItems(adapter);
        adapter.setSource(items);
        List<Object> selected = new ArrayList<>();
        list.setSelector(new LazyListView.Selector(list) {
            @Override protected void onSelected(Object item) { selected.add(item); }
        });
        View second = list.rows.getChildAt(1);
        // The second row is passed as both arguments; the call returns true and hands that row's
        // item "b" to onSelected.
        assertTrue(LazyListView.selection.execute(second, second));
        assertEquals(Arrays.asList("b"), selected);
        assertTrue(second.isSelected() && !list.rows.getChildAt(0).isSelected());
    }

    @Test
    public void resizerKeepsItsRangeAndSizesTheRows() {
        items.add("a");
        list.setItems(adapter);
        adapter.setSource(items);
        List<Integer> reported = new ArrayList<>();
        LazyListView.UnitResizer resizer = list.new UnitResizer(10, 90, true) {
            @Override public void onValueChanged(int value) { reported.add(value); }
        };
        resizer.setUnitFactor(2);
        // 200 is above the maximum of 90, so the value is clamped and reported once as 90.
        resizer.setValue(200);
        assertEquals(90, resizer.getValue());
        assertEquals(Arrays.asList(90), reported);
        float density = activity.getResources().getDisplayMetrics().density;
        // The row height is the value times the unit factor, 90 × 2 = 180 dp, converted to pixels
        // with the screen density.
        assertEquals(Math.round(180 * density), list.rows.getChildAt(0).getLayoutParams().height);
    }
}
