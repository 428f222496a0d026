/*
 * Starts the game through Screen and polls every 10 ms, up to 200 times, until at least five
 * frames are posted and some sound bytes have been written. It then asserts both.
 */
package com.telsavo.dianjing;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Test
    public void startedGamePostsFramesAndWritesSound() throws Exception {
        Screen screen = new Screen().show();
        for (int i = 0; i < 200 && (screen.framesPosted.get() < 5 || screen.sound.size() == 0); i++) {
            Thread.sleep(10);
        }
        // The test closes the screen before asserting, so a failing assert does not leave the
        // engine running.
        screen.close();
        assertTrue(screen.framesPosted.get() >= 5);
        assertTrue(screen.sound.size() > 0);
    }
}
