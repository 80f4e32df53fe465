/*
 * Checks what the CD face shows for the current song: title, artist, play or pause button, and the
 * album art, read at its centre pixel and its masked corner. Songs come from the music app's
 * queue, from an overseas metadata bundle, or from media store rows; art comes from the media
 * store, from bytes or a file path broadcast, or from a photo update. Other tests send storage,
 * music-app-killed and library-changed broadcasts and check that the placeholders come back or the
 * song list is reread. Each test settles after every broadcast so the widget's background work and
 * the music app's replies have run before the check.
 */
package com.vivo.dream.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.android.bbkmusic.MusicAppStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** Now playing, online album art, storage and music app gone, library refresh. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {
    /**
     * The colour given to album art that the test adds.
     */
    private static final int ART = 0xFF3366CC;
    /**
     * The centre colour the face is expected to show when a song has no art of its own.
     */
    private static final int DEFAULT_ART = 0xFF8D6E63;
    private final LauncherExample launcher = new LauncherExample();

    /** The centre of the CD face's image, and whether its corner is masked off. */
    private void assertArt(int color) {
        // Reads the bitmap set on the CD face's image view.
        Bitmap art = launcher.art();
        // Integer halves of width and height agree, so the 40 by 30 source is not shown at its own
        // shape.
        assertEquals(art.getWidth() / 2, art.getHeight() / 2);
        // Compared as hex strings so that a failure prints the two colours in readable form.
        assertEquals(Integer.toHexString(color), Integer.toHexString(art.getPixel(art.getWidth() / 2, art.getHeight() / 2)));
        // The top-left pixel's alpha is 0, so the corner outside the mask is transparent.
        assertEquals(0, art.getPixel(0, 0) >>> 24);
    }

    @Test
    public void songsShowTheirNamesPlayStateAndMaskedArt() throws Exception {
        launcher.phone("9.1.0");
        launcher.queue("Morning", "Ann", "Evening", "Bob");
        // queue() gives album ids from 11, so only Morning's album has art.
        launcher.addAlbumArt(11, ART);
        launcher.place();

        launcher.musicPlays(0, true);
        assertEquals("Morning", launcher.text(R.id.song_name));
        assertEquals("Ann", launcher.text(R.id.artist));
        assertTrue(launcher.shows(launcher.cdFace(), R.id.btn_pause));
        assertFalse(launcher.shows(launcher.cdFace(), R.id.btn_play));
        // The source image is 40 pixels wide; the face shows it 79 wide.
        assertEquals(79, launcher.art().getWidth());
        assertArt(ART);

        launcher.musicPlays(1, false);
        assertEquals("Evening", launcher.text(R.id.song_name));
        assertEquals("Bob", launcher.text(R.id.artist));
        assertTrue(launcher.shows(launcher.cdFace(), R.id.btn_play));
        assertFalse(launcher.shows(launcher.cdFace(), R.id.btn_pause));
        // Evening's album, 12, has no art, so the default image is shown.
        assertArt(DEFAULT_ART);
    }

    @Test
    public void aSongChangedAndBackWhileItsNameSlidesOutKeepsTheSongPlaying() throws Exception {
        launcher.phone("9.1.0");
        launcher.queue("Morning", "Ann", "Evening", "Bob");
        launcher.place();
        launcher.musicPlays(0, true);
        // onActive runs, so the title animation runs as it would on a visible page.
        launcher.setActive(true);
        // Frames run only as time passes, so the names slide as they do on the phone; time passes
        // in steps, as frames do.
        ShadowChoreographer.setPaused(true);
        // Song 1 starts, and after 100 ms, while the title is still on its way out, song 0 comes
        // back.
        launcher.musicPlays(1, true);
        launcher.advance(100);
        launcher.musicPlays(0, true);
        // 1.5 s in 100 ms steps, so each frame of the slide gets its turn.
        for (int step = 0; step < 15; step++) {
            launcher.advance(100);
        }
        assertEquals("Morning", launcher.text(R.id.song_name));
        assertEquals("Ann", launcher.text(R.id.artist));
    }

    @Test
    public void emptyAndUnknownArtistsShowThePlaceholders() throws Exception {
        launcher.phone("9.1.0");
        // Three artist forms: an empty string, "<unknown>" and "Unknown".
        launcher.queue("One", "", "Two", "<unknown>", "Three", "Unknown");
        launcher.place();
        launcher.musicPlays(0, true);
        // An empty artist gives unknown_artist, while both "<unknown>" and "Unknown" give
        // unknown_singer, a different string.
        assertEquals(launcher.app.getString(R.string.unknown_artist), launcher.text(R.id.artist));
        launcher.musicPlays(1, true);
        assertEquals(launcher.app.getString(R.string.unknown_singer), launcher.text(R.id.artist));
        launcher.musicPlays(2, true);
        assertEquals(launcher.app.getString(R.string.unknown_singer), launcher.text(R.id.artist));
    }

    @Test
    public void overseasDeviceReadsTheSongFromTrackArtistAndAlbumId() throws Exception {
        ShadowSystemProperties.override("ro.vivo.product.overseas", "yes");
        launcher.phone("9.1.0");
        // Art is added for album 15, which only the bundle's albumId field names.
        launcher.addAlbumArt(15, ART);
        launcher.place();
        Bundle song = new Bundle();
        // The list fields point elsewhere, at "Old" and album 99; the assertions expect the track,
        // artist and albumId fields to be used.
        song.putStringArray("TRACKLIST", new String[]{"Old"});
        song.putStringArray("ARTISTLIST", new String[]{"Old artist"});
        song.putLongArray("PLAYLIST", new long[]{5});
        song.putLongArray("ALBUMLIST", new long[]{99});
        song.putInt("POSITION", 0);
        song.putBoolean("ISPLAYING", true);
        song.putString("track", "Hola");
        song.putString("artist", "Ana");
        song.putLong("id", 5);
        song.putLong("albumId", 15);
        // The song comes only in the broadcast's bundle, as there is no queue in this test.
        launcher.app.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("updatePlaylist", song));
        launcher.settle();
        assertEquals("Hola", launcher.text(R.id.song_name));
        assertEquals("Ana", launcher.text(R.id.artist));
        assertArt(ART);
    }

    @Test
    public void onlineArtArrivesAsBytesAsAPathAndOnUpdatePhoto() throws Exception {
        launcher.phone("3.2.0");
        launcher.queue("Morning", "Ann");
        launcher.place();
        launcher.musicPlays(0, true);
        assertArt(DEFAULT_ART);

        // Art sent as PNG bytes, a colour unlike both ART and the default.
        launcher.app.sendBroadcast(new Intent("com.android.music.send_music_album_url")
                .putExtra("SMALLALBUM", LauncherExample.png(0xFF22AA44)));
        launcher.settle();
        assertArt(0xFF22AA44);

        File file = new File(launcher.storage, "cover.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(LauncherExample.png(0xFFAA2244));
        }
        // Art sent as a file path on phone storage.
        launcher.app.sendBroadcast(new Intent("com.android.music.new.send_music_album_url")
                .putExtra("path", file.getPath()));
        launcher.settle();
        assertArt(0xFFAA2244);

        launcher.addAlbumArt(11, ART);
        // update.photo makes the widget read album 11's art from the media store again, replacing
        // the art from the path.
        launcher.app.sendBroadcast(new Intent("com.android.music.update.photo"));
        launcher.settle();
        assertArt(ART);
    }

    @Test
    public void unmountedStorageBringsThePlaceholdersBackUnlessOnline() throws Exception {
        launcher.phone("9.1.0");
        launcher.queue("Morning", "Ann");
        launcher.addAlbumArt(11, ART);
        launcher.place();
        launcher.musicPlays(0, true);
        // Unmounting the storage that phone() mounted takes the face back to its placeholders.
        launcher.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(launcher.storage)));
        launcher.settle();
        assertPlaceholders();

        // With the music app online, an eject must leave the song and its pause button shown.
        launcher.music.online = true;
        launcher.musicPlays(0, true);
        launcher.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(launcher.storage)));
        launcher.settle();
        assertEquals("Morning", launcher.text(R.id.song_name));
        assertTrue(launcher.shows(launcher.cdFace(), R.id.btn_pause));
    }

    /**
     * The placeholders: default title, unknown_artist, the play button and the default art.
     */
    private void assertPlaceholders() {
        assertEquals(launcher.app.getString(R.string.def_song_name), launcher.text(R.id.song_name));
        assertEquals(launcher.app.getString(R.string.unknown_artist), launcher.text(R.id.artist));
        assertTrue(launcher.shows(launcher.cdFace(), R.id.btn_play));
        assertArt(DEFAULT_ART);
    }

    @Test
    public void musicAppKilledClearsTheStateAndPlaybackCompleteSetsPlay() throws Exception {
        launcher.phone("9.1.0");
        launcher.queue("Morning", "Ann");
        launcher.addAlbumArt(11, ART);
        launcher.place();
        launcher.musicPlays(0, true);
        launcher.music.playing = false;
        // Playback complete with playing false leaves the play button showing.
        launcher.music.broadcast("com.android.music.playbackcomplete");
        launcher.settle();
        assertTrue(launcher.shows(launcher.cdFace(), R.id.btn_play));

        launcher.musicPlays(0, true);
        // A broadcast that names the music app's package takes the face back to its placeholders.
        launcher.app.sendBroadcast(new Intent("android.intent.action.KILL_BACKGROUND_SERVICE.com.android.bbkmusic"));
        launcher.settle();
        assertPlaceholders();
        // Becoming active does not bring the old song back.
        launcher.setActive(true);
        assertPlaceholders();
    }

    @Test
    public void libraryChangeRereadsFilteredSongsAfter200msAndRefreshesTheFaces() throws Exception {
        launcher.phone("9.1.0");
        launcher.queue("Morning", "Ann");
        launcher.place();
        launcher.musicPlays(0, true);
        // The music app's own preferences, read through its package context: drop short songs and
        // songs in folder bucket 7.
        launcher.app.createPackageContext(MusicAppStandIn.PACKAGE, Context.CONTEXT_IGNORE_SECURITY)
                .getSharedPreferences("Music", 0).edit()
                .putBoolean("FILT_DURATION", true).putString("FILT_FOLDER_PATH", "7,").commit();
        File song = new File(launcher.storage, "Music/morning.mp3");
        launcher.addToMediaStore(1, "Morning", 200000, 3, song);
        // Short fails the duration filter and Hidden is in bucket 7; the same file path serves for
        // all four rows.
        launcher.addToMediaStore(2, "Short", 30000, 3, song);
        launcher.addToMediaStore(3, "Hidden", 200000, 7, song);
        launcher.addToMediaStore(4, "Afternoon", 180000, 3, song);
        launcher.addAlbumArt(11, ART);

        // Right after this broadcast the art is unchanged; only 200 ms later does the reread show
        // album 11's art.
        launcher.app.sendBroadcast(new Intent("com.android.ringclip.changed"));
        launcher.settle();
        assertArt(DEFAULT_ART);
        launcher.advance(200);
        assertArt(ART);
        // Reads the widget's song list through reflection, as it has no accessor here.
        Object musicInfo = ReflectionHelpers.getField(ReflectionHelpers.getField(launcher.widget, "musicWidget"), "musicInfo");
        // Only Morning and Afternoon pass the filters, and they come back as Afternoon then
        // Morning, though inserted in the other order.
        assertArrayEquals(new String[]{"Afternoon", "Morning"}, ((MusicWidget.MusicInfo) musicInfo).allSongTitles);
    }
}
