package com.vivo.dream.music;

/**
 * Drawable IDs have type 0x03, numbered in name order from 0, e.g. 0x7f030021 is entry 33,
 * transparent. The values must match the packaged resource table, so adding or removing a drawable
 * shifts later entries.
 */
public final class R$drawable {
    public static final int album_photo_def = 0x7f030000;
    public static final int album_photo_def_vivox = 0x7f030001;
    public static final int btn_loop_all_normal = 0x7f030002;
    public static final int btn_loop_all_press = 0x7f030003;
    public static final int btn_loop_all_selector = 0x7f030004;
    public static final int btn_loop_one_normal = 0x7f030005;
    public static final int btn_loop_one_press = 0x7f030006;
    public static final int btn_loop_one_selector = 0x7f030007;
    public static final int btn_next_normal = 0x7f030008;
    public static final int btn_next_press = 0x7f030009;
    public static final int btn_next_selector = 0x7f03000a;
    public static final int btn_pause_normal = 0x7f03000b;
    public static final int btn_pause_press = 0x7f03000c;
    public static final int btn_pause_selector = 0x7f03000d;
    public static final int btn_play_normal = 0x7f03000e;
    public static final int btn_play_press = 0x7f03000f;
    public static final int btn_play_selector = 0x7f030010;
    public static final int btn_prev_normal = 0x7f030011;
    public static final int btn_prev_press = 0x7f030012;
    public static final int btn_prev_selector = 0x7f030013;
    public static final int btn_rand_normal = 0x7f030014;
    public static final int btn_rand_press = 0x7f030015;
    public static final int btn_rand_selector = 0x7f030016;
    public static final int btn_sequ_normal = 0x7f030017;
    public static final int btn_sequ_press = 0x7f030018;
    public static final int btn_sequ_selector = 0x7f030019;
    public static final int cd_cover = 0x7f03001a;
    public static final int cd_mix = 0x7f03001b;
    public static final int ic_launcher = 0x7f03001c;
    public static final int panel_cd = 0x7f03001d;
    public static final int panel_lrc = 0x7f03001e;
    public static final int panel_ui = 0x7f03001f;
    public static final int preview = 0x7f030020;
    public static final int transparent = 0x7f030021;

    /**
     * The private constructor keeps this constants-only class from being instantiated.
     */
    private R$drawable() {}
}
