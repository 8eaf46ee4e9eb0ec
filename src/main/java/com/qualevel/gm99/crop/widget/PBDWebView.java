package com.qualevel.gm99.crop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The SDK's web view: JavaScript is on, since the pages call the sdkCtrl bridge.
 */
public class PBDWebView extends WebView {

    public PBDWebView(Context context) {
        super(context);
        init();
    }

    public PBDWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PBDWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so views built in code or from layout XML both get JavaScript.
     */
    private void init() {
        getSettings().setJavaScriptEnabled(true);
    }
}
