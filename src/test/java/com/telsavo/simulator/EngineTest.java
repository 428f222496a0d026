/*
 * Checks what saveGame and loadGame return and that a load brings back the key state held at the
 * save. Held keys are read from rendered frames through Screen.
 */
package com.telsavo.simulator;

import static org.junit.Assert.assertEquals;

import com.telsavo.dianjing.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    private final Screen screen = new Screen().show();
    private final Engine engine = screen.engine;

    @After
    public void close() {
        screen.close();
    }

    @Test
    public void loadBringsBackTheSavedKeyState() throws Exception {
        engine.updateKeyCode(Engine.KeyState.SNES_A_MASK, false);
        assertEquals(Engine.KeyState.SNES_A_MASK, screen.awaitKeys(Engine.KeyState.SNES_A_MASK));
        // 0 from saveGame marks success; A is held at this point.
        assertEquals(0, engine.saveGame());

        engine.updateKeyCode(Engine.KeyState.SNES_A_MASK, true);
        engine.updateKeyCode(Engine.KeyState.SNES_B_MASK, false);
        assertEquals(Engine.KeyState.SNES_B_MASK, screen.awaitKeys(Engine.KeyState.SNES_B_MASK));

        // The state is B held, yet after the load the frame shows A again, as it was at the save.
        assertEquals(0, engine.loadGame());
        assertEquals(Engine.KeyState.SNES_A_MASK, screen.keys());

        // Each loadGame in these tests, successful or not, is followed by resume.
        engine.resume();
        engine.updateKeyCode(Engine.KeyState.SNES_B_MASK, true);
        assertEquals(0, screen.awaitKeys(0));
    }

    @Test
    public void loadWithoutSaveFails() {
        // No save was made in this fresh test, so the load returns -1.
        assertEquals(-1, engine.loadGame());
        engine.resume();
    }
}
