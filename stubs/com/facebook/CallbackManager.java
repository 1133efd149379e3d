/*
 * Stand-in for the Facebook SDK's CallbackManager: the stand-in LoginButton answers its callback
 * at once, so no activity result is ever pending here.
 */
package com.facebook;

import android.content.Intent;

public final class CallbackManager {

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
