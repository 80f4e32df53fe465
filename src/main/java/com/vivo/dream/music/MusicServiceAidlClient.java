/*
 * Binds to a music service in another package and, on connection, registers a listener for a
 * single event name. When that event arrives, its extras are rebroadcast in an Intent with the
 * action EVENT_CURRENT_LRC_LOADED, sent through the context saved at bind time. unbindMusicService
 * releases the binding, sends an empty event list with the listener and clears the fields.
 */
package com.vivo.dream.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.bbkmusic.service.IMusicService;
import com.android.bbkmusic.service.MusicApiEventListener;

import java.util.ArrayList;

public class MusicServiceAidlClient {

  public boolean bound = false;
  public IMusicService service;
  public Context context;

  private ArrayList<String> eventNames = new ArrayList<String>();
  /**
   * onEvent is called from the remote service on a binder thread and only relays the event; any
   * other event name is ignored.
   */
  private MusicApiEventListener eventListener = new MusicApiEventListener.Stub() {
    @Override
    public void onEvent(String event, Bundle extra) {
      DreamMusicLog.logDebug("MusicServiceAIDL", "onEvent event = " + event + ", extra = "+ extra);
      switch (event) {
        case "API_EVENT_CURRENT_LRC_LOADED":
          // context stays null until bindMusicService has run, and events that arrive before then
          // are dropped.
          if (context != null) {
            Intent intent = new Intent("EVENT_CURRENT_LRC_LOADED");
            intent.putExtras(extra);
            context.sendBroadcast(intent);
          }
          break;
        default:
          break;
      }
    }
  };

  private ServiceConnection connection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {

      DreamMusicLog.logDebug("MusicServiceAIDL", "Service Connected!");
      service = IMusicService.Stub.asInterface(binder);
      registerEventListener();
      bound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      DreamMusicLog.logDebug("MusicServiceAIDL", "Service Disconnected!");
      // The binding stays registered, so bound stays set for unbindMusicService.
      service = null;
    }
  };

  public void bindMusicService(Context ctx) {
      DreamMusicLog.logDebug("MusicServiceAIDL", "startMusicService , isBind: "+ bound + ", mService: " + service);
      // Returns early only when both bound and service are set; a client that is bound but whose
      // service disconnected calls bindService again.
      if (bound && service != null) return;
      Intent intent = new Intent();
      context = ctx;
      intent.setClassName("com.android.bbkmusic", "com.android.bbkmusic.service.MusicService");
      bound = ctx.bindService(intent, connection, 0);
      DreamMusicLog.logDebug("MusicServiceAIDL", "end Bind -> isBind: " + bound + " mService: " + service);
  }

  public void unbindMusicService(Context ctx) {
      DreamMusicLog.logDebug("MusicServiceAIDL", "stopMusicService");
      if (bound) {
          ctx.unbindService(connection);
          // Runs after unbindService, while service still holds the old proxy if it was connected;
          // any failure is only logged.
          unregisterEventListener();
          service = null;
          bound = false;
      }
  }

  private void registerEventListener() {
    try {
      eventNames.clear();
      eventNames.add("API_EVENT_CURRENT_LRC_LOADED");
      // eventNames is reused: it is cleared and filled with the one name each time a connection is
      // made.
      service.queryFiltered(eventNames, eventListener);
    } catch (Exception e) {
      DreamMusicLog.logDebug("MusicServiceAIDL", "registerEventListener error = " + e);
    }
  }

  private void unregisterEventListener() {
    try {
      eventNames.clear();
      service.query(eventNames, eventListener);
    } catch (Exception e) {
      DreamMusicLog.logDebug("MusicServiceAIDL", "unregisterEventListener error = " + e);
    }
  }
}
