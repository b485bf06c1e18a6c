package com.pelviza.match3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
    @Test
    public void startsOnTheMainMenuWithTheBannerAboveTheGame()
    {
        Driver d = new Driver();
        assertEquals("menu", d.game.status);
        List<String> labels = new ArrayList<>();
        for (Actor actor : d.game.stage.getActors())
        {
            if (actor instanceof Label)
            {
                labels.add(((Label) actor).getText().toString());
            }
        }
        assertEquals(List.of("PLAY", "SELECT", "SCORES", "INFO"), labels);
        d.waitFor(() -> d.launcher.adMob.getParent() == d.launcher.layout);
        assertSame(d.view, d.launcher.layout.getChildAt(0));
        assertSame(d.launcher.adMob, d.launcher.layout.getChildAt(1));
    }
}
