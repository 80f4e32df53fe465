package com.vivo.dream.music;

/**
 * Dimension IDs have type 0x02, with entries numbered in name order, e.g. 0x7f02000a is entry 10,
 * cd_width. Each value must equal the packaged resource table; editing one by hand breaks lookups.
 */
public final class R$dimen {
    public static final int artist_margin_left = 0x7f020000;
    public static final int btn_next_marginBottom = 0x7f020001;
    public static final int btn_next_marginLeft = 0x7f020002;
    public static final int btn_play_pause_marginBottom = 0x7f020003;
    public static final int btn_play_pause_marginLeft = 0x7f020004;
    public static final int btn_prev_marginBottom = 0x7f020005;
    public static final int btn_prev_marginLeft = 0x7f020006;
    public static final int cd_height = 0x7f020007;
    public static final int cd_img_fold_margin_start = 0x7f020008;
    public static final int cd_play_mode_fold_margin_start = 0x7f020009;
    public static final int cd_width = 0x7f02000a;
    public static final int dream_music_cd_margin_left = 0x7f02000b;
    public static final int dream_music_cd_margin_top = 0x7f02000c;
    public static final int layout_cd_height = 0x7f02000d;
    public static final int layout_cd_height_with_fold = 0x7f02000e;
    public static final int layout_cd_width = 0x7f02000f;
    public static final int layout_lrc_height = 0x7f020010;
    public static final int layout_lrc_width = 0x7f020011;
    public static final int layout_margin_parent = 0x7f020012;
    public static final int layout_root_height = 0x7f020013;
    public static final int layout_root_width = 0x7f020014;
    public static final int lrc_line_spacing_extra = 0x7f020015;
    public static final int lrc_listview_margin_bottom = 0x7f020016;
    public static final int lrc_listview_margin_top = 0x7f020017;
    public static final int lyric_fold_margin_end = 0x7f020018;
    public static final int lyric_fold_margin_start = 0x7f020019;
    public static final int lyric_play_mode_fold_margin_end = 0x7f02001a;
    public static final int root_height_fold = 0x7f02001b;
    public static final int root_with_fold = 0x7f02001c;
    public static final int song_name_margin_left = 0x7f02001d;

    /**
     * The private constructor keeps this constants-only class from being instantiated.
     */
    private R$dimen() {}
}
