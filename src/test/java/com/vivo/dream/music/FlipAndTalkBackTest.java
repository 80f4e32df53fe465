/*
 * Checks how a vertical fling flips the widget between its CD and lyrics faces, and what TalkBack
 * reads and where it moves focus. The flips run through LauncherExample, which dispatches a
 * three-event touch sequence and then moves the main looper's clock forward. The accessibility
 * test turns the accessibility manager on before the widget exists, then reads the content
 * descriptions from each view's accessibility node and the last hover-enter event sent after a
 * tap.
 */
package com.vivo.dream.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/** Flip faces, accessibility. */
@RunWith(RobolectricTestRunner.class)
public class FlipAndTalkBackTest {
    private final LauncherExample launcher = new LauncherExample();

    /**
     * Fails unless exactly one face is up: the CD face is visible precisely when the lyrics face
     * is gone.
     */
    private String up() {
        assertEquals(launcher.cdFace().getVisibility() == View.VISIBLE, launcher.lrcFace().getVisibility() == View.GONE);
        return launcher.cdFace().getVisibility() == View.VISIBLE ? "CD" : "lyrics";
    }

    @Test
    public void aVerticalFlingFlipsTheFacesAndAFlingDuringAFlipIsIgnored() throws Exception {
        launcher.phone("9.1.0");
        launcher.place();
        launcher.flip();
        assertEquals("lyrics", up());
        launcher.flip();
        assertEquals("CD", up());

        // Counts the animations already started on the widget, so the next check sees only those
        // the two flings add.
        int animations = shadowOf(launcher.widget).getAnimations().size();
        launcher.fling();
        // 400 ms in, the first flip is still running, and the second fling must not start another:
        // the count rises by one, not two.
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        launcher.fling();
        assertEquals(animations + 1, shadowOf(launcher.widget).getAnimations().size());
        // After the running flip ends the lyrics face is up, one flip on from the CD face; a
        // second flip would have brought the CD face back.
        launcher.advance(1400);
        assertEquals("lyrics", up());
    }

    private static String description(View view) {
        // Reads the text that the view's accessibility node carries, as TalkBack would.
        return String.valueOf(view.createAccessibilityNodeInfo().getContentDescription());
    }

    @Test
    public void talkBackReadsTheStringsAndFocusMovesToTheButtonThatReplacedTheTappedOne() throws Exception {
        AccessibilityManager accessibility =
                (AccessibilityManager) launcher.app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Accessibility is on before phone and place, so the widget is built with it already
        // enabled.
        shadowOf(accessibility).setEnabled(true);
        launcher.phone("9.1.0");
        launcher.queue("Morning", "Ann");
        // The first song has lyrics, so the lyrics list holds a real line for the description
        // check.
        launcher.music.queue.get(0).lyrics = "[00:01.00]Hello";
        launcher.place();
        // Song 0 is current and paused, so the play button shows and is the one tapped below.
        launcher.musicPlays(0, false);

        assertEquals("Next song, Button, Double-tap to activate", description(launcher.widget.findViewById(R.id.btn_next)));
        assertEquals("Repeat all, Button, Double-tap to activate", description(launcher.widget.findViewById(R.id.btn_loop_all)));
        assertEquals("Song title, Morning, Artist Ann, Double-tap to activate", description(launcher.cdFace()));
        assertEquals("Song title, Double-tap to activate", description(launcher.lrcFace()));
        // The same path LauncherExample.lyrics uses: the list is the first child of the lyrics
        // face's second child.
        ListView lyrics = (ListView) ((ViewGroup) launcher.lrcFace().getChildAt(1)).getChildAt(0);
        // LauncherExample.lyrics skips six rows at each end of the adapter, so row 6 is the first
        // lyric line, "Hello".
        assertEquals("Hello", description(lyrics.getAdapter().getView(6, null, lyrics)));

        launcher.click(R.id.btn_play);
        // After the tap swaps play for pause, the widget sends a hover-enter on the new button;
        // 100 ms lets that delayed step run.
        launcher.advance(100);
        List<AccessibilityEvent> events = shadowOf(accessibility).getSentAccessibilityEvents();
        AccessibilityEvent last = events.get(events.size() - 1);
        assertEquals(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, last.getEventType());
        View focused = ((ShadowAccessibilityRecord) Shadow.extract(last)).getSourceRoot();
        assertEquals(launcher.widget.findViewById(R.id.btn_pause), focused);
        // The pause button reads its own action hint, Double-tap to Pause, unlike the generic hint
        // on the other buttons.
        assertEquals("Pause, Button, Double-tap to Pause", description(focused));
    }
}
