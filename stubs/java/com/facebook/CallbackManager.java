/*
 * Stand-in for the Facebook SDK's CallbackManager (see FacebookSdkStandIn): the stand-in opens no
 * Facebook activity, so no activity result is Facebook's; its dialogs and log-ins answer their
 * callbacks directly.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
