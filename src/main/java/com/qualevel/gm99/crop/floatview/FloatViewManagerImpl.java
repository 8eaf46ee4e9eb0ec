package com.qualevel.gm99.crop.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.qualevel.gm99.crop.data.HttpRequestEntity;
import com.qualevel.gm99.crop.data.RequestModel;
import com.qualevel.gm99.crop.floatview.view.MenuView;
import com.qualevel.gm99.crop.framework.AtlasGameSDK;
import com.qualevel.gm99.crop.utils.Constant;
import com.qualevel.gm99.crop.utils.NetGetAsyncTask;
import com.qualevel.gm99.crop.utils.NetUtil;
import com.qualevel.gm99.crop.utils.ScreenUtils;

import org.json.JSONObject;

/**
 * Holds the parts of the float button for one activity: its window manager, the window params
 * of the button (index 0) and of the menu (index 1), and the menu view. It also keeps the
 * red-point flags of the events page (ac) and the social center (fb), read from the events
 * server.
 */
public class FloatViewManagerImpl {

    private static FloatViewManagerImpl instance;

    private Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams[] mLayoutParams;
    private MenuView mMenuView;
    /**
     * The flags start at 0 and are kept across attach and release.
     */
    private int ac_state_flag = 0;
    private int fb_state_flag = 0;

    private FloatViewManagerImpl() {
    }

    /**
     * The parts for the given activity. They are made when the activity differs from the one of
     * the last call (or after release); the red-point flags are kept.
     */
    public static synchronized FloatViewManagerImpl getInstance(Context context) {
        if (instance == null) {
            instance = new FloatViewManagerImpl();
        }
        if (instance.mContext != context) {
            instance.attach(context);
        }
        return instance;
    }

    /** Drops the parts of the given activity, so the next float button gets new ones. */
    static synchronized void release(Context context) {
        // A release for an activity other than the current one does nothing. Clearing mContext
        // makes the next getInstance re-attach, even for the same activity.
        if (instance != null && instance.mContext == context) {
            instance.mContext = null;
        }
    }

    private void attach(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mMenuView = new MenuView(context);
        // Index 0 is the button and 1 is the menu. Any other index in getLayoutParams throws
        // ArrayIndexOutOfBoundsException. A size of 1920 at index 1 gives the button y = 640.
        mLayoutParams = new WindowManager.LayoutParams[]{newParams(), newParams()};
        // The button starts against the left edge, a third of the way down the screen.
        mLayoutParams[0].y = ScreenUtils.getScreenSize(mWindowManager)[1] / 3;
    }

    private static WindowManager.LayoutParams newParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // An application window, so it belongs to the activity whose window manager adds it.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        // Not focusable, so keys and touches outside the button stay with the game.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With LEFT | TOP gravity, x and y are offsets from the top-left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        params.y = 0;
        return params;
    }

    /** Asks the events server (Constant.FLOAT_VIEW_URL) for the red-point flags of the game. */
    void requestStateFlags() {
        Bundle bundle = new Bundle();
        // The only parameter is the game code read from the SDK config.
        bundle.putString(HttpRequestEntity.GAMECODE, AtlasGameSDK.reflectValueSDKConfigValue("GAMECODE"));
        RequestModel requestModel = new RequestModel(Constant.FLOAT_VIEW_URL, mContext,
                new HttpRequestEntity(bundle));
        new NetGetAsyncTask(mContext, new NetUtil.DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // The flags change only when result is 1 and data is present; a missing ac_state
                // or fb_state becomes 0.
                if (response.optInt("result") == 1 && data != null) {
                    ac_state_flag = data.optInt("ac_state");
                    fb_state_flag = data.optInt("fb_state");
                }
            }

            @Override
            public void callbackError(String error) {
                // The flags stay as they are; the red point is then hidden on show.
            }
        }).execute(requestModel);
    }

    public WindowManager getWindowManager() {
        return mWindowManager;
    }

    public MenuView getMenuView() {
        return mMenuView;
    }

    public WindowManager.LayoutParams getLayoutParams(int index) {
        return mLayoutParams[index];
    }

    public int getAc_state_flag() {
        return ac_state_flag;
    }

    public int getFb_state_flag() {
        return fb_state_flag;
    }
}
