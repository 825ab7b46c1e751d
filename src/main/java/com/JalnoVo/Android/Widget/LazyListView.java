package com.JalnoVo.Android.Widget;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.JalnoVo.Android.Tools.Command;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A scrolling vertical list with one row per item of its ItemAdapter. Rows follow the items added
 * to or removed from the source (else at the next measure); refreshItems() and the source's
 * notifyChanged() bind all rows again.
 * A pinch changes the value of the UnitResizer, which by default sets the rows' size.
 */
public class LazyListView extends ScrollView {
    /** Long click on a row: the first one picks the row for moving, the next drops it there. */
    public static final Command<View> itemLongClick = new Command<View>();
    /** Selects the row given as argument (through the list's Selector when it has one). */
    public static final Command<View> selection = new Command<View>();

    final LinearLayout rows;
    final ArrayList<Integer> rowTypes = new ArrayList<>();
    private final HashSet<View> shownRows = new HashSet<>();
    private final ScaleGestureDetector scaler;
    private boolean pinching;
    private ItemAdapter<?, ?> adapter;
    /** Row height in dp; 0 keeps each row's own height. */
    private int itemSize;
    private UnitResizer resizer;
    private Selector selector;
    private MoveModeInformer moveModeInformer;
    private View movingRow;

    public LazyListView(Context context) {
        this(context, null);
    }

