/*
 * Binds to a playback service in another package and, once connected, exposes its AIDL proxy in
 * the public service field. bound tracks whether a binding is registered. bindMusicService does
 * nothing while bound is set, and unbindMusicService releases the binding and clears both fields.
 */
package com.vivo.dream.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.bbkmusic.IMediaPlaybackService;

public class MediaPlaybackServiceConnection {
    public boolean bound = false;

    public IMediaPlaybackService service;

    private ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            DreamMusicLog.logDebug("MusicService", "Service Connected!");
            // Wraps the binder in the generated proxy; calls on it cross processes and may throw
            // RemoteException.
            MediaPlaybackServiceConnection.this.service = IMediaPlaybackService.Stub.asInterface(service);
            MediaPlaybackServiceConnection.this.bound = true;
        }

        // The binding stays registered and connects again once the service runs, so only the
        // service is cleared and unbindMusicService still releases it.
        public void onServiceDisconnected(ComponentName className) {
            DreamMusicLog.logDebug("MusicService", "Service Disconnected!");
            MediaPlaybackServiceConnection.this.service = null;
        }
    };

    public void bindMusicService(Context ctx) {
        DreamMusicLog.logDebug("MusicService", "startMusicService");
        DreamMusicLog.logDebug("MusicService", "start Bind -> isBind: " + bound + " mService: " + service);
        if (!bound) {
            Intent intent = new Intent();
            intent.setClassName("com.android.bbkmusic", "com.android.bbkmusic.MediaPlaybackService");
            // Flags 0 do not start the service, yet bindService can still return true. The proxy
            // only arrives in onServiceConnected once the service runs, so service may be null
            // right after this call.
            bound = ctx.bindService(intent, connection, 0);
            DreamMusicLog.logDebug("MusicService", "end Bind -> isBind: " + bound + " mService: " + service);
        }
    }

    public void unbindMusicService(Context ctx) {
        DreamMusicLog.logDebug("MusicService", "stopMusicService");
        if (bound) {
            ctx.unbindService(connection);
            service = null;
            bound = false;
        }
    }

}
