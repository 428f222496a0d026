/*
 * Touch tests that drive the GMSurface through Screen.touch and read the held keys from rendered
 * frames. They cover each button, the eight pad sectors, moving the pad and several fingers at
 * once. They also check that a finger moved onto another control hands the key over.
 */
package com.telsavo.widget;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;

import com.telsavo.dianjing.Screen;
import com.telsavo.simulator.Engine.KeyState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On the landscape 470x320 screen at 160 dpi: Start, Select, X and B in a column at x 374-454, Y
 * and A left of X and B, the direction pad centred at (80, 240).
 */
@RunWith(RobolectricTestRunner.class)
public class RockerTest {
    private final Screen screen = new Screen().show();

    @After
    public void close() {
        screen.close();
    }

    /**
     * Presses one finger, id 0, at (x, y), waits for exactly the expected keys, then lifts and
     * waits for none.
     */
    private void press(int x, int y, int expected) throws InterruptedException {
        screen.touch(ACTION_DOWN, 0, 0, x, y);
        assertEquals(expected, screen.awaitKeys(expected));
        screen.touch(ACTION_UP, 0, 0, x, y);
        assertEquals(0, screen.awaitKeys(0));
    }

    @Test
    public void eachButtonHoldsItsKeyUntilLifted() throws Exception {
        // x 414 is the middle of the column at 374-454; x 334 is the A and Y column to its left.
        press(414, 48, KeyState.SNES_START_MASK);
        press(414, 89, KeyState.SNES_SELECT_MASK);
        press(334, 264, KeyState.SNES_A_MASK);
        press(414, 264, KeyState.SNES_B_MASK);
        press(414, 184, KeyState.SNES_X_MASK);
        press(334, 184, KeyState.SNES_Y_MASK);
    }

    @Test
    public void padPressesTheDirectionOfEachSector() throws Exception {
        int[] expected = {
            KeyState.SNES_RIGHT_MASK, KeyState.SNES_DOWN_MASK | KeyState.SNES_RIGHT_MASK,
            KeyState.SNES_DOWN_MASK, KeyState.SNES_DOWN_MASK | KeyState.SNES_LEFT_MASK,
            KeyState.SNES_LEFT_MASK, KeyState.SNES_UP_MASK | KeyState.SNES_LEFT_MASK,
            KeyState.SNES_UP_MASK, KeyState.SNES_UP_MASK | KeyState.SNES_RIGHT_MASK,
        };
        // Sector k lies at 45k degrees, 40 px from the pad centre (80, 240). y grows downward, so
        // sector 2 is (80, 280), which is down, and sector 1 is (108, 268), which is down and
        // right.
        for (int sector = 0; sector < 8; sector++) {
            double angle = Math.toRadians(45 * sector);
            int x = 80 + (int) Math.round(40 * Math.cos(angle));
            int y = 240 + (int) Math.round(40 * Math.sin(angle));
            press(x, y, expected[sector]);
        }
    }

    @Test
    public void touchOnEmptyLeftHalfMovesThePad() throws Exception {
        // (300, 100) hits no control, so no key shows after 50 ms.
        screen.touch(ACTION_DOWN, 0, 0, 300, 100);
        Thread.sleep(50);
        assertEquals(0, screen.keys());
        screen.touch(ACTION_UP, 0, 0, 300, 100);
        // The pad centres on (100, 80), the nearest point half an inch from the edges, above-left
        // of its old place: up from there.
        press(100, 40, KeyState.SNES_UP_MASK);
        // It now covers (250, 40), right of its old bounds.
        press(250, 40, KeyState.SNES_RIGHT_MASK);
    }

    @Test
    public void liftedFingerReleasesOnlyItsOwnControl() throws Exception {
        int a = KeyState.SNES_A_MASK, b = KeyState.SNES_B_MASK, x = KeyState.SNES_X_MASK;
        screen.touch(ACTION_DOWN, 0, 0, 334, 264);
        // Arguments: the action, the index of the pointer it concerns, then an id, x, y triple for
        // each pointer. Index 1 adds finger id 1 on B while finger 0 stays on A.
        screen.touch(ACTION_POINTER_DOWN, 1, 0, 334, 264, 1, 414, 264);
        screen.touch(ACTION_POINTER_DOWN, 2, 0, 334, 264, 1, 414, 264, 2, 414, 184);
        assertEquals(a | b | x, screen.awaitKeys(a | b | x));

        // Lifting pointer index 0, id 0 on A, must release A only.
        screen.touch(ACTION_POINTER_UP, 0, 0, 334, 264, 1, 414, 264, 2, 414, 184);
        assertEquals(b | x, screen.awaitKeys(b | x));
        // The remaining pointers now have indices 0 and 1 for ids 1 and 2, so index 1 lifts finger
        // 2 on X.
        screen.touch(ACTION_POINTER_UP, 1, 1, 414, 264, 2, 414, 184);
        assertEquals(b, screen.awaitKeys(b));
        // The last finger, id 1 on B, lifts with ACTION_UP.
        screen.touch(ACTION_UP, 0, 1, 414, 264);
        assertEquals(0, screen.awaitKeys(0));
    }

    @Test
    public void fingerMovedOntoAnotherControlHandsOver() throws Exception {
        screen.touch(ACTION_DOWN, 0, 0, 334, 264);
        assertEquals(KeyState.SNES_A_MASK, screen.awaitKeys(KeyState.SNES_A_MASK));
        // Finger 0 slides from A to B with no up or down between, yet A is released and B held.
        screen.touch(ACTION_MOVE, 0, 0, 414, 264);
        assertEquals(KeyState.SNES_B_MASK, screen.awaitKeys(KeyState.SNES_B_MASK));
        screen.touch(ACTION_UP, 0, 0, 414, 264);
        assertEquals(0, screen.awaitKeys(0));
    }
}
