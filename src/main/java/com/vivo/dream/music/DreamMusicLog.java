package com.vivo.dream.music;

import android.os.SystemProperties;

import app.log.VLog;

public class DreamMusicLog {
    /**
     * Prefixed to every tag, e.g. "DreamMusicVivoDreamMusicUI".
     */
    public static String TAG;

    static {
        SystemProperties.getBoolean("persist.sys.log.ctrl", false);
        TAG = "DreamMusic";
    }
    
    /**
     * Writes through VLog.info.
     */
    public static void logDebug(String str, String str2) {
        VLog.info(TAG+str, str2);
    }

    public static void logError(String str, String str2, Throwable th) {
        VLog.debugWithThrowable(TAG+str, str2, th);
    }

    public static void logInfo(String str, String str2) {
        VLog.debug(TAG+str, str2);
    }
}
