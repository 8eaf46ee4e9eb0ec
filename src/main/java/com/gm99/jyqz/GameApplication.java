package com.gm99.jyqz;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.KeyEvent;

import com.qualevel.gm99.crop.framework.AtlasApplicationImpl;

import org.cocos2dx.lib.Cocos2dxBaseAppInterface;

/**
 * This class is used to initialize each framework.
 * 
 */
public class GameApplication extends Application implements Cocos2dxBaseAppInterface {
    
    AtlasApplicationImpl applicationImpl = new AtlasApplicationImpl();
    
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    static GameApplication sharedApplication = null;
    /**
     * The running application, set in onCreate. Only a call before onCreate creates an instance
     * with new, which never receives attachBaseContext or onCreate from the system. Not
     * synchronized; concurrent first calls can create two instances.
     */
    public static GameApplication sharedApplication() {
        if (sharedApplication == null) {
            sharedApplication = new GameApplication();
        }
        return sharedApplication;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        sharedApplication = this;
        // Runs after super.onCreate so the application context is attached before the Atlas
        // framework initializes.
        applicationImpl.onCreate(this);
    }
    
    Activity mActivity;
    public void setMainActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) {
        // Returning false leaves every key event unhandled here, so default processing continues.
        return false;
    }

    @Override
    public void beforeDestroy() {
    }
    
}
