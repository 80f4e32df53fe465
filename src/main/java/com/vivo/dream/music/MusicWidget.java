/*
 * Mirrors the state of an external music player into one shared MusicInfo, reports it to a
 * WidgetCallback, and sends the player its playback commands. Player broadcasts arrive in
 * MusicBroadcastReceiver. Its handlers update musicInfo and either call the callback directly or
 * hand slow work (album art decoding, lyric parsing, media store queries) to Runnables posted
 * through postTask to BackgroundTaskLoader. Those tasks write results back into musicInfo and send
 * codes to handler, which then calls the callback on the thread that built this object. The
 * higherRom flag, fixed in the constructor, chooses between service-start intents with the AIDL
 * client and older command intents with the local connection. Album paths read the art and size
 * given to setAlbumImages, and registerReceivers must run before release, which unregisters the
 * receiver.
 */
package com.vivo.dream.music;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.storage.StorageManager;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("all")
public class MusicWidget {
    private static final String TAG = "Music_MusicWidget";

    // Message codes handled by the main-thread handler
    private static final int MSG_SCHEDULE_REFRESH_STATE = 3;
    private static final int MSG_CALLBACK_REFRESH_STATE = 4;
    private static final int MSG_UPDATE_PROGRESS = 7;
    private static final int MSG_CALLBACK_LYRIC_LOADED = 9;
    private static final int MSG_CALLBACK_ALBUM_LOADED = 10;
    private static final int MSG_SEND_NO_OPERATION = 11;
    private static final int MSG_CALLBACK_MUSIC_QUEUE_CHANGED = 12;
    /**
     * Unlike the other codes, this one carries the finished album bitmap in Message.obj; its
     * handler stores it in musicInfo and reports through onMusicInfoChanged.
     */
    private static final int EVENT_APPLY_ALBUM_BITMAP = 15;

    /**
     * Serves twice: as the delay between progress ticks and as the milliseconds added to
     * currentPosition on each tick, so the position is estimated locally between player
     * broadcasts.
     */
    private static final long B_MUSIC_UPDATE_INTERVAL = 800L;

    private Context context;
    private WidgetCallback callback;

    /**
     * Used only when higherRom is true; callers null-check its service field before every remote
     * call.
     */
    private MusicServiceAidlClient aidlService = null;
    /**
     * Counterpart of aidlService, used only when higherRom is false.
     */
    private MediaPlaybackServiceConnection localService = null;
    private MusicInfo musicInfo;
    /**
     * Target size for cropped and masked album art; it stays 236 by 236 until setAlbumImages
     * replaces it.
     */
    private int albumWidth = 236;
    private int albumHeight = 236;

    private Bitmap defaultAlbum;
    private Bitmap albumMask;

    /**
     * Song and album ids handed from playSongAndAlbum to updateAlbumTask. A negative value makes
     * the task fall back to the matching single id in musicInfo. Both start at 0, not at a
     * negative value.
     */
    private long songIdOverride;
    private long albumIdOverride;
    private MusicBroadcastReceiver receiver;
    /**
     * Set once in the constructor from checkHigherRom. It chooses the command intent style and
     * which service client every bind, remote call and unbind uses.
     */
    public boolean higherRom;

    private LyricsLoader lyricManager;

    /**
     * Explicit target for the older command intents sent when higherRom is false.
     */
    private ComponentName musicComponent = new ComponentName(
            "com.android.bbkmusic", "com.android.bbkmusic.MediaPlaybackService");

    /**
     * Runs on the background loader via scheduleKeepAlive. On overseas devices the no-op command
     * is always sent. Elsewhere it is sent only when the player's process appears in the
     * running-process list, so on those devices this task never starts a stopped player.
     */
    private Runnable keepAliveTask = new Runnable() {
        public void run() {
            if (DeviceConfig.getInstance().isOverseasDevice() || isProcessRunning(context, "com.android.bbkmusic")) {
                sendNoOperation();
            }
        }
    };

    /**
     * Posted by clearMusic when the player is force-stopped or its background service is killed.
     * It wipes the queue, flags and both name fields, forgets the lyric real path, and posts the
     * queue-changed code so the handler stops progress ticks and calls onQueueChanged.
     */
    private Runnable clearStateTask = new Runnable() {
        public void run() {
            musicInfo.position = -1;
            musicInfo.albumIds = null;
            musicInfo.artistList = null;
            musicInfo.trackList = null;
            musicInfo.songIds = null;
            musicInfo.isPlaying = false;
            musicInfo.isOnline = false;
            musicInfo.isRadio = false;
            musicInfo.trackName = null;
            musicInfo.artistName = null;
            lyricManager.resetRealPath();
            handler.obtainMessage(MSG_CALLBACK_MUSIC_QUEUE_CHANGED)
                    .sendToTarget();
        }
    };

