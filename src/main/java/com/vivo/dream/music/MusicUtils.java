/*
 * Static helpers for file names, starting services and activities, and device checks. Several of
 * them reach platform members by reflection. Each reflective path logs or prints its failure and
 * falls back to null, a no-op or -101.
 */
package com.vivo.dream.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemProperties;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class MusicUtils {
    public static int storagePermissionRequestCode = 104;

    /**
     * Turns a title into part of a file name: colons and slashes become commas, and the other
     * listed characters are removed. Example: AC/DC: Live? becomes AC,DC, Live. A null name throws
     * NullPointerException.
     */
    public static String sanitizeFileName(String name) {
        return name.replace(":", ",")
          .replace("/", ",")
          .replace("\"", "")
          .replace("\\?", "")
          .replace("?", "")
          .replace("<", "")
          .replace(">", "")
          .replace("|", "")
          .replace("\n", "")
          .replace("*", "");
    }

    public static Activity getCurrentActivity() {
        return findResumedActivity();
    }

    /**
     * Returns null, after logging the cause, when Context has no public
     * startForegroundService(Intent).
     */
    private static Method getStartForegroundServiceMethod() {
        Method startForegroundService = null;

        try {
            startForegroundService = Context.class.getMethod("startForegroundService", Intent.class);
        } catch (Exception e) {
            DreamMusicLog.logDebug("MusicUtils", "getStartForegroundServiceMethod,exception = " + e.getMessage());
        }

        return startForegroundService;
    }

    public static boolean isSpecialModel() {
        // Reads the first property and falls back to the second only when the first is unset, then
        // compares the result with two model codes.
        String productModel = SystemProperties.get("ro.product.model.bbk", "unknown");
        if ("unknown".equals(productModel)) {
            productModel = SystemProperties.get("ro.vivo.product.model", "unknown");
        }

        DreamMusicLog.logDebug("MusicUtils", "productModel" + productModel);
        return "PR2003".equals(productModel) || "PD2178".equals(productModel);
    }

    public static void startForegroundCompat(Context ctx, Intent intent) {
        if (ctx == null) {
            return;
        }

        if (null == intent) {
            return;
        }

        // From Android O, the service is started as a foreground service by reflection. If the
        // method is missing the call returns quietly, and access or invocation errors are only
        // logged. Older versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Method startForegroundService = MusicUtils.getStartForegroundServiceMethod();
            if (startForegroundService == null) {
                return;
            }

            try {
                startForegroundService.invoke(ctx, intent);
            } catch (IllegalAccessException e) {
                DreamMusicLog.logDebug("MusicUtils", "StartForegroundServiceMethod invoke,exception = " + e.getMessage());
            } catch (InvocationTargetException e) {
                DreamMusicLog.logDebug("MusicUtils", "StartForegroundServiceMethod invoke,exception = " + e.getMessage());
            }
        } else {
             ctx.startService(intent);
        }
    }

    @SuppressLint("all")
    public static Activity findResumedActivity() {
        Class activityThreadClass = null;

        try {
            // Reads the activity records held by the process's ActivityThread through hidden
            // members and returns the activity of the first record whose paused flag is false. Map
            // iteration order decides which one is returned when several qualify. Any failure,
            // such as a missing field on a different platform build, is printed and gives null, as
            // does finding no unpaused record.
            activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);

            Map activities = (Map) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void startActivitySafely(Context ctx, Intent targetIntent) {
        try {
            // Exceptions from startActivity, such as no matching activity, are logged instead of
            // thrown.
            ctx.startActivity(targetIntent);
        } catch (Exception e) {
            DreamMusicLog.logDebug("MusicUtils", "startActivity failed,e.getmessage = " + e.getMessage());
        }
    }

    /**
     * The drawable must report a positive intrinsic size, or createBitmap throws. Opaque drawables
     * (PixelFormat.OPAQUE) get RGB_565. All others keep alpha with ARGB_8888.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable returns its own bitmap without any drawing.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        } else {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    public static int getReceiverExportedFlag(Context context) {
      // -101 stays the result whenever the context's class has no public RECEIVER_EXPORTED field
      // or reading the field fails.
      int exported = -101;
      try {
        Class clazz = context.getClass();
        // getField also finds public static fields inherited from Context, and get ignores its
        // argument for a static field.
        Field exportedField = clazz.getField("RECEIVER_EXPORTED");
        Object fieldValue = exportedField.get(clazz);
        if (fieldValue != null) {
          exported = (Integer) fieldValue;
        }
      } catch (Exception e) {
        DreamMusicLog.logError("MusicUtils", "Ref exception", e);
      }
      return exported;
    }
}
