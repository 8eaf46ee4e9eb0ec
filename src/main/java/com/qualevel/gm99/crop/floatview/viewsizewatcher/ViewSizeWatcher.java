/*
 * Compares the width and height from each layout pass with the previous ones, and calls its one
 * listener only when either value differs. setup() adds the registration on the view and dispose()
 * removes it.
 */
package com.qualevel.gm99.crop.floatview.viewsizewatcher;

import android.view.View;

/**
 * Watches a view's layout and reports each change of its width or height, from setup() until
 * dispose().
 */
public class ViewSizeWatcher implements View.OnLayoutChangeListener {

    private View mView;
    private OnViewSizeChangedListener mListener;

    public ViewSizeWatcher(View view) {
        mView = view;
    }

    public void setOnViewSizeChangedListener(OnViewSizeChangedListener listener) {
        mListener = listener;
    }

    public void setup() {
        mView.addOnLayoutChangeListener(this);
    }

    public void dispose() {
        mView.removeOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int w = right - left;
        int h = bottom - top;
        // For example, a view laid out from 0..100 to 0..120 reports w 120, while a move from
        // 0..120 to 10..130 keeps w at 120 and reports nothing. With no listener set, changes are
        // ignored.
        if (mListener != null && (w != oldRight - oldLeft || h != oldBottom - oldTop)) {
            mListener.onViewSizeChanged(v, w, h);
        }
    }
}
