/*
 * Tests the sound path between the Engine and the AudioTrack that the surface's player owns. One
 * test checks the track buffer size; the other checks that a held key makes audible 8-bit samples
 * and that muting writes zeros.
 */
package com.telsavo.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.telsavo.dianjing.Screen;
import com.telsavo.simulator.Engine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {
    private final Screen screen = new Screen().show();
    private final Engine engine = screen.engine;

    @After
    public void close() {
        screen.close();
    }

    /**
     * The first 100 ms let writes already under way settle, and that sound is thrown away. Only
     * bytes written during the next millis are returned.
     */
    private byte[] soundOver(long millis) throws InterruptedException {
        Thread.sleep(100);
        screen.takeSound();
        Thread.sleep(millis);
        return screen.takeSound();
    }

    @Test
    public void trackBufferIsRoundedUpToTheEngineBuffer() {
        // This reads the private fields mPlayer and mTracker by reflection, so renaming either one
        // breaks this test.
        AudioTrack track = ReflectionHelpers.getField(ReflectionHelpers.getField(screen.surface, "mPlayer"), "mTracker");
        int min = AudioTrack.getMinBufferSize(engine.getSampleRateInHz(), AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_8BIT);
        int size = track.getBufferSizeInFrames();

        // Example: with a minimum of 1000 and an engine buffer of 512, the size must be 1024, a
        // multiple of 512 that is at least 1000 and below 1512.
        assertEquals(0, size % engine.getSoundBufferSize());
        assertTrue(size >= min && size < min + engine.getSoundBufferSize());
    }

    @Test
    public void heldKeySoundsAndMuteWritesZeros() throws Exception {
        engine.updateKeyCode(Engine.KeyState.SNES_A_MASK, false);
        screen.awaitKeys(Engine.KeyState.SNES_A_MASK);
        byte[] sound = soundOver(200);
        int loud = 0;
        for (byte b : sound) {
            // 8-bit PCM is unsigned around 128, so any byte other than 128 counts as sound.
            loud += (b & 0xff) != 128 ? 1 : 0;
        }
        assertTrue(loud > 0);

        engine.muteAudio(true);
        sound = soundOver(200);
        assertTrue(sound.length > 0);
        for (byte b : sound) {
            // The test requires muted output to be 0 itself, not the 128 midpoint.
            assertEquals(0, b);
        }
        engine.muteAudio(false);
        // Undoing mute and the held key, then waiting for an empty frame, leaves the engine idle
        // before @After closes it.
        engine.updateKeyCode(Engine.KeyState.SNES_A_MASK, true);
        screen.awaitKeys(0);
    }
}
