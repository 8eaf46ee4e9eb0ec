// Stand-in for the Cocos2d-x engine's Cocos2dxHelper: the delegates the game registers with the
// engine. The app delegate is the Application when it implements Cocos2dxBaseAppInterface; the
// game registers no push delegate.
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {

    /** What a push service is told when the game goes to the background. */
    public interface PushDelegate {
        void switchToBackstage();
    }

    public static PushDelegate getPushDelegate() {
        return null;
    }

    public static Cocos2dxBaseAppInterface getAppDelegate() {
        Context context = Cocos2dxActivity.getContext();
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext();
        return app instanceof Cocos2dxBaseAppInterface ? (Cocos2dxBaseAppInterface) app : null;
    }
}
