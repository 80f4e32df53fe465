/*
 * A thin wrapper that prefixes every tag with "DreamMusic" and passes the message to VLog. For
 * example, logDebug("VivoDreamMusicUI", m) logs under "DreamMusicVivoDreamMusicUI".
 */
package com.vivo.dream.music;

import android.os.SystemProperties;

import app.log.VLog;

public class DreamMusicLog {
    public static String TAG;

    static {
        SystemProperties.getBoolean("persist.sys.log.ctrl", false);
        TAG = "DreamMusic";
    }
    
    public static void logDebug(String tag, String msg) {
        VLog.info(TAG+tag, msg);
    }

    public static void logError(String tag, String msg, Throwable tr) {
        VLog.debugWithThrowable(TAG+tag, msg, tr);
    }

    public static void logInfo(String tag, String msg) {
        VLog.debug(TAG+tag, msg);
    }
}