    public LazyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        scaler = new ScaleGestureDetector(context, new Scaling());
        registerHandlers(this);
    }

    /** Static, so the handlers keep no list (and no activity) alive. */
    private static void registerHandlers(View scope) {
        selection.new Handler(scope) {
            @Override public boolean handle(View row) {
                LazyListView list = listOf(row);
                return list != null && list.selectRow(row);
            }
        };
        itemLongClick.new Handler(scope) {
            @Override public boolean handle(View row) {
                LazyListView list = listOf(row);
                return list != null && list.moveRow(row);
            }
        };
    }

    private static LazyListView listOf(View row) {
        ViewParent p = row.getParent();
        while (p != null && !(p instanceof LazyListView)) p = p.getParent();
        return (LazyListView) p;
    }

    public void setItems(ItemAdapter<?, ?> items) {
        if (items == adapter) {
            refreshItems();
            return;
        }
        if (adapter != null) adapter.list = null;
        rows.removeAllViews();
        rowTypes.clear();
        shownRows.clear();
        movingRow = null;
        adapter = items;
        adapter.list = this;
        refreshItems();
    }

    /** Builds missing rows and binds every row to its item again. */
    public void refreshItems() {
        if (adapter != null) adapter.syncRows(true);
    }

    /** Builds the rows now instead of at the next measure. */
    public void layoutItems() {
        if (adapter != null) adapter.syncRows(false);
        requestLayout();
    }

    /** Redraws the rows; with rebind they are bound to their items again first. */
    public void invalidateItems(boolean rebind) {
        if (rebind) refreshItems();
        requestLayout();
        invalidate();
    }

    /** Scrolls back to the top and drops selection and move mode. */
    public void reset() {
        endMoveMode();
        markSelected(null);
        scrollTo(0, 0);
    }

    public void setItemSize(int size) {
        itemSize = size;
        if (size <= 0) return;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            ViewGroup.LayoutParams lp = row.getLayoutParams();
            lp.height = getScaleItemSize();
            row.setLayoutParams(lp);
        }
    }

    /** The row height in pixels. */
    public int getScaleItemSize() {
        return Math.round(itemSize * getResources().getDisplayMetrics().density);
    }

    public void setScrollPadding(RectF padding) {
        rows.setPadding(Math.round(padding.left), Math.round(padding.top),
                Math.round(padding.right), Math.round(padding.bottom));
    }

    public RectF getScrollPadding() {
        return new RectF(rows.getPaddingLeft(), rows.getPaddingTop(),
                rows.getPaddingRight(), rows.getPaddingBottom());
    }

    public void setUnitResizer(UnitResizer resizer) {
        this.resizer = resizer;
    }

    public void setSelector(Selector selector) {
        this.selector = selector;
    }

    public void setMoveModeInformer(MoveModeInformer informer) {
        moveModeInformer = informer;
    }

    void addRow(View row, int index) {
        ViewGroup.LayoutParams lp = row.getLayoutParams();
        int height = itemSize > 0 ? getScaleItemSize() : lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
        rows.addView(row, index, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    void removeRow(int index) {
        View row = rows.getChildAt(index);
        shownRows.remove(row);
        if (row == movingRow) endMoveMode();
        rows.removeViewAt(index);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object itemOf(View row) {
        return ((ItemAdapter) adapter).getItem(row);
    }

    private static void mark(View row, boolean selected) {
        if (row instanceof SelfScrollableContainer) ((SelfScrollableContainer) row).setLazySelected(selected);
        else row.setSelected(selected);
    }

    /** Marks the row showing item as selected and all other rows as not selected. */
    void markSelected(Object item) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            mark(row, item != null && itemOf(row) == item);
        }
    }

    boolean selectRow(View row) {
        if (rows.indexOfChild(row) < 0) return false;
        Object item = itemOf(row);
        if (selector != null) selector.select(item);
        else markSelected(item);
        return true;
    }

    boolean moveRow(View row) {
        int to = rows.indexOfChild(row);
        if (to < 0 || moveModeInformer == null) return false;
        if (movingRow == null) {
            if (!moveModeInformer.requestMoveMode(true)) return false;
            movingRow = row;
            mark(row, true);
            moveModeInformer.onMoveModeChanged(true);
            return true;
        }
        int from = rows.indexOfChild(movingRow);
        endMoveMode();
        if (from != to) adapter.move(from, to);
        return true;
    }

    private void endMoveMode() {
        if (movingRow == null) return;
        mark(movingRow, false);
        movingRow = null;
        moveModeInformer.onMoveModeChanged(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Catches changes the source does not report (such as set or addAll).
        if (adapter != null) adapter.syncRows(false);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateShownRows();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateShownRows();
    }

    /** Tells LazyItem rows when they come into view or leave it. */
    private void updateShownRows() {
        int top = getScrollY(), bottom = top + getHeight();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            boolean shown = row.getBottom() > top && row.getTop() < bottom;
            if (row instanceof LazyItem && shown != shownRows.contains(row)) {
                if (shown) shownRows.add(row);
                else shownRows.remove(row);
                ((LazyItem) row).onVisible(shown);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (resizer != null) scaler.onTouchEvent(ev);
        if (!pinching && !scaler.isInProgress()) return super.dispatchTouchEvent(ev);
        if (!pinching) {
            // Once a pinch starts, rows and scrolling get a cancel and none of the gesture's
            // later events, up to its last finger's lift.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            pinching = true;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) pinching = false;
        return true;
    }

    private class Scaling extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float start, factor;

        @Override public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (resizer == null) return false;
            start = resizer.value;
            factor = 1;
            return true;
        }

        @Override public boolean onScale(ScaleGestureDetector detector) {
            factor *= detector.getScaleFactor();
            int value = resizer.clamp(start * factor);
            if (resizer.continuous && value != resizer.value) resizer.setValue(value);
            return true;
        }

        @Override public void onScaleEnd(ScaleGestureDetector detector) {
            if (!resizer.continuous) resizer.setValue(resizer.clamp(start * factor));
        }
    }

    /**
     * A value between min and max that a pinch on the list changes (continuously, or once at the
     * end of the pinch). It starts at the list's item size.
     */
    public class UnitResizer {
        private final float min, max;
        private final boolean continuous;
        private float unitFactor = 1;
        private int value;

        public UnitResizer(float min, float max, boolean continuous) {
            this.min = min;
            this.max = max;
            this.continuous = continuous;
            value = clamp(itemSize);
        }

        int clamp(float v) {
            return Math.round(Math.max(min, Math.min(max, v)));
        }

        public int getValue() {
            return value;
        }

        /** Takes the value (kept between min and max), shows it and reports it. */
        public void setValue(int value) {
            this.value = clamp(value);
            applyValue(this.value);
            onValueChanged(this.value);
        }

        /** Item size shown per unit of the value. */
        public void setUnitFactor(float factor) {
            unitFactor = factor;
        }

        /** Shows the value: by default the rows get value times unit factor as their size. */
        public void applyValue(int value) {
            setItemSize(Math.round(value * unitFactor));
        }

        /** Called after every change of the value. */
        public void onValueChanged(int value) {
        }
    }

    /** Selects rows by their item. */
    public static class Selector {
        protected final LazyListView list;

        public Selector(LazyListView list) {
            this.list = list;
        }

        /** Marks the row of the item as selected (the others as not), then calls onSelected. */
        public void select(Object item) {
            list.markSelected(item);
            onSelected(item);
        }

        protected void onSelected(Object item) {
        }
    }

    /** Asked before the list enters move mode, where a long-clicked row is moved to the next one. */
    public interface MoveModeInformer {
        boolean requestMoveMode(boolean editMode);

        void onMoveModeChanged(boolean inTransition);
    }
}