    /**
     * Loads lyrics for the current track in two stages. First it tries text from the bound AIDL
     * service's get_lrc_path command, cached in the loader. Only if that parse gives no lines does
     * it try a file. An exception is printed, and in that case the lyric-loaded code is not sent.
     */
    private Runnable updateLyricTask = new Runnable() {
        public void run() {
            DreamMusicLog.logDebug(TAG, "updateMusicLyric..");

            try {
                lyricManager.reset();
                // With no bound AIDL service the reply is null, and only text cached earlier for
                // this track can be parsed.
                Bundle reply = aidlService.service == null ? null : aidlService.service.sendCommand(
                        "get_lrc_path", null);
                if (reply != null) {
                    String lrc = reply.getString(
                            "data");
                    lyricManager.cacheText(musicInfo, lrc);
                }

                if (lyricManager.getCachedText(musicInfo) != null) {
                    DreamMusicLog.logDebug(TAG, "parseLyrics by string");
                    lyricManager.parseLrc(lyricManager.getCachedText(musicInfo));
                }

                if (null == lyricManager.getLrcLines() || 0 == lyricManager.getLrcLines().size()) {
                    String realPath = lyricManager.getRealPath();
                    String defPath = LyricsLoader.createLrcPath(context,
                            getPhoneStoragePath(), getTrackName(), getArtistName());
                    DreamMusicLog.logDebug(TAG, "defPath: " + defPath +
                            ", realPath: " + realPath);
                    // The file parse runs only when no real path is recorded or it differs from
                    // the default path built from storage root, title and artist. When they match,
                    // the lines stay empty and only the lyric-loaded message goes out.
                    if (null == realPath || !defPath.equals(realPath)) {
                        DreamMusicLog.logDebug(TAG, "parseLyrics by file");
                        lyricManager.setMediaPath(getSongPath(), defPath);
                        lyricManager.parseLyrics();
                    }

                }

                // Sent even when no lines were found, so the callback always hears that a load
                // attempt finished.
                handler.sendEmptyMessage(MSG_CALLBACK_LYRIC_LOADED);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    private String onlineAlbumPath = null;

    /**
     * Posted by playSongAndAlbum. The override ids win unless negative, and overseas tracks
     * flagged as unknown album get defaultAlbum without a lookup. A decoded image is
     * center-cropped to albumWidth by albumHeight and masked, while a failed lookup also ends in
     * defaultAlbum. The result is stored in musicInfo before the album-loaded code makes the
     * handler call onMusicInfo.
     */
    private Runnable updateAlbumTask = new Runnable() {
        public void run() {
            long songId = (songIdOverride < 0 ? musicInfo.songId
                    : songIdOverride);
            long albumId = (albumIdOverride < 0 ? musicInfo.albumId
                    : albumIdOverride);
            Bitmap image;
            if (DeviceConfig.getInstance().isOverseasDevice() && musicInfo.isUnknownAlbum) {
                image = defaultAlbum;
            } else {
                image = loadAlbumArt(songId, albumId);
            }
            if (image != null) {
                image = cropBitmap(image, albumWidth, albumHeight);
                image = applyAlbumMask(image, albumMask, albumWidth, albumHeight);
            } else {
                image = defaultAlbum;
            }
            musicInfo.albumImage = image;
            handler.sendEmptyMessage(MSG_CALLBACK_ALBUM_LOADED);
        }

    };

    /**
     * Runs 200 ms after the ringtone-clip broadcast via MSG_SCHEDULE_REFRESH_STATE. It refreshes
     * musicInfo.albumImage and the full song list in place. It notifies onMusicPaused only when
     * internal storage reports mounted and the playlist has at least one id.
     */
    private Runnable refreshStateTask = new Runnable() {
        public void run() {
            updateCurrentAlbum();
            loadAllSongs();
            boolean isUsb = isStorageUnmounted();
            boolean isEmpty = isPlaylistEmpty();
            DreamMusicLog.logDebug(TAG, "isUsb: " + isUsb + ", isEmpty: " + isEmpty);
            if (!isUsb && !isEmpty) {
                handler.sendEmptyMessage(MSG_CALLBACK_REFRESH_STATE);
            }
        }
    };

    /**
     * Built with the no-argument constructor, so messages run on the Looper of the thread that
     * created this MusicWidget; background tasks use it to return callback calls to that thread.
     * Most cases first remove pending copies of their own code, so a burst of sends collapses into
     * one callback.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Progress ticks arrive every 800 ms while playing, so they are left out of the log.
            if (msg.what != MSG_UPDATE_PROGRESS) {
                DreamMusicLog.logDebug(TAG, "handleMessage msg = " + msg.what);
            }
            switch (msg.what) {
            case MSG_CALLBACK_LYRIC_LOADED:
                handler.removeMessages(MSG_CALLBACK_LYRIC_LOADED);
                callback.onLyricReload();
                break;

            case MSG_CALLBACK_ALBUM_LOADED:
                callback.onMusicInfo(musicInfo);
                break;

            // Only the refresh task is posted here; its work happens off this thread.
            case MSG_SCHEDULE_REFRESH_STATE:
                handler.removeMessages(MSG_SCHEDULE_REFRESH_STATE);
                scheduleRefresh();
                break;

            case MSG_CALLBACK_REFRESH_STATE:
                handler.removeMessages(MSG_CALLBACK_REFRESH_STATE);
                callback.onMusicPaused(musicInfo);
                break;

            case MSG_SEND_NO_OPERATION:
                handler.removeMessages(MSG_SEND_NO_OPERATION);
                sendNoOperation();
                break;

            // updateProgress reposts this code itself, so removing pending copies first keeps at
            // most one tick queued.
            case MSG_UPDATE_PROGRESS:
                handler.removeMessages(MSG_UPDATE_PROGRESS);
                updateProgress();
                break;

            case EVENT_APPLY_ALBUM_BITMAP:
                musicInfo.albumImage = (Bitmap) msg.obj;
                callback.onMusicInfoChanged(musicInfo);
                break;

            // Removing MSG_UPDATE_PROGRESS ends the tick loop, because updateProgress is the only
            // place that reposts it.
            case MSG_CALLBACK_MUSIC_QUEUE_CHANGED:
                handler.removeMessages(MSG_UPDATE_PROGRESS);
                callback.onQueueChanged();
                break;
            }
        }
    };

    /**
     * Unlike updateLyricTask, it neither resets the loader nor asks the service for text. It
     * always falls back to the file parse when the cached text gives no lines, whatever the real
     * path is. Posted by reloadLyric, including after a lyric broadcast has cached new text.
     */
    public Runnable reloadLyricTask = new Runnable() {
        public void run() {
            DreamMusicLog.logDebug(TAG, "reloadMusicLrc");
            if (lyricManager.getCachedText(musicInfo) != null) {
                DreamMusicLog.logDebug(TAG, "parseLyrics by string");
                lyricManager.parseLrc(lyricManager.getCachedText(musicInfo));
            }

            if (null == lyricManager.getLrcLines() || 0 == lyricManager.getLrcLines().size()) {
                DreamMusicLog.logDebug(TAG, "parseLyrics by file");
                String defPath = LyricsLoader.createLrcPath(
                        context, getPhoneStoragePath(), getTrackName(), getArtistName());
                lyricManager.setMediaPath(getSongPath(), defPath);
                lyricManager.parseLyrics();
            }

            handler.sendEmptyMessage(MSG_CALLBACK_LYRIC_LOADED);
        }
    };

    /**
     * Decodes the file named by the latest new-style album broadcast; a missing or undecodable
     * file gives defaultAlbum. The bitmap travels in the message object rather than through
     * musicInfo, and the handler stores it.
     */
    private Runnable onlineAlbumTask = new Runnable() {
        public void run() {
            Bitmap bitmap = BitmapFactory.decodeFile(onlineAlbumPath);
            Bitmap image;
            if (bitmap != null) {
                bitmap = cropBitmap(bitmap, albumWidth, albumHeight);
                image = applyAlbumMask(bitmap, albumMask, albumWidth, albumHeight);
            } else {
                image = defaultAlbum;
            }
            Message message = Message.obtain();
            message.obj = image;
            message.what = EVENT_APPLY_ALBUM_BITMAP;
            handler.sendMessage(message);
        }
    };

    /**
     * higherRom is computed first, because every command, bind and unbind method branches on it.
     * No receivers are registered here; registerReceivers does that.
     */
    public MusicWidget(WidgetCallback callback, Context context) {
        this.context = context;
        this.callback = callback;
        higherRom = checkHigherRom();
        musicInfo = new MusicInfo();
        aidlService = new MusicServiceAidlClient();
        localService = new MediaPlaybackServiceConnection();
        lyricManager = new LyricsLoader();
        receiver = new MusicBroadcastReceiver();
    }

    /**
     * Reads the player's own shared preferences through a package context and turns two settings
     * into extra SQL conditions. Each condition starts with AND so the result can be appended to
     * another clause. Any failure, such as the package missing, yields an empty string and no
     * extra filtering.
     */
    private String buildFilterSelection() {
        String filter = "";
        try {
            Context pkgContext = context.createPackageContext(
                    "com.android.bbkmusic", Context.CONTEXT_IGNORE_SECURITY);
            SharedPreferences preferences = pkgContext.getSharedPreferences(
                    "Music", 0);
            // With the duration option on, tracks shorter than 60000 ms are excluded.
            if (preferences.getBoolean("FILT_DURATION", false)) {
                filter += " AND " + MediaStore.Audio.Media.DURATION + ">="
                        + 60000;
            }
            String filtFolderPath = preferences.getString("FILT_FOLDER_PATH",
                    "");
            // The stored folder string loses its last character before being wrapped in
            // parentheses, so a stored value of 12,34, with a trailing comma becomes NOT IN
            // (12,34). An empty value adds nothing.
            if (filtFolderPath.length() > 0) {
                String folderIdstrs = "("
                        + filtFolderPath.substring(0,
                                filtFolderPath.length() - 1) + ")";
                filter += " AND " + MediaStore.Audio.AudioColumns.BUCKET_ID
                        + " NOT IN " + folderIdstrs;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * Answers the update.photo broadcast by reloading art for the current item. Overseas devices
     * use the single song and album ids. Other devices read the ids at position from the playlist
     * arrays and do nothing when position is -1, an array is null, or position is past either
     * array's end.
     */
    private void reloadCurrentAlbum() {
        if (DeviceConfig.getInstance().isOverseasDevice()) {
            if (musicInfo.position != -1)
                playSongAndAlbum(musicInfo.songId, musicInfo.albumId);
        } else {
            if (musicInfo.position != -1 && musicInfo.songIds != null
                    && musicInfo.albumIds != null) {
                int pos = musicInfo.position;
                if (pos < musicInfo.songIds.length && pos < musicInfo.albumIds.length) {
                    long songId = musicInfo.songIds[pos];
                    long albumId = musicInfo.albumIds[pos];
                    playSongAndAlbum(songId, albumId);
                }
            }
        }
    }

    /**
     * The reset runs as clearStateTask on the background loader, and postTask cancels any copy
     * still queued.
     */
    private void clearMusic() {
        DreamMusicLog.logDebug(TAG, "handleMusicClear..");
        postTask(clearStateTask, true, 0);
    }

    /**
     * Handles storage unmount and eject on the receiver's thread, and only when the current
     * playback is not online. Unlike clearStateTask, it keeps the track and artist names. onReset
     * is called at once, while onQueueChanged follows through the handler.
     */
    private void resetMusicState() {
        if (!musicInfo.isOnline) {
            musicInfo.position = -1;
            musicInfo.albumIds = null;
            musicInfo.artistList = null;
            musicInfo.trackList = null;
            musicInfo.songIds = null;
            musicInfo.isPlaying = false;
            musicInfo.isOnline = false;
            musicInfo.isRadio = false;
            lyricManager.resetRealPath();
            handler.obtainMessage(MSG_CALLBACK_MUSIC_QUEUE_CHANGED).sendToTarget();
            callback.onReset();
        }
    }

    /**
     * Returns true when the player package is installed and its versionName is null or starts with
     * neither 1. nor 2.0. For example, 2.1 or 3.0 give true, while 1.5 and 2.0.3 give false. A
     * missing package gives false, which selects the older command style.
     */
    private boolean checkHigherRom() {
        PackageManager pm = context.getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo("com.android.bbkmusic",
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            DreamMusicLog.logDebug(TAG,
                    "isHigherROM,getPackageInfo Exception : " + e.getMessage());
            return false;
        }
        if (info == null)
            return false;
        if (info.versionName == null
                || (!info.versionName.startsWith("1.") && !info.versionName
                        .startsWith("2.0")))
            return true;
        return false;
    }

    /**
     * Same lookup as checkHigherRom but with a wider cut: any version starting with 1. through 4.
     * gives false. registerReceivers subscribes to the older send_music_album_url action only when
     * this returns false, so 3.2 gets both album actions and 5.0 gets only the new one.
     */
    private boolean checkLightBroadcastRom() {
        PackageManager pm = context.getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo("com.android.bbkmusic",
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            DreamMusicLog
                    .logDebug(
                            TAG,
                            "isLightBroadcastHigherROM,getPackageInfo Exception : "
                                    + e.getMessage());
            return false;
        }
        if (info == null)
            return false;
        if (info.versionName == null
                || (!info.versionName.startsWith("1.")
                        && !info.versionName.startsWith("2.")
                        && !info.versionName.startsWith("3.") && !info.versionName
                            .startsWith("4.")))
            return true;
        return false;
    }

    /**
     * Called from the handler after the ringtone-clip delay; the refresh itself runs on the
     * background loader.
     */
    private void scheduleRefresh() {
        postTask(refreshStateTask, true, 0);
    }

    /**
     * Synchronous counterpart of playSongAndAlbum, used inside refreshStateTask. It writes the art
     * straight into musicInfo without crop or mask and sends no message. Negative playlist ids
     * fall back to the single ids, and with no position or arrays albumImage keeps its old value.
     */
    private void updateCurrentAlbum() {
        if (DeviceConfig.getInstance().isOverseasDevice()) {
            updateOnlineAlbum();
        } else {
            if (musicInfo.position != -1 && musicInfo.songIds != null
                    && musicInfo.albumIds != null) {
                int pos = musicInfo.position;
                if (pos < musicInfo.songIds.length && pos < musicInfo.albumIds.length) {
                    long songId = musicInfo.songIds[pos];
                    long albumId = musicInfo.albumIds[pos];
                    songId = (songId < 0 ? musicInfo.songId : songId);
                    albumId = (albumId < 0 ? musicInfo.albumId : albumId);
                    musicInfo.albumImage = loadAlbumArt(songId, albumId);
                }
                if (musicInfo.albumImage == null) {
                    musicInfo.albumImage = defaultAlbum;
                }
            }
        }
    }

    /**
     * Overseas variant: uses musicInfo.songId and albumId directly, and leaves albumImage alone
     * when position is -1.
     */
    private void updateOnlineAlbum() {
        if (musicInfo.position == -1) {
            return;
        } else {
            musicInfo.albumImage = loadAlbumArt(musicInfo.songId, musicInfo.albumId);
        }
        if (musicInfo.albumImage == null) {
            musicInfo.albumImage = defaultAlbum;
        }
    }

    /**
     * Called after each non-online playback broadcast. With no current item, or null or empty
     * queue arrays, it reports defaultAlbum at once through onAlbumImage. Otherwise it starts the
     * background album load for the current ids.
     */
    private void updateFallbackAlbum() {
        if (DeviceConfig.getInstance().isOverseasDevice()) {
            DreamMusicLog.logDebug(TAG, "isOverseasVersion:isOverseasVersion");
            if (musicInfo.position == -1) {
                callback.onAlbumImage(defaultAlbum);
            } else {
                playSongAndAlbum(musicInfo.songId, musicInfo.albumId);
            }
        } else {
            int pos = musicInfo.position;
            Bitmap image;
            if (pos == -1 || musicInfo.albumIds == null || musicInfo.songIds == null
                    || musicInfo.albumIds.length == 0 || musicInfo.songIds.length == 0) {
                image = defaultAlbum;
                callback.onAlbumImage(image);
            } else {
                DreamMusicLog.logDebug(TAG, "position:" + pos);
                if (pos < musicInfo.songIds.length) {
                    playSongAndAlbum(musicInfo.songIds[pos],
                            musicInfo.albumIds[pos]);
                }
            }
        }
    }

    /**
     * Passes isCancel, so BackgroundTaskLoader is asked to cancel a queued copy before the new one
     * is posted.
     */
    private void scheduleLyricUpdate() {
        postTask(updateLyricTask, true, 0);
    }

    /**
     * Advances the estimated position by 800 ms before looking up the lyric line, then reports
     * position, line index and text. For example, a broadcast with CURRENT_POS 10000 followed by
     * this call reports 10800, then 11600 on the next tick. The next tick is queued only while
     * isPlaying is true, so a pause ends the loop after one last report.
     */
    private void updateProgress() {
        DreamMusicLog.logDebug(TAG, "updateMusicProgress, currPlayTime: "
                + musicInfo.currentPosition);
        musicInfo.currentPosition += B_MUSIC_UPDATE_INTERVAL;
        String lyric = lyricManager.getCurrentLyric(musicInfo.currentPosition);
        int index = lyricManager.getCurrentIndex();
        callback.onProgress(musicInfo.currentPosition, index, lyric);

        if (musicInfo.isPlaying) {
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS,
                    B_MUSIC_UPDATE_INTERVAL);
        }
    }

    /**
     * Online playback is controlled by plain broadcasts rather than service commands, and the
     * previous, next and pause variants below work the same way.
     */
    public void sendOnlinePlay() {
        Intent intent = new Intent();
        intent.setAction("com.bbk.play.online.music");
        context.sendBroadcast(intent);
    }

    /**
     * Newer players get the generic service-start action with a command extra and an explicit
     * package. Older ones get a dedicated action aimed at musicComponent. Both go through
     * MusicUtils.startForegroundCompat, and no service is bound here.
     */
    public void playPrevious() {
        DreamMusicLog.logDebug(TAG, "prevSong..");
        Intent intent;
        if (higherRom) {
            intent = new Intent("com.android.bbkmusic.action.service.start");
            intent.setPackage("com.android.bbkmusic");
            intent.putExtra(
                    "command",
                    "previous");
            intent.putExtra("launch_from", "com.vivo.dream.music");
            MusicUtils.startForegroundCompat(context, intent);
        } else {
            intent = new Intent("com.android.music.musicservicecommand.previous");
            intent.putExtra("launch_from", "com.vivo.dream.music");
            intent.setComponent(musicComponent);
            MusicUtils.startForegroundCompat(context, intent);
        }
    }

    public void sendOnlinePrevious() {
        Intent intent = new Intent();
        intent.setAction("com.bbk.pre.online.music");
        context.sendBroadcast(intent);
    }

    /**
     * Fills allSongIds and allSongTitles in title-key order from queryAllSongs. Both arrays are
     * sized by the row count before reading. When the query fails or returns no rows, the previous
     * arrays are left as they were. The cursor is closed in every case.
     */
    public void loadAllSongs() {
        Cursor cursor = null;

        try {
            cursor = this.queryAllSongs();
            if (cursor != null && cursor.getCount() > 0) {
                musicInfo.allSongIds = new long[cursor
                        .getCount()];
                musicInfo.allSongTitles = new String[cursor
                        .getCount()];
                int i = 0;
                while (cursor.moveToNext()) {
                    // Ids are read with getInt and widened to long.
                    musicInfo.allSongIds[i] = cursor.getInt(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                    musicInfo.allSongTitles[i] = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    i++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Registers the same receiver under three filters: player state and lyric actions, online
     * album and position actions, and storage events. The storage filter needs the file data
     * scheme, because media mount intents carry a file URI and would not match a filter without
     * one. Each registration uses the flag from MusicUtils unless that flag is -101, in which case
     * the flagless overload is used.
     */
    public void registerReceivers() {
        DreamMusicLog.logDebug(TAG, "registerBroadcastReceiver..");
        int mFlags = MusicUtils.getReceiverExportedFlag(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.music.playstatechanged");
        filter.addAction("com.android.music.queuechanged");
        filter.addAction("com.android.music.metachanged");
        filter.addAction("com.android.music.playbackcomplete");
        filter.addAction("com.android.music.update.photo");
        filter.addAction("com.android.music.update.lrc");
        filter.addAction("android.intent.action.FORCE_STOP_PACKAGE.com.android.bbkmusic");
        filter.addAction("vivo.intent.action.FORCE_STOP_PACKAGE.com.android.bbkmusic");
        filter.addAction("android.intent.action.KILL_BACKGROUND_SERVICE.com.android.bbkmusic");
        filter.addAction("EVENT_CURRENT_LRC_LOADED");
        if (mFlags != -101) {
            context.registerReceiver(receiver, filter, mFlags);
        } else {
            context.registerReceiver(receiver, filter);
        }

        IntentFilter onlineFilter = new IntentFilter();
        onlineFilter.addAction("com.android.music.send_music_position");
        if (!checkLightBroadcastRom()) {
            onlineFilter.addAction("com.android.music.send_music_album_url");
        }
        onlineFilter.addAction("com.android.music.new.send_music_album_url");
        onlineFilter.addAction("com.android.ringclip.changed");
        if (mFlags != -101) {
            context.registerReceiver(receiver, onlineFilter, mFlags);
        } else {
            context.registerReceiver(receiver, onlineFilter);
        }

        IntentFilter statusFilter = new IntentFilter();
        statusFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        statusFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        statusFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
        statusFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        statusFilter.addDataScheme("file");
        if (mFlags != -101) {
            context.registerReceiver(receiver, statusFilter, mFlags);
        } else {
            context.registerReceiver(receiver, statusFilter);
        }
    }

    public void reloadLyric() {
        DreamMusicLog.logDebug(TAG, "reloadMusicLrc");
        postTask(reloadLyricTask, true, 0);
    }

    /**
     * Only stops the tick loop; the next playback broadcast restarts it through
     * handlePlaybackChanged.
     */
    public void stopProgressUpdates() {
        handler.removeMessages(MSG_UPDATE_PROGRESS);
    }

    /**
     * Starts the player service with its no-operation command, then binds the client that matches
     * higherRom. setRepeatMode and keepAliveTask call it to get the service running and bound.
     */
    public void sendNoOperation() {
        if (higherRom) {
            Intent intent = new Intent(
                    "com.android.bbkmusic.action.service.start");
            intent.setPackage("com.android.bbkmusic");
            intent.putExtra("command",
                    "nooperation");
            intent.putExtra("cmd_from",
                    "com.vivo.dream.music");
            MusicUtils.startForegroundCompat(context, intent);
            aidlService.bindMusicService(context);
        } else {
            Intent intent = new Intent(
                    "com.android.music.musicservicecommand.nooperation");
            intent.setComponent(musicComponent);
            MusicUtils.startForegroundCompat(context, intent);
            localService.bindMusicService(context);
        }
    }

    /**
     * Unbinds the client that higherRom selected for binding, then unregisters. One
     * unregisterReceiver call removes all three filter registrations made by registerReceivers.
     */
    public void release() {
        if (higherRom)
            aidlService.unbindMusicService(context);
        else
            localService.unbindMusicService(context);
        unregisterReceiver();
    }

    public void unregisterReceiver() {
        context.unregisterReceiver(receiver);
    }

    /**
     * True when there are no playlist ids, so refreshStateTask stays silent until a playback
     * broadcast has delivered a queue.
     */
    public boolean isPlaylistEmpty() {
        return musicInfo.songIds == null
                || musicInfo.songIds.length == 0;
    }

    public boolean isOnline() {
        return musicInfo.isOnline;
    }

    public boolean isAudioBook() {
        return musicInfo.isAudioBook;
    }

    /**
     * Any state other than Environment.MEDIA_MOUNTED counts as unmounted, including read-only.
     */
    public boolean isStorageUnmounted() {
        String state = getPhoneStorageState();
        return !state.equals(Environment.MEDIA_MOUNTED);
    }

    public void playNext() {
        DreamMusicLog.logDebug(TAG, "nextSong..");
        if (higherRom) {
            Intent intent = new Intent(
                    "com.android.bbkmusic.action.service.start");
            intent.setPackage("com.android.bbkmusic");
            intent.putExtra(
                    "command",
                    "next");
            intent.putExtra("launch_from", "com.vivo.dream.music");
            MusicUtils.startForegroundCompat(context, intent);
        } else {
            Intent intent = new Intent(
                    "com.android.music.musicservicecommand.next");
            intent.putExtra("launch_from", "com.vivo.dream.music");
            intent.setComponent(musicComponent);
            MusicUtils.startForegroundCompat(context, intent);
        }
    }

    public void sendOnlineNext() {
        Intent intent = new Intent();
        intent.setAction("com.bbk.next.online.music");
        context.sendBroadcast(intent);
    }

    public void sendOnlinePause() {
        Intent intent = new Intent();
        intent.setAction("com.bbk.pause.online.music");
        context.sendBroadcast(intent);
    }

    /**
     * Like playPrevious, but it also binds the matching service client afterward, so later
     * repeat-mode calls can reach it.
     */
    public void togglePause() {
        if (higherRom) {
            Intent intent = new Intent(
                    "com.android.bbkmusic.action.service.start");
            intent.setPackage("com.android.bbkmusic");
            intent.putExtra("command",
                    "togglepause");
            intent.putExtra("launch_from", "com.vivo.dream.music");
            MusicUtils.startForegroundCompat(context, intent);
            aidlService.bindMusicService(context);
        } else {
            Intent intent = new Intent(
                    "com.android.music.musicservicecommand.togglepause");
            intent.setComponent(musicComponent);
            intent.putExtra("launch_from", "com.vivo.dream.music");
            MusicUtils.startForegroundCompat(context, intent);
            localService.bindMusicService(context);
        }

    }

    public void openTrackActivity() {
        startTrackActivity();
    }

    /**
     * Synchronous lookup on the caller's thread, without crop or mask. Returns defaultAlbum when
     * there is no current item, when the arrays are missing, or when every source fails. Overseas
     * devices use getOverseasAlbumImage instead.
     */
    public Bitmap getAlbumImage() {
        if (DeviceConfig.getInstance().isOverseasDevice()) {
            return getOverseasAlbumImage();
        }
        DreamMusicLog.logDebug(TAG, "getAlbumImg");
        Bitmap image = defaultAlbum;
        if (musicInfo.position != -1 && musicInfo.songIds != null
                && musicInfo.albumIds != null) {
            int pos = musicInfo.position;
            if (pos < musicInfo.songIds.length && pos < musicInfo.albumIds.length) {
                long songId = musicInfo.songIds[pos];
                long albumId = musicInfo.albumIds[pos];
                songId = (songId < 0 ? musicInfo.songId : songId);
                albumId = (albumId < 0 ? musicInfo.albumId : albumId);
                image = loadAlbumArt(songId, albumId);
            }
            DreamMusicLog.logDebug(TAG, "bitmap: " + image);
            if (image == null) {
                image = defaultAlbum;
            }
        }
        return image;
    }

    /**
     * Uses the single ids in musicInfo. Unknown albums skip the lookup and return defaultAlbum,
     * and the overseas check inside is always true when reached from getAlbumImage.
     */
    public Bitmap getOverseasAlbumImage() {
        DreamMusicLog.logDebug(TAG, "getAlbumImageOverseas...");
        Bitmap image = defaultAlbum;
        long songId;
        long albumId;
        if (musicInfo.position == -1) {
            return image;
        } else {
            songId = musicInfo.songId;
            albumId = musicInfo.albumId;

            if (DeviceConfig.getInstance().isOverseasDevice() && musicInfo.isUnknownAlbum) {
                image = defaultAlbum;
            } else {
                image = loadAlbumArt(songId, albumId);
            }

            DreamMusicLog.logDebug(TAG, "bitmap: " + image);
            if (image == null) {
                image = defaultAlbum;
            }
            return image;
        }

    }

    /**
     * Selects non-empty titles marked as music, plus the player's own filters, from external
     * audio, sorted by title key. With both filters on, the clause reads title != '' AND
     * is_music=1 AND duration>=60000 AND bucket_id NOT IN (...). An exception gives null, and the
     * caller closes the returned cursor.
     */
    public Cursor queryAllSongs() {
        try {
            String whereClause = MediaStore.Audio.Media.TITLE + " != ''";
            String filter = buildFilterSelection();
            whereClause += " AND " + MediaStore.Audio.Media.IS_MUSIC + "=1"
                    + filter;
            String sortOrder = MediaStore.Audio.Media.TITLE_KEY;

            return context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, whereClause,
                    null, sortOrder);

        } catch (Exception ex) {
            DreamMusicLog.logDebug(TAG, "getAllSongsCursor Exception..");
            return null;
        }
    }

    /**
     * Prefers the artist-list entry at position, then falls back to artistName, and never returns
     * null. Overseas devices use artistName only.
     */
    public String getArtistName() {
        if (DeviceConfig.getInstance().isOverseasDevice()) {
            return getOverseasArtistName();
        }
        String artist = "";
        String[] artists = musicInfo.artistList;
        if (artists != null && artists.length > 0) {
            int pos = musicInfo.position;
            if (pos >= 0 && pos < artists.length) {
                artist = artists[pos];
            }
        }
        if (artist == null || artist.isEmpty()) {
            artist = musicInfo.artistName;
        }
        if (artist == null) {
            artist = "";
        }
        return artist;
    }

    public String getOverseasArtistName() {
        String artist = musicInfo.artistName;
        if (artist == null) {
            artist = "";
        }
        return artist;
    }

    public ArrayList<TimedText> getLyricLines() {
        return lyricManager.getLrcLines();
    }


    @SuppressLint("all")
    public String getPhoneStoragePath() {
        // Root of the volume that StorageVolumeHelper finds for type 1; used as the base of the
        // default lyric path.
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        StorageVolumeHelper storageVolumeHelper = new StorageVolumeHelper(storageManager);
        String path = storageVolumeHelper.findPathByType(1);
        return path;
    }

    /**
     * Same volume lookup as getPhoneStoragePath, returning that volume's state; the elapsed
     * milliseconds are logged.
     */
    public String getPhoneStorageState() {
        long start_time = Calendar.getInstance().getTimeInMillis();
        DreamMusicLog.logDebug(TAG, "start ...getPhoneStorageState:" + start_time);
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        StorageVolumeHelper storageVolumeHelper = new StorageVolumeHelper(storageManager);
        String path = storageVolumeHelper.findPathByType(1);
        String state = storageVolumeHelper.getVolumeState(path);
        DreamMusicLog.logDebug(TAG, "getPhoneStorageState spendtime :" + (Calendar.getInstance().getTimeInMillis() - start_time));
        return state;
    }

    /**
     * Radio playback always reports 4 without touching the service. Otherwise it calls getState on
     * the selected client's service, binding first when unbound. If the service is still null
     * after that call, 0 is returned, and remote failures are printed and also leave 0.
     */
    public int getRepeatMode() {
        DreamMusicLog.logDebug(TAG, "getRepeatMode.. isHigherROM: "
                + higherRom);
        int repeatmode = 0;
        DreamMusicLog.logDebug(TAG, "getRepeatMode.. mMusicInfo.isRadio ="
                + musicInfo.isRadio);
        if (musicInfo.isRadio) {
            repeatmode = 4;
        } else {
            try {
                if (higherRom) {
                    DreamMusicLog.logDebug(TAG, "mAIDL.mService: "
                            + aidlService.service);
                    if (aidlService.service == null) {
                        aidlService.bindMusicService(context);
                    }
                    if (aidlService.service != null)
                        repeatmode = aidlService.service.getState();
                } else {
                    DreamMusicLog.logDebug(TAG, "localService.mService: "
                            + localService.service);
                    if (localService.service == null) {
                        localService.bindMusicService(context);
                    }
                    if (localService.service != null)
                        repeatmode = localService.service.getState();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return repeatmode;
    }

    /**
     * Same lookup order as getArtistName, over trackList and then trackName.
     */
    public String getTrackName() {
        if (DeviceConfig.getInstance().isOverseasDevice()) {
            return getOverseasTrackName();
        }
        String trackName = "";
        String[] tracks = musicInfo.trackList;
        if (tracks != null && tracks.length > 0) {
            int pos = musicInfo.position;
            if (pos >= 0 && pos < tracks.length) {
                trackName = tracks[pos];
            }
        }
        if (trackName == null || trackName.isEmpty()) {
            trackName = musicInfo.trackName;
        }
        if (trackName == null) {
            trackName = "";
        }
        return trackName;
    }

    public String getOverseasTrackName() {
        String trackName = musicInfo.trackName;
        if (trackName == null) {
            trackName = "";
        }
        return trackName;
    }

    /**
     * Resolves the file path for the playlist id at position. Returns an empty string when there
     * is no usable entry, but null when the media store has no row for that id.
     */
    public String getSongPath() {
        if (DeviceConfig.getInstance().isOverseasDevice()) {
            return getOverseasSongPath();
        }
        String path = "";
        long[] songIds = musicInfo.songIds;
        if (songIds != null && songIds.length > 0) {
            int pos = musicInfo.position;
            if (pos >= 0 && pos < songIds.length) {
                long songId = songIds[pos];
                path = getSongPathById(songId);
            }
        }
        return path;
    }

    /**
     * Uses musicInfo.songId; an exception leaves the empty string.
     */
    public String getOverseasSongPath() {
        String path = "";
        try {
            long songId = musicInfo.songId;
            path = getSongPathById(songId);
        } catch (Exception e) {
        }
        return path;
    }

    /**
     * Stores the path before posting onlineAlbumTask, which reads it. loadAlbumArt also reads this
     * field as its last source.
     */
    private void handleOnlineAlbumPath(Intent intent) {
        onlineAlbumPath = intent.getStringExtra("path");
        DreamMusicLog.logDebug(TAG,
                "handleOnlineMusicAlbumLight.. mOnlineAlbumPath: "
                        + onlineAlbumPath);
        postTask(onlineAlbumTask, true, 0);
    }

    /**
     * Draws the mask first, then the image with SRC_IN, so the image shows only where the mask is
     * opaque and takes the mask's alpha. Both are drawn unscaled from their own top-left w by h
     * region, which is why callers crop the image to that size first.
     */
    public Bitmap applyAlbumMask(Bitmap bmp, Bitmap mask, int w, int h) {
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect destRect = new Rect(0, 0, w, h);
        canvas.drawBitmap(mask, destRect, destRect, null);
        canvas.drawBitmap(bmp, destRect, destRect, paint);
        return output;
    }

    public void openMusicPage() {
        startTrackActivity();
    }

    /**
     * Launches the player's track screen in a new task; openTrackActivity and openMusicPage both
     * end up here.
     */
    public void startTrackActivity() {
        ComponentName name = new ComponentName("com.android.bbkmusic",
                "com.android.bbkmusic.WidgetToTrackActivity");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("launch_from", "com.vivo.dream.music");
        MusicUtils.startActivitySafely(context, intent);
    }

    /**
     * Only position and duration change; no callback runs until the next tick or playback
     * broadcast.
     */
    private void updatePlayPosition(Intent intent) {
        musicInfo.currentPosition = intent.getLongExtra("CURRENT_POS", 0);
        musicInfo.duration = intent.getLongExtra("DURATION", 0);
    }

    /**
     * Linear scan of the running app processes for an exact name match.
     */
    public static boolean isProcessRunning(Context context, String processName) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            if (processInfo.processName.equals(processName)) {
                isRunning = true;
            }
        }
        return isRunning;
    }

    /**
     * Stores the fallback art, mask and target size used by every album path. applyAlbumMask draws
     * the mask unscaled, so the mask's top-left albumWidth by albumHeight region is what shapes
     * the art.
     */
    public void setAlbumImages(Bitmap defaultAlbum, Bitmap albumMask, int albumWidth, int albumHeight) {
        this.defaultAlbum = defaultAlbum;
        this.albumMask = albumMask;
        this.albumWidth = albumWidth;
        this.albumHeight = albumHeight;
    }

    /**
     * Hands the ids to updateAlbumTask through the override fields rather than parameters. A
     * second call before the task runs replaces both ids, and postTask asks the loader to cancel
     * the queued copy.
     */
    private void playSongAndAlbum(long songId, long albumId) {
        songIdOverride = songId;
        albumIdOverride = albumId;
        postTask(updateAlbumTask, true, 0);
    }

    /**
     * Handles the older album broadcast on the receiver's thread. The SMALLALBUM bytes are
     * decoded, cropped and masked here rather than in the background, and the result goes through
     * the handler the same way onlineAlbumTask's does.
     */
    private void handleOnlineAlbum(Intent intent) {
        Bitmap bitmap;
        byte[] albumBytes = intent.getByteArrayExtra("SMALLALBUM");
        if (albumBytes != null) {
            bitmap = decodeAlbumBytes(albumBytes);
        } else {
            bitmap = null;
        }
        DreamMusicLog.logDebug(TAG,
                "handleOnlineMusicAlbum.. bitmap: " + bitmap);
        Bitmap image;
        if (bitmap != null) {
            bitmap = cropBitmap(bitmap, albumWidth, albumHeight);
            image = applyAlbumMask(bitmap, albumMask, albumWidth, albumHeight);
        } else {
            image = defaultAlbum;
        }
        Message msg = Message.obtain();
        msg.obj = image;
        msg.what = EVENT_APPLY_ALBUM_BITMAP;
        handler.sendMessage(msg);
    }

    /**
     * The process check that keepAliveTask may run happens off the caller's thread.
     */
    public void scheduleKeepAlive() {
        postTask(keepAliveTask, true, 0);
    }

    /**
     * Reloads only when a track name exists and the loader has no real path recorded yet.
     */
    public void checkReloadLyric() {
        String realPath = lyricManager.getRealPath();
        String songNameCurr = musicInfo.trackName;
        DreamMusicLog.logDebug(TAG, "checkReloadMusicLrc.......realPath =" + realPath + ";" + "songNameCurr = " + songNameCurr);
        if (songNameCurr != null && null == realPath) {
            reloadLyric();
        }
    }

    /**
     * Tries three sources in turn: media store album art for albumId, per-song album art for
     * songId, and finally the file at onlineAlbumPath. Each failure is logged and the next source
     * is tried, so null comes back only when all three give nothing. Streams and descriptors are
     * closed in finally blocks.
     */
    private Bitmap loadAlbumArt(long songId, long albumId) {
        Bitmap bm = null;
        Uri uri = ContentUris.withAppendedId(
                Uri.parse("content://media/external/audio/albumart"), albumId);
        if (uri != null) {
            InputStream in = null;
            try {
                in = context.getContentResolver().openInputStream(uri);
                bm = BitmapFactory.decodeStream(in, null, null);
                DreamMusicLog.logDebug(TAG, "bitmap1: " + bm);
            } catch (Exception e) {
                DreamMusicLog.logDebug(TAG, "get bitmap1 exception: " + e);

            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Fall back to the per-song album art when the album lookup gave nothing
        if (bm == null) {
            Uri albumArtUri = Uri
                    .parse("content://media/external/audio/media/" + songId
                            + "/albumart");
            ParcelFileDescriptor pfd = null;
            try {
                pfd = context.getContentResolver().openFileDescriptor(
                        albumArtUri, "r");
                if (pfd != null) {
                    bm = BitmapFactory.decodeFileDescriptor(pfd
                            .getFileDescriptor(), null, null);
                    DreamMusicLog.logDebug(TAG, "bitmap2: " + bm);
                } else {
                    DreamMusicLog.logDebug(TAG, "pfd == null");
                }
            } catch (Exception e) {
                DreamMusicLog.logDebug(TAG, "get bitmap2 exception: " + e);
            } finally {
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The last resort uses the path left by the most recent new-style album broadcast.
        if (bm == null) {
            if (onlineAlbumPath != null) {
                bm = BitmapFactory.decodeFile(onlineAlbumPath);
                DreamMusicLog.logDebug("mbitmap_load",
                        "sql not find use online_sd_source");
            }
        }

        return bm;
    }

    /**
     * A completion broadcast without a playlist bundle only reports not playing. With a bundle,
     * position, flags, queue arrays and timing are refreshed. Names, single ids and album art are
     * not, and no lyric or progress work starts.
     */
    private void handleLocalPlayComplete(Intent intent) {
        Bundle getPlaylistBundle = intent.getBundleExtra("updatePlaylist");

        DreamMusicLog.logDebug(TAG,
                "handleLocalMusicPlayCompleteBroadcast.. bundle: "
                        + getPlaylistBundle);
        if (getPlaylistBundle == null) {
            callback.onPlayingChanged(false);
            return;
        }

        try {
            musicInfo.position = getPlaylistBundle
                    .getInt("POSITION");
            musicInfo.isPlaying = getPlaylistBundle
                    .getBoolean("ISPLAYING");
            musicInfo.isOnline = getPlaylistBundle
                    .getBoolean("ISONLINE");
            musicInfo.trackList = getPlaylistBundle
                    .getStringArray("TRACKLIST");
            musicInfo.artistList = getPlaylistBundle
                    .getStringArray("ARTISTLIST");
            musicInfo.albumIds = getPlaylistBundle
                    .getLongArray("ALBUMLIST");
            musicInfo.songIds = getPlaylistBundle
                    .getLongArray("PLAYLIST");


            musicInfo.currentPosition = getPlaylistBundle
                    .getLong("CURRENT_POS");
            musicInfo.duration = getPlaylistBundle
                    .getLong("DURATION");

            callback.onPlayingChanged(musicInfo.isPlaying);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries the DATA column for one audio id. Returns null when the query gives no cursor or no
     * row, and also after an exception.
     */
    public String getSongPathById(long songId) {
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId),
                    new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
            if (null == cursor) {
                return null;
            }
            if (0 != cursor.getCount()) {
                cursor.moveToFirst();
                path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            } else {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        DreamMusicLog.logDebug(TAG,
                "getSongPathById song path = " + path);
        return path;
    }

    /**
     * Center-crops to the target aspect ratio, then scales into a new width by height bitmap. A
     * 400 by 300 source aimed at 236 by 236 is wider, so it keeps width 300 starting at x 50. A
     * 200 by 400 source keeps height 200 starting at y 100.
     */
    public Bitmap cropBitmap(Bitmap bitmap, int width, int height) {
        float wInt = bitmap.getWidth();
        float hInt = bitmap.getHeight();

        float widthFloat = width;
        float heightFloat = height;
        float widthDivideHeightToShow = widthFloat / heightFloat;
        float widthDivideHeightBitmap = wInt / hInt;
        float fl = 0, fr = 0, ft = 0, fb = 0;
        if (widthDivideHeightBitmap >= widthDivideHeightToShow) {
            float w = hInt * widthDivideHeightToShow;
            fl = (wInt - w) / 2;
            fr = fl + w;
            ft = 0;
            fb = hInt;
        } else {
            float h = wInt / widthDivideHeightToShow;
            fl = 0;
            fr = wInt;
            ft = (hInt - h) / 2;
            fb = ft + h;
        }

        Rect src = new Rect((int) fl, (int) ft, (int) (fr), (int) (fb));
        Rect dest = new Rect(0, 0, (int) widthFloat, (int) heightFloat);
        Bitmap createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        canvas.drawBitmap(bitmap, src, dest, null);
        return createBitmap;
    }

    /**
     * Main path for play-state, meta and queue broadcasts. The updatePlaylist bundle replaces
     * every playback field in musicInfo, and a missing or unreadable bundle changes nothing. Then
     * it binds the selected client, reports to the callback, starts an album load for local
     * playback, queues a lyric load and restarts the progress tick.
     */
    private void handlePlaybackChanged(Intent intent, String action) {
        Bundle getPlaylistBundle = null;

        try {
            getPlaylistBundle = intent.getBundleExtra("updatePlaylist");
        } catch (BadParcelableException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        DreamMusicLog.logDebug(TAG, "bundle: " + getPlaylistBundle);
        if (getPlaylistBundle == null)
            return;
        musicInfo.position = getPlaylistBundle.getInt("POSITION");
        musicInfo.isPlaying = getPlaylistBundle.getBoolean("ISPLAYING");
        musicInfo.isOnline = getPlaylistBundle.getBoolean("ISONLINE");
        musicInfo.isRadio = getPlaylistBundle.getBoolean("isRadio", false);
        musicInfo.trackList = getPlaylistBundle.getStringArray("TRACKLIST");
        musicInfo.artistList = getPlaylistBundle.getStringArray("ARTISTLIST");
        musicInfo.albumIds = getPlaylistBundle.getLongArray("ALBUMLIST");
        musicInfo.songIds = getPlaylistBundle.getLongArray("PLAYLIST");


        musicInfo.currentPosition = getPlaylistBundle.getLong("CURRENT_POS");
        musicInfo.duration = getPlaylistBundle.getLong("DURATION");


        musicInfo.trackName = getPlaylistBundle.getString("track");
        musicInfo.artistName = getPlaylistBundle.getString("artist");
        musicInfo.songId = getPlaylistBundle.getLong("id");
        musicInfo.albumId = getPlaylistBundle.getLong("albumId");
        musicInfo.isUnknownAlbum = getPlaylistBundle.getBoolean("isunknownalbum", false);
        musicInfo.isAudioBook = getPlaylistBundle.getBoolean("isAudioBook", false);
        // Binding on each playback broadcast gives the lyric and repeat-mode calls a client to
        // use.
        if (higherRom) {
            aidlService.bindMusicService(context);
        } else {
            localService.bindMusicService(context);
        }

        DreamMusicLog.logDebug(TAG, "isPlaying: " + musicInfo.isPlaying
                + ", isOnline: " + musicInfo.isOnline + ",mMusicInfo.isUnkownAlbum:" + musicInfo.isUnknownAlbum);

        // Only play-state and queue actions report the playing flag. When that leaves an emptied
        // online queue, onQueueChanged follows.
        if ("com.android.music.playstatechanged".equals(action) ||
                "com.android.music.queuechanged".equals(action)) {
            callback.onPlayingChanged(musicInfo.isPlaying);
            if (isPlaybackIdle(musicInfo)) {
                callback.onQueueChanged();
            }
        }
        callback.onMusicUpdated(musicInfo);

        // Online art is set by the album URL broadcasts instead, so the local lookup is skipped.
        if (!musicInfo.isOnline) {
            updateFallbackAlbum();
        }

        scheduleLyricUpdate();
        // Called directly rather than through the handler, so the bundle's position is reported
        // already advanced by 800 ms, and the tick loop restarts when playing.
        updateProgress();
    }

    /**
     * True only for online playback with no position, not playing, and all four queue arrays null.
     */
    private boolean isPlaybackIdle(MusicInfo info) {
        return info.isOnline
                && (info.position == -1)
                && !info.isPlaying
                && (info.trackList == null)
                && (info.artistList == null)
                && (info.albumIds == null)
                && (info.songIds == null);
    }

    /**
     * An empty array gives null without calling the decoder.
     */
    private Bitmap decodeAlbumBytes(byte[] b) {
        Bitmap bitmap;
        DreamMusicLog.logDebug(TAG, "Bytes2Bimap.. b.length: " + b.length);
        if (b.length != 0) {
            bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Resets the loader and caches the lrc extra for the current track before posting
     * reloadLyricTask. The overseas update.lrc path passes an empty intent, so the extra read here
     * is null.
     */
    public void handleLyricLoaded(Intent intent) {
        try {
            lyricManager.reset();
            String strLrc = intent.getStringExtra("lrc");
            lyricManager.cacheText(musicInfo, strLrc);
            reloadLyric();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With an unbound AIDL service it first sends the no-op start command, which binds, and then
     * binds again. The mode is applied only if the service is available by then. The AIDL path
     * calls setMode and the local path setState, and failures are printed.
     */
    public void setRepeatMode(int repeatmode) {
        DreamMusicLog.logDebug(TAG, "setRepeatMode(" + repeatmode
                + ") , isHigherROM: " + higherRom);
        try {
            if (higherRom) {
                DreamMusicLog.logDebug(TAG, "mAIDL.mService: "
                        + aidlService.service);
                if (aidlService.service == null) {
                    sendNoOperation();
                    aidlService.bindMusicService(context);
                }
                if (aidlService.service != null)
                    aidlService.service.setMode(repeatmode);
            } else {
                DreamMusicLog.logDebug(TAG, "localService.mService: "
                        + localService.service);
                if (localService.service == null) {
                    localService.bindMusicService(context);
                }
                if (localService.service != null)
                    localService.service.setState(repeatmode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With isCancel, the loader is first asked to cancel the same Runnable. A delay of 0 posts now
     * and a positive delay posts later. A negative delay posts nothing, so the call only cancels.
     */
    public void postTask(Runnable task, boolean isCancel, long delay) {
        if (isCancel) {
            BackgroundTaskLoader.getInstance().cancelTask(task);
        }
        if (delay == 0) {
            BackgroundTaskLoader.getInstance().post(task);
        }
        if (delay > 0) {
            BackgroundTaskLoader.getInstance().postDelayed(task, delay);
        }
    }

    /**
     * Dispatches on the action string: playback and metadata changes, album delivery, position,
     * completion, force-stop, storage, photo, ringtone-clip and lyric actions each go to one
     * handler. It runs on the main thread because registerReceivers passes no handler.
     */
    public class MusicBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DreamMusicLog.logDebug(TAG, "action = " + action);

            if ("com.android.music.playstatechanged".equals(action)
                    || "com.android.music.metachanged".equals(action)
                    || "com.android.music.queuechanged".equals(action)) {
                handlePlaybackChanged(intent, action);
            } else if ("com.android.music.send_music_album_url"
                    .equals(action)) {
                handleOnlineAlbum(intent);
            } else if ("com.android.music.new.send_music_album_url"
                    .equals(action)) {
                handleOnlineAlbumPath(intent);
            } else if ("com.android.music.send_music_position".equals(action)) {
                updatePlayPosition(intent);
            } else if ("com.android.music.playbackcomplete".equals(action)) {
                handleLocalPlayComplete(intent);
            } else if ("android.intent.action.FORCE_STOP_PACKAGE.com.android.bbkmusic".equals(action)
                    || "vivo.intent.action.FORCE_STOP_PACKAGE.com.android.bbkmusic".equals(action)
                    || "android.intent.action.KILL_BACKGROUND_SERVICE.com.android.bbkmusic".equals(action)) {
                clearMusic();
            } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                    || Intent.ACTION_MEDIA_EJECT.equals(action)
                    || Intent.ACTION_MEDIA_REMOVED.equals(action)) {
                resetMusicState();
            } else if ("com.android.music.update.photo"
                    .equals(action)) {
                reloadCurrentAlbum();
            } else if ("com.android.ringclip.changed".equals(action)) {
                // Removing before resending debounces bursts, so only the last broadcast's 200 ms
                // timer fires.
                handler.removeMessages(MSG_SCHEDULE_REFRESH_STATE);
                handler.sendEmptyMessageDelayed(MSG_SCHEDULE_REFRESH_STATE, 200);
            } else if ("com.android.music.update.lrc".equals(action)) {
                // Only overseas devices act on this action, and they pass an empty intent, so no
                // lyric text is read from it.
                if (DeviceConfig.getInstance().isOverseasDevice()) {
                    handleLyricLoaded(new Intent());
                }
            } else if ("EVENT_CURRENT_LRC_LOADED".equals(action)) {
                handleLyricLoaded(intent);
            }
        }
    }

    /**
     * Single shared record of what the player reports. Broadcast handlers and background tasks
     * write it, and callbacks receive it by reference. position -1 marks no current item.
     * trackList, artistList, albumIds and songIds are indexed by position, while trackName,
     * artistName, songId and albumId hold the current item directly.
     */
    public class MusicInfo {
        public int position;
        public boolean isPlaying;
        public boolean isOnline;
        public boolean isRadio;
        public String trackName;
        public String artistName;
        public String[] trackList;
        public String[] artistList;
        public long albumId;
        public long songId;
        public long[] albumIds;
        public long[] songIds;
        /**
         * Milliseconds, advanced locally by 800 per progress tick between broadcasts.
         */
        public long currentPosition;
        public long duration;
        public Bitmap albumImage;
        /**
         * Whole filtered library from loadAllSongs, independent of the play queue.
         */
        public long[] allSongIds;
        public String[] allSongTitles;
        public boolean isUnknownAlbum;
        public boolean isAudioBook;


        /**
         * Names start empty, not null, and both single ids start at -1.
         */
        public MusicInfo() {
            this.position = -1;
            this.isPlaying = false;
            this.isOnline = false;
            this.isRadio = false;
            this.trackName = "";
            this.artistName = "";
            this.trackList = null;
            this.artistList = null;
            albumId = -1;
            songId = -1;
            this.albumIds = null;
            this.songIds = null;
            this.currentPosition = 0;
            this.albumImage = null;
            this.allSongIds = null;
            this.allSongTitles = null;
            this.isUnknownAlbum = false;
            this.isAudioBook = false;
        }
    }

    /**
     * Methods reached through handler messages run on the handler's thread. onPlayingChanged,
     * onMusicUpdated, onReset, onAlbumImage and some onQueueChanged and onProgress calls come
     * straight from broadcast handling.
     */
    public interface WidgetCallback {

        /**
         * Called only with defaultAlbum, when there is no current local item.
         */
        void onAlbumImage(Bitmap bitmap);

        void onPlayingChanged(boolean isPlaying);

        void onMusicInfo(MusicInfo musicInfo);

        void onProgress(long currentMillis, int lyricIndex, String text);

        void onLyricReload();

        void onMusicInfoChanged(MusicInfo musicInfo);

        void onReset();

        void onQueueChanged();

        /**
         * Sent after the ringtone-clip refresh whenever storage is mounted and the playlist is not
         * empty.
         */
        void onMusicPaused(MusicInfo musicInfo);

        void onMusicUpdated(MusicInfo musicInfo);
    }
}
