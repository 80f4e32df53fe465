/*
 * Runs Runnables on one shared background HandlerThread, which starts when the class loads. Every
 * caller goes through the same static Handler, so tasks run one at a time in posting order, and
 * delayed tasks run by their due time.
 */
package com.vivo.dream.music;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundTaskLoader {
    private static BackgroundTaskLoader instance = null;
    private static final HandlerThread workerThread;
    private static final Handler handler;
    private BackgroundTaskLoader() {
    }

    public static BackgroundTaskLoader getInstance(){
        if(null == instance){
            instance = new BackgroundTaskLoader();
        }
        return instance;
    }

    static {
        workerThread = new HandlerThread("dream_music-task-loader");
        workerThread.start();
        handler = new Handler(workerThread.getLooper());
    }


    /**
     * Removes only pending posts of this exact Runnable instance; a task that is already running
     * is not stopped.
     */
    public void cancelTask(Runnable task){
        handler.removeCallbacks(task);
    }

    public boolean post(Runnable r) {
        return handler.post(r);
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        return  handler.postDelayed(r, delayMillis);
    }
}
