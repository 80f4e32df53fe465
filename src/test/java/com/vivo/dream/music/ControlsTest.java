/*
 * Drives the widget's four playback buttons and its two faces through LauncherExample and checks
 * what the CD face then shows and the commands the music app received. LauncherExample places the
 * widget, runs its background tasks and the main looper, and hands each started service intent to
 * the music app, which records the command. Each test calls phone first to pick the music app
 * version, then queue and place. The tap helper waits before each click so that the repeat-tap
 * rule does not drop it.
 */
package com.vivo.dream.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Playback controls, open the music app. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own phone,
     * queue and widget.
     */
    private final LauncherExample launcher = new LauncherExample();

    private void tap(int id) throws Exception {
        // Real time passes here, 510 ms, which puts the click outside the 500 ms window in which a
        // repeated tap sends nothing (see tapsWithin500msOrOnUnmountedStorageSendNothing).
        Thread.sleep(510);
        launcher.click(id);
    }

    @Test
    public void higherMusicAppTakesEachTapAsAServiceCommandAndTheFaceFollows() throws Exception {
        launcher.phone("9.1.0");
        launcher.queue("Morning", "Ann", "Evening", "Bob");
        launcher.place();
        tap(R.id.btn_play);
        assertTrue(launcher.shows(launcher.cdFace(), R.id.btn_pause));
        assertEquals("Morning", launcher.text(R.id.song_name));
        tap(R.id.btn_next);
        assertEquals("Evening", launcher.text(R.id.song_name));
        tap(R.id.btn_prev);
        assertEquals("Morning", launcher.text(R.id.song_name));
        tap(R.id.btn_pause);
        assertTrue(launcher.shows(launcher.cdFace(), R.id.btn_play));
        // Case by case: placing sends one "nooperation" (the later test's list starts with it),
        // and each play or pause tap sends "nooperation" then "togglepause"; next and previous
        // send one command each.
        assertEquals(Arrays.asList("nooperation", "nooperation", "togglepause", "next", "previous",
                "nooperation", "togglepause"), launcher.music.commands);
    }

    @Test
    public void olderMusicAppTakesTheOlderServiceCommands() throws Exception {
        // The expected command names match the 9.1.0 test. The version changes only what the
        // widget does internally, which this test sees only through this list.
        launcher.phone("1.5.2");
        launcher.queue("Morning", "Ann", "Evening", "Bob");
        launcher.place();
        tap(R.id.btn_play);
        tap(R.id.btn_next);
        assertEquals("Evening", launcher.text(R.id.song_name));
        assertTrue(launcher.shows(launcher.cdFace(), R.id.btn_pause));
        assertEquals(Arrays.asList("nooperation", "nooperation", "togglepause", "next"), launcher.music.commands);
    }

    @Test
    public void onlineMusicTakesTheOnlineBroadcasts() throws Exception {
        launcher.phone("1.5.2");
        launcher.queue("Radio one", "DJ", "Radio two", "DJ");
        // Set before place so the widget's first look at the music app already finds it online.
        launcher.music.online = true;
        launcher.place();
        launcher.music.broadcast("com.android.music.playstatechanged");
        // The play-state broadcast is settled before the taps so the widget has taken in the
        // online state when they arrive.
        launcher.settle();
        // Drops whatever placing and the broadcast sent, so only the four taps are compared.
        launcher.music.commands.clear();
        // Plain clicks with no 510 ms gaps: all four commands are still expected, so the 500 ms
        // rule does not hold these online commands back.
        launcher.click(R.id.btn_play);
        launcher.click(R.id.btn_next);
        launcher.click(R.id.btn_prev);
        launcher.click(R.id.btn_pause);
        assertEquals(Arrays.asList("play", "next", "previous", "pause"), launcher.music.commands);
        assertTrue(launcher.shows(launcher.cdFace(), R.id.btn_play));
    }

    @Test
    public void tapsWithin500msOrOnUnmountedStorageSendNothing() throws Exception {
        launcher.phone("9.1.0");
        launcher.queue("Morning", "Ann", "Evening", "Bob");
        launcher.place();
        tap(R.id.btn_next);
        // A second next at once, inside the 500 ms window, adds nothing: the list keeps one "next"
        // after the "nooperation" from placing.
        launcher.click(R.id.btn_next);
        assertEquals(Arrays.asList("nooperation", "next"), launcher.music.commands);

        // With phone storage unmounted, even spaced taps on next and play leave the list
        // unchanged.
        launcher.mountStorage(Environment.MEDIA_UNMOUNTED);
        tap(R.id.btn_next);
        tap(R.id.btn_play);
        assertEquals(Arrays.asList("nooperation", "next"), launcher.music.commands);
    }

    @Test
    public void playAsksForTheStoragePermissionThroughTheResumedActivity() throws Exception {
        launcher.phone("9.1.0");
        // No queue is set here; the tap on play is expected to ask for the permission rather than
        // send a command.
        launcher.place();
        tap(R.id.btn_play);
        // The request is read from launcher.launcher, the activity whose window holds the widget,
        // so the widget must reach its hosting activity to ask.
        ShadowActivity.PermissionsRequest request = shadowOf(launcher.launcher).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(MusicUtils.storagePermissionRequestCode, request.requestCode);
    }

    @Test
    public void tapsOnEitherFaceOpenTheTrackScreen() throws Exception {
        launcher.phone("9.1.0");
        launcher.place();
        launcher.cdFace().performClick();
        assertTrackScreen(shadowOf(launcher.app).getNextStartedActivity());
        // Spaces the second face tap past 500 ms, as tap() does for buttons.
        Thread.sleep(510);
        launcher.lrcFace().performClick();
        assertTrackScreen(shadowOf(launcher.app).getNextStartedActivity());
    }

    /**
     * Both faces must start the same activity of the music app and name this package as
     * launch_from.
     */
    private void assertTrackScreen(Intent intent) {
        assertEquals("com.android.bbkmusic.WidgetToTrackActivity", intent.getComponent().getClassName());
        assertEquals("com.vivo.dream.music", intent.getStringExtra("launch_from"));
    }
}
