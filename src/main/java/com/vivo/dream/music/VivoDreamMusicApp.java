/*
 * Home-screen widget provider whose callbacks each defer to the framework base class and then
 * write a debug log line. The framework delivers widget broadcasts to onReceive, whose base
 * implementation routes them to the matching callback below. Only removal of widget instances adds
 * behaviour, scheduling the process to kill itself five seconds later.
 */
package com.vivo.dream.music;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class VivoDreamMusicApp extends AppWidgetProvider{

	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		DreamMusicLog.logDebug("VivoDreamMusicApp", "onAppWidgetOptionsChanged");		
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		DreamMusicLog.logDebug("VivoDreamMusicApp", "onDeleted..");
		
		//5秒后进程自杀
		new Timer().schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Ends the whole process, taking down every component it hosts; the Timer runs
				// this task once, after 5000 ms, on its own thread.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}, 5000L);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		DreamMusicLog.logDebug("VivoDreamMusicApp", "onDisabled");
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		DreamMusicLog.logDebug("VivoDreamMusicApp", "onEnabled");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base onReceive routes widget broadcasts to the callbacks here, so their log lines
		// appear before this one.
		super.onReceive(context, intent);
		DreamMusicLog.logDebug("VivoDreamMusicApp", "onReceive");
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		DreamMusicLog.logDebug("VivoDreamMusicApp", "onUpdate");
	}
	
}
