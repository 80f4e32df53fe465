package com.vivo.dream.music;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The code names some resources by number: those numbers must stay the ones the resources get. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void numericIdsInTheCodeNameTheirResources() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        assertEquals("talkback_to_wake_up", resources.getResourceEntryName(2131099666));
        assertEquals("transparent", resources.getResourceEntryName(2130903073));
        assertEquals("layout_lrc", resources.getResourceEntryName(2130968591));
        assertEquals("color_no_lrc", resources.getResourceEntryName(2130771970));
        assertEquals("btn_loop_all", resources.getResourceEntryName(2130968577));
    }
}
