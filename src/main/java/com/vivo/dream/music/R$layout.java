package com.vivo.dream.music;

/**
 * Layout IDs have type 0x05 and run 0x7f050000 to 0x7f050005 in name order.
 */
public final class R$layout {
    public static final int vivo_dream_music_cd_layout = 0x7f050000;
    public static final int vivo_dream_music_cd_layout_fold = 0x7f050001;
    public static final int vivo_dream_music_lrc_item = 0x7f050002;
    public static final int vivo_dream_music_lrc_layout = 0x7f050003;
    public static final int vivo_dream_music_lrc_layout_fold = 0x7f050004;
    public static final int vivo_dream_music_ui = 0x7f050005;

    private R$layout() {}
}
