package com.talrato.moment.util;

import com.talrato.moment.ApplicationLoader;

/**
 * Whether this is a debuggable build of the app.
 */
public final class DebugConfig {
    private DebugConfig() {}

    public static boolean isDebug() {
        return ApplicationLoader.appContext != null && AppUtils.isDebuggable(ApplicationLoader.appContext);
    }
}
