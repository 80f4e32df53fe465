package com.vivo.dream.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.bbkmusic.MusicAppStandIn;
import com.android.providers.media.MediaStoreStandIn;
import com.vivo.common.widget.BBKAnimWidgetBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Does the launcher's part, and the phone's around it: installs the music-app stand-in, mounts
 * phone storage, finds the widget provider and its initial layout through the manifest, places the
 * widget's view in a launcher window, calls onActive / onInactive on it, and hands the music app
 * the intents the widget starts. Run it with {@code mvn -q test -Dtest=LauncherExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherExample {
    final Application app = RuntimeEnvironment.getApplication();
    MediaStoreStandIn mediaStore;
    MusicAppStandIn music;
    File storage;
    ComponentName provider;
    int initialLayout;
    Activity launcher;
    VivoDreamMusicUI widget;

    @Test
    public void run() throws Exception {
        phone("9.1.0");
        queue("Morning", "Ann", "Evening", "Bob");
        music.queue.get(0).lyrics = "[00:01.00]Hello\n[00:03.00]World";
        place();
        System.out.println("placed:        " + describe());
        click(R.id.btn_play);
        System.out.println("after play:    " + describe());
        flip();
        System.out.println("after a fling: " + describe());
        advance(2500);
        System.out.println("2.5 s on:      " + describe());
        Thread.sleep(500);
        click(R.id.btn_next);
        System.out.println("after next:    " + describe());
    }

    /** The phone: the music app at this version, running, and phone storage mounted. */
    void phone(String musicVersion) throws Exception {
        music = new MusicAppStandIn(app, musicVersion);
        shadowOf(app.getPackageManager()).installPackage(music.packageInfo());
        bindable(MusicAppStandIn.MUSIC_SERVICE, music.musicService);
        bindable(MusicAppStandIn.PLAYBACK_SERVICE, music.playbackService);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = MusicAppStandIn.PACKAGE;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        storage = new File(app.getCacheDir(), "storage/emulated/0");
        storage.mkdirs();
        mountStorage(Environment.MEDIA_MOUNTED);
        DeviceConfig.instance = null;
    }

    /** Binding this component reaches this binder, as the widget's own intent names it. */
    private void bindable(ComponentName service, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(service), service, binder);
    }

    /** The music app moves to this song of its queue, playing or paused, and says so. */
    void musicPlays(int position, boolean playing) throws Exception {
        music.position = position;
        music.playing = playing;
        music.broadcast("com.android.music.metachanged");
        settle();
    }

    /** Songs in the music app's queue, as title and artist pairs; ids count from 1, album ids from 11. */
    void queue(String... titlesAndArtists) {
        for (int i = 0; i < titlesAndArtists.length; i += 2) {
            long id = music.queue.size() + 1;
            music.queue.add(new MusicAppStandIn.Song(id, id + 10, titlesAndArtists[i], titlesAndArtists[i + 1], null));
        }
    }

    void mountStorage(String state) {
        StorageManager storageManager = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storageManager).resetStorageVolumeList();
        shadowOf(storageManager).addStorageVolume(
                new StorageVolumeBuilder("phone", storage, "Phone", Process.myUserHandle(), state).build());
    }

    /** A song file in the media store, as the phone's scanner would have added it. */
    void addToMediaStore(long id, String title, long duration, long bucketId, File file) {
        if (mediaStore == null) {
            mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media._ID, id);
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.TITLE_KEY, title);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.BUCKET_ID, bucketId);
        values.put(MediaStore.Audio.Media.DATA, file.getPath());
        mediaStore.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Album art in the media store for this album: a solid image of this colour. */
    void addAlbumArt(long albumId, int color) {
        byte[] png = png(color);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(
                Uri.parse("content://media/external/audio/albumart/" + albumId), () -> new ByteArrayInputStream(png));
    }

    static byte[] png(int color) {
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** The album image the CD face shows. */
    Bitmap art() {
        return ((BitmapDrawable) ((ImageView) cdFace().findViewById(R.id.cd1)).getDrawable()).getBitmap();
    }

    /** Finds the provider and its initial layout as the launcher does, then places the widget. */
    VivoDreamMusicUI place() throws Exception {
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
        ActivityInfo receiver = app.getPackageManager()
                .queryBroadcastReceivers(update, PackageManager.GET_META_DATA).get(0).activityInfo;
        provider = new ComponentName(receiver.packageName, receiver.name);
        XmlResourceParser info = app.getResources().getXml(
                receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        while (info.next() != XmlResourceParser.START_TAG) {
        }
        initialLayout = info.getAttributeResourceValue(
                "http://schemas.android.com/apk/res/android", "initialLayout", 0);
        app.sendBroadcast(new Intent(update).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{1}));

        launcher = Robolectric.setupActivity(Activity.class);
        FrameLayout cell = new FrameLayout(launcher);
        widget = (VivoDreamMusicUI) new RemoteViews(app.getPackageName(), initialLayout).apply(launcher, cell);
        cell.addView(widget);
        launcher.setContentView(cell);
        settle();
        return widget;
    }

    /** The launcher removes the widget: its view leaves the window and the provider is told. */
    void remove() throws Exception {
        ((ViewGroup) widget.getParent()).removeView(widget);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        settle();
    }

    /** The launcher's page with the widget comes into view (true) or leaves it (false). */
    void setActive(boolean active) throws Exception {
        for (View view : animWidgets(widget, new ArrayList<View>())) {
            if (active) {
                ((BBKAnimWidgetBase) view).onActive(0, 0);
            } else {
                ((BBKAnimWidgetBase) view).onInactive(0);
            }
        }
        settle();
    }

    private static List<View> animWidgets(View view, List<View> found) {
        if (view instanceof BBKAnimWidgetBase) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                animWidgets(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Runs what is due: the widget's background tasks, the main looper, and the services the
     * widget started, which the phone hands to the music app.
     */
    void settle() throws Exception {
        for (int round = 0; round < 6; round++) {
            CountDownLatch done = new CountDownLatch(1);
            BackgroundTaskLoader.getInstance().post(done::countDown);
            done.await(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                music.onStartCommand(started);
            }
        }
    }

    /** Lets this much time pass on the main looper, then settles. */
    void advance(int millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        settle();
    }

    ViewGroup cdFace() {
        return (ViewGroup) widget.getChildAt(MusicUtils.isSpecialModel() ? 2 : 0);
    }

    ViewGroup lrcFace() {
        return (ViewGroup) widget.getChildAt(MusicUtils.isSpecialModel() ? 3 : 1);
    }

    void click(int id) throws Exception {
        widget.findViewById(id).performClick();
        settle();
    }

    /** A vertical fling down the widget, then time for the two-half flip. */
    void flip() throws Exception {
        fling();
        advance(700);
    }

    void fling() {
        long t = android.os.SystemClock.uptimeMillis();
        widget.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 100, 20, 0));
        widget.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, 2, 100, 80, 0));
        widget.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, 1, 100, 140, 0));
    }

    /** The lyrics face's lines, the highlighted one marked "> ", or its no-lyrics text alone. */
    List<String> lyrics() {
        ViewGroup lrcList = (ViewGroup) lrcFace().getChildAt(1);
        TextView noLyrics = (TextView) lrcList.getChildAt(1);
        if (noLyrics.getVisibility() == View.VISIBLE) {
            return Collections.singletonList(noLyrics.getText().toString());
        }
        ListView list = (ListView) lrcList.getChildAt(0);
        List<String> lines = new ArrayList<String>();
        int highlight = app.getColor(R.color.color_lrc_light);
        for (int row = 6; row < list.getAdapter().getCount() - 6; row++) {
            TextView line = (TextView) list.getAdapter().getView(row, null, list);
            lines.add((line.getCurrentTextColor() == highlight ? "> " : "") + line.getText());
        }
        return lines;
    }

    String text(int id) {
        return ((TextView) cdFace().findViewById(id)).getText().toString();
    }

    boolean shows(View face, int id) {
        return face.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** What the widget shows: the face that is up, title, artist and the buttons that show. */
    String describe() {
        StringBuilder buttons = new StringBuilder();
        String[] names = {"prev", "play", "pause", "next", "all", "one", "rand", "seq"};
        int[] ids = {R.id.btn_prev, R.id.btn_play, R.id.btn_pause, R.id.btn_next,
                R.id.btn_loop_all, R.id.btn_loop_one, R.id.btn_rand, R.id.btn_sequ};
        View face = cdFace().getVisibility() == View.VISIBLE ? cdFace() : lrcFace();
        for (int i = 0; i < ids.length; i++) {
            if (face.findViewById(ids[i]) != null && shows(face, ids[i])) {
                buttons.append(' ').append(names[i]);
            }
        }
        return (face == cdFace() ? "CD face" : "lyrics face " + lyrics()) + " | title: " + text(R.id.song_name)
                + " | artist: " + text(R.id.artist) + " | buttons:" + buttons;
    }
}
