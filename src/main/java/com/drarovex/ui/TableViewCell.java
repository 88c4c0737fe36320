package com.drarovex.ui;

import android.content.Context;
import android.widget.AbsListView;

/** A row of a TableView, as high as the native side says; the native side fills it for its table and row. */
class TableViewCell extends View {

    private int mRow;

    TableViewCell(Context ctx, int row, int object, float height) {
        super(ctx, object);
        prepareForReuse(row, height);
    }

    void prepareForReuse(int row, float height) {
        mRow = row;
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int) height));
    }

    void loadView() {
        loadView(mObject, mRow);
    }

    private native void loadView(int object, int row);
}
