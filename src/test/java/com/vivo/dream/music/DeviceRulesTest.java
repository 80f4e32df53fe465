/*
 * Checks three small rules the widget depends on, each on its own without a placed widget. The ROM
 * test writes romVersion into the shared DeviceConfig instance, so each call overwrites the value
 * the previous one left. The volume test maps storage paths to volume type numbers, and the
 * file-name test shows what sanitizeFileName replaces and what it drops.
 */
package com.vivo.dream.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the widget rests on: ROM version, storage volume types, lyrics file names. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {

    /**
     * Overwrites romVersion on the single shared instance, so each assertion sees only the value
     * set just before it.
     */
    private static boolean romAtLeast36(String romVersion) {
        DeviceConfig config = DeviceConfig.getInstance();
        config.romVersion = romVersion;
        return config.isRomVersionAtLeast36();
    }

    @Test
    public void romVersionIsReadWithOrWithoutItsPrefix() {
        assertTrue(romAtLeast36("rom_3.6"));
        // "10.0" passes although it sorts before "3.6" as a string, so the version is compared as
        // numbers, not text.
        assertTrue(romAtLeast36("rom_10.0"));
        assertTrue(romAtLeast36("3.6"));
        assertFalse(romAtLeast36("rom_3.5"));
        // A value with no version number in it counts as older.
        assertFalse(romAtLeast36("unknown"));
    }

    @Test
    public void volumeTypesFollowTheirPaths() {
        StorageVolumeHelper helper = new StorageVolumeHelper(
                RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE));
        // By path: sdcard1 and external_sd give 2, sdcard0 and emulated/0 give 1, and a path under
        // /mnt/otg gives 3.
        assertEquals(2, helper.getVolumeType("/storage/sdcard1"));
        assertEquals(2, helper.getVolumeType("/mnt/external_sd"));
        assertEquals(1, helper.getVolumeType("/storage/sdcard0"));
        assertEquals(3, helper.getVolumeType("/mnt/otg/usb1"));
        assertEquals(1, helper.getVolumeType("/storage/emulated/0"));
    }

    @Test
    public void fileNamesLoseTheCharactersAFileSystemRefuses() {
        // Worked case: "/" and ":" each become ",", and "?" is dropped, so "AC/DC: Live?" becomes
        // "AC,DC, Live".
        assertEquals("AC,DC, Live", MusicUtils.sanitizeFileName("AC/DC: Live?"));
        // The quote, angle brackets, bar, star and newline are removed with nothing put in their
        // place.
        assertEquals("abcdefg", MusicUtils.sanitizeFileName("a\"b<c>d|e*f\ng"));
    }
}
