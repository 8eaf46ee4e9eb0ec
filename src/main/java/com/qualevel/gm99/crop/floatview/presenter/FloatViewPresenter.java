package com.qualevel.gm99.crop.floatview.presenter;

/**
 * The float view's presenter. The float view keeps one but asks nothing of it: the menu items
 * act through MenuView and the button is driven by FloatViewManager.
 */
public class FloatViewPresenter {

    /**
     * Holds no state; constructing it has no other effect.
     */
    public FloatViewPresenter() {
    }
}
