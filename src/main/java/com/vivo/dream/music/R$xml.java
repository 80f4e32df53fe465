package com.vivo.dream.music;

/**
 * XML resource IDs have type 0x07; appwidget_info is entry 0.
 */
public final class R$xml {
    public static final int appwidget_info = 0x7f070000;

    private R$xml() {}
}
