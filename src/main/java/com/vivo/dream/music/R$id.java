package com.vivo.dream.music;

/**
 * View IDs have type 0x04, e.g. 0x7f040013 is entry 19, tv_lrc_string. They must match the IDs in
 * the packaged layouts.
 */
public final class R$id {
    public static final int artist = 0x7f040000;
    public static final int btn_loop_all = 0x7f040001;
    public static final int btn_loop_one = 0x7f040002;
    public static final int btn_next = 0x7f040003;
    public static final int btn_pause = 0x7f040004;
    public static final int btn_play = 0x7f040005;
    public static final int btn_prev = 0x7f040006;
    public static final int btn_rand = 0x7f040007;
    public static final int btn_sequ = 0x7f040008;
    public static final int cd1 = 0x7f040009;
    public static final int cd2 = 0x7f04000a;
    public static final int cd_cover = 0x7f04000b;
    public static final int layout = 0x7f04000c;
    public static final int layout_cd = 0x7f04000d;
    public static final int layout_cd_background_iv = 0x7f04000e;
    public static final int layout_lrc = 0x7f04000f;
    public static final int layout_lrc_background_iv = 0x7f040010;
    public static final int listView = 0x7f040011;
    public static final int song_name = 0x7f040012;
    public static final int tv_lrc_string = 0x7f040013;

    private R$id() {}
}
