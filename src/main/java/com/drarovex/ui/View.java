package com.drarovex.ui;

import android.content.Context;
import android.graphics.RectF;
import android.widget.FrameLayout;

/** The base of the views that native objects own: it keeps the native handle and holds one content view. */
public class View extends FrameLayout {

    protected final int mObject;

    protected View(Context ctx, int object) {
        super(ctx);
        mObject = object;
    }

    protected View(Context ctx, int object, RectF frame) {
        this(ctx, object);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) frame.width(), (int) frame.height());
        params.leftMargin = (int) frame.left;
        params.topMargin = (int) frame.top;
        setLayoutParams(params);
    }

    /** Makes the view this view's one child, filling it. */
    protected void setContentView(android.view.View view) {
        removeAllViews();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void _setBackgroundColor(int color) {
        setBackgroundColor(color);
    }
}
