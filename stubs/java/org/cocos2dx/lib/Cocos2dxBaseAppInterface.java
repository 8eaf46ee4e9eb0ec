// Stand-in for the Cocos2d-x engine's Cocos2dxBaseAppInterface: what the game's Application offers
// the engine (key presses it may take, and a last word before the activity is destroyed).
package org.cocos2dx.lib;

import android.view.KeyEvent;

public interface Cocos2dxBaseAppInterface {

    boolean onKeyDown(int keyCode, KeyEvent event);

    void beforeDestroy();
}
