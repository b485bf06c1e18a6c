/*
 * Drives each main-menu button through taps and keys, then checks the screen it opens by polling
 * game.status on the render thread. Saved progress, the chosen tile set and score rows live in the
 * "match3" shared preferences, which tests seed before start and read back afterwards.
 */
package com.pelviza.match3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
    @Rule
    public final Driver d = new Driver();

    /**
     * The preferences file the game reads and writes; PlayTest and RulesTest use it too to check
     * what the game saved.
     */
    static SharedPreferences prefs()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences("match3", Context.MODE_PRIVATE);
    }

    /**
     * Polling through until reads status between frames, never in the middle of one.
     */
    void open(String status)
    {
        d.until(() -> d.game.status.equals(status));
    }

    @Test
    public void playOpensLevelsWhereOnlySavedLevelsOpenAndGroupsPage()
    {
        // With level 2 saved, only levels 1 and 2 get labels; level 3 exists as an unlabelled
        // actor that cannot be touched.
        prefs().edit().putInt("level", 2).apply();
        d.start();
        d.tap("bMenu0");
        open("levels");
        d.waitFor(() -> d.launcher.adMob.getVisibility() == View.GONE);
        assertEquals(List.of("1", "2"), d.labels(d.game.stage.getRoot()));
        Actor locked = d.game.stage.getRoot().findActor("3");
        assertEquals(Touchable.disabled, locked.getTouchable());
        // A tap on the disabled level must leave the levels screen open.
        d.tap(locked);
        assertEquals("levels", d.game.status);

        // Groups page levels thirty at a time, so group4 holds 121 to 150: level 150 appears and
        // 120 is gone.
        d.tap("group4");
        d.until(() -> d.game.stage.getRoot().findActor("150") != null);
        assertNull(d.game.stage.getRoot().findActor("120"));
        d.tap("group0");
        d.until(() -> d.game.stage.getRoot().findActor("2") != null);
        d.tap("2");
        open("game");
        assertEquals(2, d.game.level);
    }

    @Test
    public void selectSavesTheSetAndTheBoardUsesIt()
    {
        d.start();
        d.tap("bMenu1");
        open("select");
        assertEquals(List.of("JEWELS", "CANDY", "DRUIDS", "RUNES", "EGYPT", "KNIGHTS", "MAGIC"),
                d.labels(d.game.grpCtrl));
        // Set labels are in index order, so the actor named "3" is the fourth set; choosing it
        // returns to the levels screen and saves 3.
        d.tap(d.game.grpCtrl.findActor("3"));
        open("levels");
        assertEquals(3, prefs().getInt("set", 0));
        d.tap("1");
        open("game");
        Image item = (Image) d.game.grpItems.getChildren().first();
        // Each set's items sit in their own 128-pixel band of the atlas, so set 3 starts at region
        // y 3 × 128 = 384.
        assertEquals(3 * 128, ((TextureRegionDrawable) item.getDrawable()).getRegion().getRegionY());
    }

    @Test
    public void scoresShowsTheTenSavedRowsAndTheMenuButtonReturns()
    {
        prefs().edit().putInt("scores1", 500).putInt("scores2", 120).apply();
        d.start();
        d.tap("bMenu2");
        open("scores");
        List<String> texts = d.labels(d.game.stage.getRoot());
        // Ten rows of three labels each (rank, name, score) make 30, and rows never saved show 0.
        assertEquals(30, texts.size());
        assertEquals(List.of("1.", "Player", "500", "2.", "Player", "120", "3.", "Player", "0"),
                texts.subList(0, 9));
        assertEquals("10.", texts.get(27));

        // The first child of the control group is the button back to the menu, where the banner
        // shows again.
        d.tap(d.game.grpCtrl.getChildren().first());
        open("menu");
        d.waitFor(() -> d.launcher.adMob.getVisibility() == View.VISIBLE);
    }

    @Test
    public void infoShowsHelpAndCreditsAndBackReturnsToTheMenu()
    {
        d.start();
        d.tap("bMenu3");
        open("help");
        List<String> texts = d.labels(d.game.stage.getRoot());
        assertTrue(texts.contains("Slide columns or rows to move items."));
        assertTrue(texts.contains("Ivan Petrov (c) 2017"));
        d.key(KeyEvent.KEYCODE_BACK);
        open("menu");
    }
}
