package com.android.bbkmusic;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's music app (package com.android.bbkmusic), a whole program that is not
 * rebuilt here. It holds a queue, a position, a play state and a repeat mode. It takes the command
 * intents the widget starts (and the online command broadcasts), changes its state and tells the
 * widget with the music app's metachanged / playstatechanged broadcasts. Its two services,
 * MusicService and MediaPlaybackService, answer in onTransact, so the widget's own Proxy classes
 * reach them. The host (the phone, here the launcher example) installs its package, binds its
 * services and hands it the intents.
 */
public class MusicAppStandIn {
    public static final String PACKAGE = "com.android.bbkmusic";
    public static final ComponentName MUSIC_SERVICE =
            new ComponentName(PACKAGE, PACKAGE + ".service.MusicService");
    public static final ComponentName PLAYBACK_SERVICE =
            new ComponentName(PACKAGE, PACKAGE + ".MediaPlaybackService");
    private static final String LRC_EVENT = "API_EVENT_CURRENT_LRC_LOADED";
    private static final String[] ONLINE_COMMANDS = {"play", "pause", "next", "pre"};

    public static class Song {
        public final long id;
        public final long albumId;
        public final String title;
        public final String artist;
        public String lyrics;

        public Song(long id, long albumId, String title, String artist, String lyrics) {
            this.id = id;
            this.albumId = albumId;
            this.title = title;
            this.artist = artist;
            this.lyrics = lyrics;
        }
    }

    public final String versionName;
    public final List<Song> queue = new ArrayList<Song>();
    public int position = -1;
    public boolean playing;
    public int repeatMode;
    public boolean online;
    public boolean radio;
    public boolean audioBook;
    public final List<String> commands = new ArrayList<String>();
    public final IBinder musicService = new MusicService();
    public final IBinder playbackService = new PlaybackService();

    private final Context context;
    private IBinder lrcListener;

    public MusicAppStandIn(Context context, String versionName) {
        this.context = context;
        this.versionName = versionName;
        IntentFilter filter = new IntentFilter();
        for (String command : ONLINE_COMMANDS) {
            filter.addAction("com.bbk." + command + ".online.music");
        }
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String command = intent.getAction().split("\\.")[2];
                perform("pre".equals(command) ? "previous" : command);
            }
        }, filter, Context.RECEIVER_EXPORTED);
    }

    public PackageInfo packageInfo() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        File dataDir = new File(context.getDataDir().getParentFile(), PACKAGE + "-dataDir");
        dataDir.mkdirs();
        info.applicationInfo.dataDir = dataDir.getPath();
        return info;
    }

    public Song current() {
        return position >= 0 && position < queue.size() ? queue.get(position) : null;
    }

    /**
     * Takes an intent the widget started: "action.service.start" with a "command" extra, or the
     * older "musicservicecommand.<command>" action.
     */
    public void onStartCommand(Intent intent) {
        String action = intent.getAction();
        if ((PACKAGE + ".action.service.start").equals(action)) {
            perform(intent.getStringExtra("command"));
        } else if (action != null && action.startsWith("com.android.music.musicservicecommand.")) {
            perform(action.substring(action.lastIndexOf('.') + 1));
        }
    }

    private void perform(String command) {
        commands.add(command);
        if (queue.isEmpty()) {
            return;
        }
        if ("next".equals(command) || "previous".equals(command)) {
            int step = "next".equals(command) ? 1 : queue.size() - 1;
            position = (Math.max(position, 0) + step) % queue.size();
            playing = true;
            broadcast("com.android.music.metachanged");
        } else if ("togglepause".equals(command) || "play".equals(command) || "pause".equals(command)) {
            position = Math.max(position, 0);
            playing = "togglepause".equals(command) ? !playing : "play".equals(command);
            broadcast("com.android.music.playstatechanged");
        }
    }

    /** Sends one of the music app's broadcasts with the "updatePlaylist" bundle of its state. */
    public void broadcast(String action) {
        int size = queue.size();
        String[] titles = new String[size];
        String[] artists = new String[size];
        long[] ids = new long[size];
        long[] albumIds = new long[size];
        for (int i = 0; i < size; i++) {
            Song song = queue.get(i);
            titles[i] = song.title;
            artists[i] = song.artist;
            ids[i] = song.id;
            albumIds[i] = song.albumId;
        }
        Song song = current();
        Bundle state = new Bundle();
        state.putInt("POSITION", position);
        state.putBoolean("ISPLAYING", playing);
        state.putBoolean("ISONLINE", online);
        state.putBoolean("isRadio", radio);
        state.putBoolean("isAudioBook", audioBook);
        state.putStringArray("TRACKLIST", titles);
        state.putStringArray("ARTISTLIST", artists);
        state.putLongArray("PLAYLIST", ids);
        state.putLongArray("ALBUMLIST", albumIds);
        if (song != null) {
            state.putString("track", song.title);
            state.putString("artist", song.artist);
            state.putLong("id", song.id);
            state.putLong("albumId", song.albumId);
        }
        context.sendBroadcast(new Intent(action).putExtra("updatePlaylist", state));
    }

    /** The current song's lyrics finished loading: tells the listener the widget registered. */
    public void loadLyrics(String lyrics) throws RemoteException {
        current().lyrics = lyrics;
        if (lrcListener == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("lrc", lyrics);
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(PACKAGE + ".service.IMusicApiEventListener");
            data.writeString(LRC_EVENT);
            data.writeInt(1);
            extras.writeToParcel(data, 0);
            lrcListener.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    /** IMusicService: getState 20, setMode 21, sendCommand 41, queryFiltered 43, query 44. */
    private class MusicService extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            int call = code - IBinder.FIRST_CALL_TRANSACTION;
            if (call != 20 && call != 21 && call != 41 && call != 43 && call != 44) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(PACKAGE + ".service.IMusicService");
            Bundle result = new Bundle();
            if (call == 20) {
                reply.writeNoException();
                reply.writeInt(repeatMode);
                return true;
            } else if (call == 21) {
                repeatMode = data.readInt();
                reply.writeNoException();
                return true;
            } else if (call == 41) {
                String command = data.readString();
                if ("get_lrc_path".equals(command) && current() != null) {
                    result.putString("data", current().lyrics);
                }
            } else {
                List<String> events = data.createStringArrayList();
                IBinder listener = data.readStrongBinder();
                lrcListener = events != null && events.contains(LRC_EVENT) ? listener : null;
            }
            reply.writeNoException();
            reply.writeInt(1);
            result.writeToParcel(reply, 0);
            return true;
        }
    }

    /** IMediaPlaybackService: setState 29 and getState 30 hold the repeat mode. */
    private class PlaybackService extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            int call = code - IBinder.FIRST_CALL_TRANSACTION;
            if (call != 29 && call != 30) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(PACKAGE + ".IMediaPlaybackService");
            if (call == 29) {
                repeatMode = data.readInt();
            }
            reply.writeNoException();
            if (call == 30) {
                reply.writeInt(repeatMode);
            }
            return true;
        }
    }
}
