// Stand-in for the Facebook Android SDK's CallbackManager: the dialogs and LoginManager registered
// with it answer through it. No Facebook activity is started here, so results are delivered on the
// main thread right after the dialog or login is asked for; onActivityResult has nothing of its own.
package com.facebook;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** The manager the factory makes. */
    final class Impl implements CallbackManager {
        private final Handler handler = new Handler(Looper.getMainLooper());

        /** Hands a dialog's answer to its registered callback on the main thread. */
        public void deliver(Runnable answer) {
            handler.post(answer);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // Always false; Facebook's returns true for requests it handled.
            return false;
        }
    }
}
