package com.vivo.dream.music;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

    @Test
    public void widgetLayoutInflatesWithCdFaceUpAndCodeIdsResolve() {
        Context context = RuntimeEnvironment.getApplication();
        VivoDreamMusicUI ui = (VivoDreamMusicUI) LayoutInflater.from(context)
                .inflate(R.layout.vivo_dream_music_ui, new FrameLayout(context), false);

        assertEquals(View.VISIBLE, ui.getChildAt(0).getVisibility());
        assertEquals(View.GONE, ui.getChildAt(1).getVisibility());
        assertEquals(R.id.layout_cd, ui.getChildAt(0).getId());
        assertEquals(R.id.layout_lrc, ui.getChildAt(1).getId());
        assertEquals(context.getString(R.string.talkback_to_wake_up), context.getString(2131099666));
        assertEquals(R.drawable.transparent, 2130903073);
        assertEquals(R.id.layout_lrc, 2130968591);
    }
}
