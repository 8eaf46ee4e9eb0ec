package com.qualevel.gm99.crop.floatview;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.qualevel.gm99.crop.data.UserInformation;
import com.qualevel.gm99.crop.floatview.model.RoleData;
import com.qualevel.gm99.crop.floatview.view.FloatView;

/**
 * The float button's facade. Every call addresses the activity given to getInstance: the button
 * is made once for that activity (a button of another activity is removed first), shown only
 * while a user is logged in, hidden when the activity pauses or stops and removed on logout or
 * when the activity is destroyed.
 */
public class FloatViewManager {

    private static FloatViewManager instance;

    private Context mContext;
    private FloatView mFloatView;
    private WindowManager mWindowManager;
    private View mMenuView;
    private RoleData mRoleData;

    private FloatViewManager() {
    }

    /**
     * Each call replaces the stored context, so later calls on the instance act on the activity
     * passed last.
     */
    public static synchronized FloatViewManager getInstance(Context context) {
        if (instance == null) {
            instance = new FloatViewManager();
        }
        instance.mContext = context;
        return instance;
    }

    /** Prepares the activity's float button parts and reads the red-point flags. */
    public void init() {
        FloatViewManagerImpl.getInstance(mContext).requestStateFlags();
    }

    public void showFloatView() {
        // Does nothing while logged out, even if a button exists.
        if (!UserInformation.getInstance().getLoginStatus()) {
            return;
        }
        // Identity compare: a button built for an earlier activity is torn down before a new one
        // is made.
        if (mFloatView != null && mFloatView.getContext() != mContext) {
            destroyFloatView();
        }
        if (mFloatView == null) {
            // The parts are set up before the button, whose constructor asks for them.
            FloatViewManagerImpl impl = FloatViewManagerImpl.getInstance(mContext);
            mWindowManager = impl.getWindowManager();
            mMenuView = impl.getMenuView();
            mFloatView = new FloatView(mContext);
        }
        // Runs for a new button and for an existing one alike.
        mFloatView.show();
        mFloatView.setShowing(true);
    }

    public void hideFloatView() {
        if (mFloatView != null) {
            mFloatView.hide();
            mFloatView.setShowing(false);
        }
    }

    public void destroyFloatView() {
        if (mFloatView == null) {
            return;
        }
        // Order matters: the windows are removed while mWindowManager is still set, and only then
        // are the fields nulled.
        hideFloatView();
        removeWindow(mFloatView);
        removeWindow(mMenuView);
        // Releases by the button's own context, because mContext may already point to a newer
        // activity.
        FloatViewManagerImpl.release(mFloatView.getContext());
        mFloatView = null;
        mMenuView = null;
        mWindowManager = null;
    }

    private void removeWindow(View view) {
        try {
            // Throws when the view is not attached; the exception is swallowed.
            mWindowManager.removeViewImmediate(view);
        } catch (Exception e) {
            // The view was never added (FloatView ignores a failed add).
        }
    }

    public void setRoleData(RoleData roleData) {
        mRoleData = roleData;
    }

    /** The role last reported by the game, or null; the menu's social center opens for it. */
    public RoleData getRoleData() {
        return mRoleData;
    }

    /** The float button, or null when there is none; the menu's logo item closes its menu. */
    public FloatView getFloatView() {
        return mFloatView;
    }
}
