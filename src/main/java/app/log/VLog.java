/*
 * Thin wrapper over android.util.Log that prefixes every tag with "_V_" before writing at info or
 * debug level, returning Log's own result.
 */
package app.log;

import android.util.Log;

public class VLog {
    private static String prefixTag(String tag) {
        return "_V_" + tag;
    }

    public static int info(String tag, String msg) {
        return Log.i(prefixTag(tag), msg);
    }

    public static int debug(String tag, String msg) {
        return Log.d(prefixTag(tag), msg);
    }

    public static int debugWithThrowable(String tag, String msg, Throwable tr) {
        return Log.d(prefixTag(tag), msg, tr);
    }
}
