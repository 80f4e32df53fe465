package com.vivo.dream.music;

/**
 * Resource IDs use the form 0xPPTTEEEE: package 0x7f, type 0x01, and an entry index counting from
 * 0.
 */
public final class R$color {
    public static final int color_lrc_light = 0x7f010000;
    public static final int color_lrc_normal = 0x7f010001;
    public static final int color_no_lrc = 0x7f010002;
    public static final int dream_music_artist = 0x7f010003;
    public static final int dream_music_song_name = 0x7f010004;


    private R$color() {}
}
