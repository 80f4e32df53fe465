/*
 * Checks which line LyricsLoader reports for a play time in milliseconds, and the index it keeps
 * for that line. Every test starts from four lines at 1, 3, 5 and 7 s. A line is reported from its
 * own time until the next line starts, and the last line for 800 ms at most. Seeking backward
 * finds earlier lines again.
 */
package com.vivo.dream.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LyricsLoaderTest {

    /**
     * Lines a, b, c and d start at 1000, 3000, 5000 and 7000 ms.
     */
    private static LyricsLoader loaded() {
        LyricsLoader loader = new LyricsLoader();
        loader.parseLrc("[00:01.00]a\n[00:03.00]b\n[00:05.00]c\n[00:07.00]d");
        return loader;
    }

    @Test
    public void nothingBeforeTheFirstLineThenTheLineWhoseTimeHasCome() {
        LyricsLoader loader = loaded();
        // At 500 ms no line has started yet, so null.
        assertNull(loader.getCurrentLyric(500));
        assertEquals("b", loader.getCurrentLyric(3500));
        assertEquals(1, loader.getCurrentIndex());
    }

    @Test
    public void aLineStartedWithinTheLast800msIsTakenThenTheLastLineEnds() {
        LyricsLoader loader = loaded();
        assertEquals("b", loader.getCurrentLyric(3500));
        // 5300 is 300 ms into c, which started at 5000.
        assertEquals("c", loader.getCurrentLyric(5300));
        assertEquals("d", loader.getCurrentLyric(7500));
        assertEquals(3, loader.getCurrentIndex());
        // 7900 is 900 ms after d began at 7000; with no later line, d is no longer reported.
        assertNull(loader.getCurrentLyric(7900));
    }

    @Test
    public void aBackwardSeekFindsEarlierLines() {
        LyricsLoader loader = loaded();
        assertEquals("d", loader.getCurrentLyric(7500));
        // Going from 7500 back to 5500 gives c at index 2, so the search does not only move
        // forward from the previous index.
        assertEquals("c", loader.getCurrentLyric(5500));
        assertEquals(2, loader.getCurrentIndex());
        assertEquals("a", loader.getCurrentLyric(1200));
        assertEquals(0, loader.getCurrentIndex());
    }
}
