/*
 * Places the widget through a LauncherExample and checks what placing sets up: the provider and
 * its layout, the face shown, the bound service, the keep-alive command and the fold size. It also
 * checks how the faces follow song changes while active or inactive. Each test first calls phone
 * with a version string, and that string selects the bound service.
 */
package com.vivo.dream.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Collections;

/** Widget provider, widget view comes up, launcher activity hooks. */
@RunWith(RobolectricTestRunner.class)
public class WidgetPlacementTest {
    private static final String META_CHANGED = "com.android.music.metachanged";
    private final LauncherExample launcher = new LauncherExample();

    @Test
    public void providerIsFoundWithItsLayoutLogsAndEndsTheProcessFiveSecondsAfterDeletion() throws Exception {
        launcher.phone("9.1.0");
        launcher.place();
        assertEquals(VivoDreamMusicApp.class.getName(), launcher.provider.getClassName());
        assertEquals(R.layout.vivo_dream_music_ui, launcher.initialLayout);
        assertTrue(logged("onUpdate"));

        long removed = System.currentTimeMillis();
        launcher.remove();
        assertTrue(logged("onDeleted.."));
        // Polls every 50 ms but stops after 8 s, so a process that is never killed fails the
        // assert below instead of hanging the test.
        while (!ShadowProcess.wasKilled(Process.myPid()) && System.currentTimeMillis() - removed < 8000) {
            Thread.sleep(50);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The kill must not come sooner than 5 s after removal; a kill seen at 4.9 s fails here.
        assertTrue(System.currentTimeMillis() - removed >= 5000);
    }

    private boolean logged(String message) {
        // Reads only the app's log tag and matches whole messages, so the two dots in
        // "onDeleted.." count.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("_V_DreamMusicVivoDreamMusicApp")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void higherMusicAppGetsTheAidlServiceAndTheKeepAliveCommand() throws Exception {
        launcher.phone("9.1.0");
        launcher.place();
        assertEquals(View.VISIBLE, launcher.cdFace().getVisibility());
        assertEquals(View.GONE, launcher.lrcFace().getVisibility());
        assertEquals(Collections.singletonList("nooperation"), launcher.music.commands);
        // Compares the enclosing class, so any nested or anonymous connection declared in
        // MusicServiceAidlClient passes.
        assertEquals(MusicServiceAidlClient.class,
                shadowOf(launcher.app).getBoundServiceConnections().get(0).getClass().getEnclosingClass());
    }

    @Test
    public void olderMusicAppGetsThePlaybackServiceAndTheOlderKeepAliveCommand() throws Exception {
        launcher.phone("1.5.2");
        launcher.place();
        // The 1.5.2 version expects the same single "nooperation" command; only the bound
        // connection differs.
        assertEquals(Collections.singletonList("nooperation"), launcher.music.commands);
        assertEquals(MediaPlaybackServiceConnection.class,
                shadowOf(launcher.app).getBoundServiceConnections().get(0).getClass().getEnclosingClass());
    }

    @Test
    public void noKeepAliveWhileTheMusicAppDoesNotRun() throws Exception {
        launcher.phone("9.1.0");
        // Only the widget's own package is listed as running, so the music app counts as not
        // running and placing sends no command.
        ActivityManager.RunningAppProcessInfo widgetOnly = new ActivityManager.RunningAppProcessInfo();
        widgetOnly.processName = launcher.app.getPackageName();
        shadowOf((ActivityManager) launcher.app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(widgetOnly));
        launcher.place();
        assertTrue(launcher.music.commands.isEmpty());
    }

    @Test
    public void foldModelTakesTheSecondPairAtTheFoldSize() throws Exception {
        ShadowSystemProperties.override("ro.vivo.product.model", "PD2178");
        launcher.phone("9.1.0");
        launcher.place();
        assertEquals(View.GONE, launcher.widget.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, launcher.widget.getChildAt(2).getVisibility());
        // The layout params hold whole pixels while getDimension gives a float, hence the 0.5
        // tolerance.
        assertEquals(launcher.app.getResources().getDimension(R.dimen.root_with_fold),
                launcher.widget.getLayoutParams().width, 0.5f);
        assertEquals(launcher.app.getResources().getDimension(R.dimen.root_height_fold),
                launcher.widget.getLayoutParams().height, 0.5f);
    }

    @Test
    public void activeFacesRereadArtAndModeAndAnimateNamesInactiveFacesSetThemAtOnce() throws Exception {
        launcher.phone("9.1.0");
        // Titles and artists alternate, giving Morning by Ann, Evening by Bob and Night by Cy at
        // positions 0 to 2.
        launcher.queue("Morning", "Ann", "Evening", "Bob", "Night", "Cy");
        launcher.place();
        launcher.musicPlays(0, false);
        Bitmap shown = launcher.art();

        // The mode and the art change without any broadcast, so setActive(true) alone must make
        // the face show both.
        launcher.music.repeatMode = VivoDreamMusicLrcLayout.MODE_RAND;
        launcher.addAlbumArt(11, 0xFF3366CC);
        launcher.setActive(true);
        assertTrue(launcher.shows(launcher.lrcFace(), R.id.btn_rand));
        assertFalse(launcher.art().sameAs(shown));

        changeSong(1);
        // While the widget is active, the old title stays after the broadcast task runs, and
        // Evening appears only after settle.
        assertEquals("Morning", launcher.text(R.id.song_name));
        launcher.settle();
        assertEquals("Evening", launcher.text(R.id.song_name));

        launcher.setActive(false);
        // Once inactive, the one delivered broadcast sets the title and the artist at once.
        changeSong(2);
        assertEquals("Night", launcher.text(R.id.song_name));
        assertEquals("Cy", launcher.text(R.id.artist));
    }

    /** The music app moves to this song; only its broadcast is delivered, nothing after it. */
    private void changeSong(int position) {
        launcher.music.position = position;
        launcher.music.broadcast(META_CHANGED);
        // Running one task, rather than idling the looper, leaves anything the face posts
        // afterwards still queued.
        shadowOf(Looper.getMainLooper()).runOneTask();
    }
}
