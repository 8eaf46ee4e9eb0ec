package com.qualevel.gm99.crop.floatview.viewsizewatcher;

import android.view.View;

/** Told the new size of a watched view. */
public interface OnViewSizeChangedListener {

    /**
     * w and h are in pixels and are reported only when one of them changed.
     */
    void onViewSizeChanged(View view, int w, int h);
}
