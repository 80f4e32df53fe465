/*
 * Calls getVolumePaths and getVolumeState on a given storage object by reflection and classifies
 * each path by its text as type 1, 2 or 3. The constructor throws RuntimeException if the target's
 * own class does not declare both methods. After that, failed calls fall back to an empty path
 * list or to MEDIA_REMOVED.
 */
package com.vivo.dream.music;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.lang.reflect.Method;

public class StorageVolumeHelper {
    private Object target;//以什么东西来调用的（持有类型的对象）
    private Method getVolumePathsMethod;//获取所有存储设备的方法
    private Method getVolumeStateMethod;//获取各个存储设备状态的方法

    public StorageVolumeHelper(Object target) {
        Class aClass = target.getClass();
        try {
            this.target = target;
            //通过反射获取 getVolumePaths 的方法
            getVolumePathsMethod = aClass.getDeclaredMethod("getVolumePaths");
            //通过反射获取 getVolumeState 的方法
            getVolumeStateMethod = aClass.getDeclaredMethod("getVolumeState", String.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return 返回所有存储设备的路径的列表
     */
    public String[] getVolumePaths() {
        try {
            return (String[]) getVolumePathsMethod.invoke(target);
        } catch (Exception e) {
            return new String[0];
        }
    }

    /**
     * @return 返回指定存储设备的状态
     */
    public String getVolumeState(String path) {
        try {
            return (String) getVolumeStateMethod.invoke(target, path);
        } catch (Exception e) {
            return Environment.MEDIA_REMOVED;
        }
    }

    public String findPathByType(int type) {
        // Returns the first path of the requested type, in the order the target lists them, or
        // null if none matches.
        for (String path : getVolumePaths()) {
            if (getVolumeType(path) == type) return path;
        }
        return null;
    }


    @SuppressLint("SdCardPath")
    public int getVolumeType(String volumePath) {
        // /sdcard1 is tested before /sdcard because it also contains /sdcard. For example,
        // /storage/sdcard1 gives 2, /storage/sdcard0 gives 1, /mnt/otg gives 3, and unmatched
        // paths fall back to 1.
        if ((volumePath.contains("/external_sd")) || (volumePath.contains("/sdcard1")))
            return 2;
        else if ((volumePath.contains("/sdcard0")) || volumePath.contains("/sdcard")) {
            return 1;
        } else if (volumePath.contains("/otg")) {
            return 3;
        }

        return 1;
    }
}
