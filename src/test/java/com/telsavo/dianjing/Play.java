package com.telsavo.dianjing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the game under Robolectric for a few seconds (mvn -q test -Dtest=Play).
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    @Test
    public void play() throws Exception {
        Screen screen = new Screen().show();
        Thread.sleep(3000);
        System.out.println("Game ran 3 s on a " + Main.dm.widthPixels + "x" + Main.dm.heightPixels + " screen: "
                + screen.framesPosted.get() + " frames posted, " + screen.sound.size() + " sound bytes written");
        screen.close();
    }
}
