package com.vivo.dream.music;

/**
 * String IDs have type 0x06, e.g. 0x7f060016 is entry 22, xxx. The values must stay equal to the
 * packaged resource table, or lookups return the wrong text.
 */
public final class R$string {
    public static final int app_name = 0x7f060000;
    public static final int def_singer_name = 0x7f060001;
    public static final int def_song_name = 0x7f060002;
    public static final int i_music_lyric = 0x7f060003;
    public static final int no_lrc = 0x7f060004;
    public static final int talkback_button = 0x7f060005;
    public static final int talkback_click_2 = 0x7f060006;
    public static final int talkback_comma = 0x7f060007;
    public static final int talkback_music_name = 0x7f060008;
    public static final int talkback_next_song = 0x7f060009;
    public static final int talkback_play_pause = 0x7f06000a;
    public static final int talkback_play_play = 0x7f06000b;
    public static final int talkback_pre_song = 0x7f06000c;
    public static final int talkback_repeatmode_order = 0x7f06000d;
    public static final int talkback_repeatmode_random = 0x7f06000e;
    public static final int talkback_repeatmode_repeat_all = 0x7f06000f;
    public static final int talkback_repeatmode_single = 0x7f060010;
    public static final int talkback_singer = 0x7f060011;
    public static final int talkback_to_wake_up = 0x7f060012;
    public static final int unknown_artist = 0x7f060013;
    public static final int unknown_singer = 0x7f060014;
    public static final int widget_name = 0x7f060015;
    public static final int xxx = 0x7f060016;

    private R$string() {}
}
