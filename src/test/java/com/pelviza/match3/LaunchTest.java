/*
 * Checks the state launch reaches: the menu status, the four menu labels in draw order, and the
 * launcher's layout holding the game view first and the banner second.
 */
package com.pelviza.match3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
    @Rule
    public final Driver d = new Driver();

    @Test
    public void startsOnTheMainMenuWithTheBannerAboveTheGame()
    {
        d.start();
        assertEquals("menu", d.game.status);
        assertEquals(List.of("PLAY", "SELECT", "SCORES", "INFO"), d.labels(d.game.stage.getRoot()));
        // The banner has no parent until its load is reported on the main looper, so the child
        // order is read only after waitFor sees it attached.
        d.waitFor(() -> d.launcher.adMob.getParent() == d.launcher.layout);
        assertSame(d.view, d.launcher.layout.getChildAt(0));
        assertSame(d.launcher.adMob, d.launcher.layout.getChildAt(1));
    }
}
