/*
 * Shows rows supplied by native code in an Android ListView that is installed as this view's
 * content. The adapter asks native code, keyed by the mObject handle, for the row count and each
 * row's height. It builds or recycles TableViewCell instances and makes each cell tree
 * unfocusable. List scroll and item-click events go back to native code with the same handle.
 */
package com.drarovex.ui;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Method;

class TableView extends View implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private ListView mListView;

    protected TableView(Context ctx, int object) {
        super(ctx, object);
        
        init();
    }
    protected TableView(Context ctx, int object, RectF frame) {
        super(ctx, object, frame);
        
        init();
    }
    
    public static TableView create(Context ctx, int object) {
        return new TableView(ctx, object);
    }
    
    public static TableView create(Context ctx, int object, RectF frame) {
        return new TableView(ctx, object, frame);
    }
    
    /**
     * Both constructors call this after the superclass constructor. The list gets transparent
     * dividers, a transparent cache hint and click and scroll listeners before it becomes the
     * content view and receives its adapter.
     */
    private void init() {
        this.mListView = new ListView(getContext());
        this.mListView.setVerticalFadingEdgeEnabled(false);
        this.mListView.setHorizontalFadingEdgeEnabled(false);
        this.mListView.setCacheColorHint(0);
        this.mListView.setDivider(new ColorDrawable(0));
        this.mListView.setDividerHeight(0);
        this.mListView.setOnItemClickListener(this);
        this.mListView.setOnScrollListener(this);
        this.setContentView(this.mListView);
        this.mListView.setAdapter(new TableViewAdapter());
        setOverscrollDrawables(this.mListView, new ColorDrawable(0));
    }
    
    /**
     * The overscroll setters are looked up by name at runtime and only tried on API level 9 or
     * later. A failure for one name is printed, and the other name is still tried.
     */
    private void setOverscrollDrawables(ListView listView, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            String[] methodNames = {"setOverscrollHeader", "setOverscrollFooter"};
            for (String methodName: methodNames)
            try {
                Method method = ListView.class.getMethod(methodName, Drawable.class);
                method.invoke(listView, drawable);
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
    
    /**
     * Installing a new adapter, rather than notifying the old one, makes the list call getCount
     * again and rebuild its visible rows from native data.
     */
    public void reloadData() {
        this.mListView.setAdapter(new TableViewAdapter());
    }
    
    public void scrollToRow(int row, boolean animated) {
        this.mListView.smoothScrollToPosition(row);
    }
    
    /**
     * The cache color hint follows the background, so rows drawn while scrolling use this color
     * instead of the transparent hint set in init.
     */
    @Override
    public void _setBackgroundColor(int color) {
        super._setBackgroundColor(color);
        this.mListView.setBackgroundColor(color);
        this.mListView.setCacheColorHint(color);
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Drops the AbsListView argument and calls the native overload with the handle in its
        // place.
        this.onScroll(mObject, firstVisibleItem, visibleItemCount, totalItemCount);
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
        this.cellClicked(mObject, position);
    }
    
    /* Intentionally ignored: child clipping is left unchanged */
    @Override
    public void setClipChildren(boolean value) {
    }
    
    private class TableViewAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            return TableView.this.rowCount(TableView.this.mObject);
        }
        
        @Override
        public Object getItem(int position) {
            return null;
        }
        
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        /**
         * With a single view type, any recycled view handed to getView is one this adapter
         * created, so the cast to TableViewCell holds.
         */
        @Override
        public int getViewTypeCount() {
            return 1;
        }
        
        @Override
        public int getItemViewType(int position) {
            return 0;
        }
        
        /**
         * A null convertView means no cell is available for recycling, so a new one is built with
         * the native height for this row. Otherwise the recycled cell is reset to the new position
         * and height, and loadView runs in both cases.
         */
        @Override
        public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {
            TableViewCell tableViewCell = (TableViewCell)convertView;
            if (tableViewCell == null) {
                tableViewCell = new TableViewCell(TableView.this.getContext(), position, TableView.this.mObject, TableView.this.cellHeight(TableView.this.mObject, position));
            }
            else {
                tableViewCell.prepareForReuse(position, TableView.this.cellHeight(TableView.this.mObject, position));
            }
            tableViewCell.loadView();
            makeUnfocusable(tableViewCell);
            return tableViewCell;
        }

        /**
         * Clears focusability on the view and on every descendant, so focusable child widgets in a
         * cell do not take focus and block the list's onItemClick.
         */
        private void makeUnfocusable(android.view.View view) {
            view.setFocusable(false);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup)view;
                for (int i = 0; i != viewGroup.getChildCount(); i++) {
                    makeUnfocusable(viewGroup.getChildAt(i));
                }
            }
        }
    }
    
    private native int rowCount(int object);
    private native float cellHeight(int object, int row);
    private native void cellClicked(int object, int row);
    private native void onScroll(int object, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
