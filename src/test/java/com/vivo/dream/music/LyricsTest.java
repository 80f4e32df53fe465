/*
 * Checks where the widget's lyrics come from and which line it highlights as playback moves. Each
 * test sets up the phone, queue and lyrics sources before placing the widget, then moves the music
 * app between songs and reads the lyrics face through LauncherExample.lyrics, which marks the
 * highlighted line with "> ". Version 9.1.0 takes lyrics from the music app, version 1.5.2 takes
 * them from files, and the overseas property makes an update broadcast reread the file.
 */
package com.vivo.dream.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Lyrics, lyric follows playback. */
@RunWith(RobolectricTestRunner.class)
public class LyricsTest {
    private final LauncherExample launcher = new LauncherExample();

    /**
     * Creates the folders first, since the lyrics paths sit in directories that do not exist yet.
     */
    private static void write(File file, String lyrics) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), lyrics.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The file the widget looks in for this title and artist, under the phone storage root that
     * phone() mounted.
     */
    private File defaultPath(String title, String artist) {
        return new File(LyricsLoader.createLrcPath(launcher.app, launcher.storage.getPath(), title, artist));
    }

    @Test
    public void lyricsComeFromTheMusicServiceAndItsLyricsLoadedEvent() throws Exception {
        launcher.phone("9.1.0");
        launcher.queue("Morning", "Ann", "Evening", "Bob");
        launcher.music.queue.get(0).lyrics = "[00:01.00]Hello\n[00:03.00]World";
        launcher.place();
        launcher.musicPlays(0, true);
        // The first line is highlighted straight after the song starts.
        assertEquals(List.of("> Hello", "World"), launcher.lyrics());

        launcher.musicPlays(1, true);
        // The second song has no lyrics in the queue, so only the no-lyrics text shows.
        assertEquals(List.of(launcher.app.getString(R.string.no_lrc)), launcher.lyrics());
        // Lyrics that arrive after the song change replace the no-lyrics text once the event is
        // settled.
        launcher.music.loadLyrics("[00:02.00]Late\n[00:04.00]Lines");
        launcher.settle();
        assertEquals(List.of("> Late", "Lines"), launcher.lyrics());
    }

    @Test
    public void olderMusicAppLyricsComeFromTheDefaultPathOrBesideTheSong() throws Exception {
        launcher.phone("1.5.2");
        launcher.queue("Morning", "Ann", "Evening", "Bob", "Night", "Cy");
        // Ties queue song 2 (Evening, id 2) to its file, so the widget can find the .lrc of the
        // same name beside it.
        launcher.addToMediaStore(2, "Evening", 200000, 3, new File(launcher.storage, "Music/evening.mp3"));
        write(defaultPath("Morning", "Ann"), "[00:01.00]From the lyrics folder");
        write(new File(launcher.storage, "Music/evening.lrc"), "[00:01.00]Beside the song");
        launcher.place();
        launcher.musicPlays(0, true);
        assertEquals(List.of("> From the lyrics folder"), launcher.lyrics());
        launcher.musicPlays(1, true);
        assertEquals(List.of("> Beside the song"), launcher.lyrics());
        launcher.musicPlays(2, true);
        // Night has neither a file at the default path nor a song file in the media store, so no
        // lyrics.
        assertEquals(List.of(launcher.app.getString(R.string.no_lrc)), launcher.lyrics());
    }

    @Test
    public void overseasUpdateLrcReloadsFromTheFile() throws Exception {
        // Set before phone() and place(), so the widget is created on a device that reports itself
        // as overseas.
        ShadowSystemProperties.override("ro.vivo.product.overseas", "yes");
        launcher.phone("9.1.0");
        launcher.queue("Morning", "Ann");
        launcher.place();
        launcher.musicPlays(0, true);
        // Nothing is at the default path yet, so no lyrics.
        assertEquals(List.of(launcher.app.getString(R.string.no_lrc)), launcher.lyrics());
        write(defaultPath("Morning", "Ann"), "[00:01.00]Downloaded");
        // The file is written only after the first load; this broadcast is what makes the widget
        // read it.
        launcher.app.sendBroadcast(new Intent("com.android.music.update.lrc"));
        launcher.settle();
        assertEquals(List.of("> Downloaded"), launcher.lyrics());
    }

    @Test
    public void theLineOfThePlayTimeIsHighlightedAndScrolledTo() throws Exception {
        launcher.phone("9.1.0");
        launcher.queue("Morning", "Ann");
        StringBuilder lyrics = new StringBuilder();
        for (int second = 1; second <= 40; second += 2) {
            // Lines at every odd second from 1 to 39: "line n" starts at n seconds, 20 lines in
            // all.
            lyrics.append(String.format("[00:%02d.00]line %d\n", second, second));
        }
        launcher.music.queue.get(0).lyrics = lyrics.toString();
        launcher.place();
        // The lyrics face is brought up before playback starts.
        launcher.flip();
        launcher.musicPlays(0, true);
        launcher.advance(3200);
        assertTrue(launcher.lyrics().contains("> line 3"));

        Intent position = new Intent("com.android.music.send_music_position").putExtra("CURRENT_POS", 30200L);
        launcher.app.sendBroadcast(position);
        launcher.advance(1000);
        assertTrue(launcher.lyrics().contains("> line 31"));
        ListView list = (ListView) ((android.view.ViewGroup) launcher.lrcFace().findViewById(R.id.listView)).getChildAt(0);
        int row = 6 + 15;
        assertTrue(list.getFirstVisiblePosition() <= row && row <= list.getLastVisiblePosition());
    }
}
