/*
 * Checks that the lyrics face shows the music app's repeat mode as one of four buttons, and that
 * tapping the shown button moves the app and both faces to the next mode. shownMode turns the
 * visible button into its index in BUTTONS, so the asserts hold only while each MODE_ constant
 * equals that index.
 */
package com.vivo.dream.music;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/** Play mode. */
@RunWith(RobolectricTestRunner.class)
public class PlayModeTest {
    private static final int[] BUTTONS = {R.id.btn_loop_all, R.id.btn_loop_one, R.id.btn_rand, R.id.btn_sequ};
    private final LauncherExample launcher = new LauncherExample();

    /** The mode whose button the lyrics face shows, or 4 when it shows none. */
    private static int shownMode(ViewGroup face) {
        int shown = VivoDreamMusicLrcLayout.MODE_RADIO;
        // If several buttons are visible, the last one in BUTTONS wins, because the loop never
        // stops early.
        for (int mode = 0; mode < BUTTONS.length; mode++) {
            if (face.findViewById(BUTTONS[mode]).getVisibility() == View.VISIBLE) {
                shown = mode;
            }
        }
        return shown;
    }

    private void tapMode(int expectedNext) throws Exception {
        Thread.sleep(510);
        // Taps whatever button is shown now, so each call moves on from the mode the previous call
        // left.
        launcher.click(BUTTONS[shownMode(launcher.lrcFace())]);
        assertEquals(expectedNext, launcher.music.repeatMode);
        assertEquals(expectedNext, shownMode(launcher.lrcFace()));
        assertEquals(expectedNext, shownMode((ViewGroup) launcher.widget.getChildAt(3)));
    }

    @Test
    public void theFaceShowsTheServicesModeAndATapCyclesItForEveryLyricsFace() throws Exception {
        launcher.phone("9.1.0");
        launcher.queue("Morning", "Ann");
        // On this build the cycle is one-loop, then all-loop, then random, then back to one-loop;
        // sequential never appears.
        launcher.music.repeatMode = VivoDreamMusicLrcLayout.MODE_ONE_LOOP;
        launcher.place();
        launcher.musicPlays(0, false);
        assertEquals(VivoDreamMusicLrcLayout.MODE_ONE_LOOP, shownMode(launcher.lrcFace()));
        tapMode(VivoDreamMusicLrcLayout.MODE_ALL_LOOP);
        tapMode(VivoDreamMusicLrcLayout.MODE_RAND);
        tapMode(VivoDreamMusicLrcLayout.MODE_ONE_LOOP);

        launcher.music.radio = true;
        launcher.musicPlays(0, false);
        assertEquals(VivoDreamMusicLrcLayout.MODE_RADIO, shownMode(launcher.lrcFace()));
    }

    @Test
    public void operatorBuildsHaveFourModesAndAudiobooksSwapOneLoopAndSequential() throws Exception {
        // The operator property adds sequential to the cycle. The repeatMode is left unset, the
        // face starts on all-loop, and a tap gives sequential.
        ShadowSystemProperties.override("ro.vivo.op.entry", "unicom");
        launcher.phone("1.5.2");
        launcher.queue("Chapter one", "Reader");
        launcher.place();
        launcher.musicPlays(0, false);
        assertEquals(VivoDreamMusicLrcLayout.MODE_ALL_LOOP, shownMode(launcher.lrcFace()));
        tapMode(VivoDreamMusicLrcLayout.MODE_SEQU);

        // For an audiobook, taps starting from sequential alternate between one-loop and
        // sequential.
        launcher.music.audioBook = true;
        launcher.musicPlays(0, false);
        tapMode(VivoDreamMusicLrcLayout.MODE_ONE_LOOP);
        tapMode(VivoDreamMusicLrcLayout.MODE_SEQU);
    }
}
