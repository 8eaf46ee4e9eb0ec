/*
 * Connects the Cocos2d-x game activity to the platform SDK. onCreate builds a UserSystem, gives it
 * this activity, starts its SDK initialisation and registers the activity with GameApplication.
 * The start, resume, pause, stop, restart and destroy callbacks, and each activity result, are
 * passed to the SDK object that AtlasSDKHelper returns, each after the superclass call.
 */
package com.gm99.jyqz;

import android.content.Intent;
import android.os.Bundle;

import com.veltevio.jni.usersystem.implement.AtlasSDKHelper;
import com.veltevio.jni.usersystem.implement.UserSystem;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's main activity: sets up the user system that connects the game to the SDK and hands
 * the SDK its lifecycle.
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * Null until onCreate has run, so getUserSystem returns null before then.
     */
    private UserSystem userSystem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSystem = new UserSystem();
        // The activity is handed over before initSDK is called, so the initialisation already has
        // it.
        userSystem.setActivity(this);
        userSystem.initSDK();
        ((GameApplication) getApplication()).setMainActivity(this);
    }

    /** The user system the game calls. */
    public UserSystem getUserSystem() {
        return userSystem;
    }

    @Override
    protected void onStart() {
        super.onStart();
        AtlasSDKHelper.getInstance().getAtlasSDK().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AtlasSDKHelper.getInstance().getAtlasSDK().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AtlasSDKHelper.getInstance().getAtlasSDK().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AtlasSDKHelper.getInstance().getAtlasSDK().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AtlasSDKHelper.getInstance().getAtlasSDK().onDestroy(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AtlasSDKHelper.getInstance().getAtlasSDK().onRestart(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code, result code and intent reach the SDK unchanged.
        AtlasSDKHelper.getInstance().getAtlasSDK().onActivityResult(this, requestCode, resultCode, data);
    }
}
