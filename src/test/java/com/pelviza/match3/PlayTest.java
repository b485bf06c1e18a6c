/*
 * Plays levels as a player would: taps and flings reach the stage as touch events dispatched to
 * the Android view, and keys as key events. Board reads run on the render thread through
 * Driver.call. settle waits until nothing is dropping or moving, so each check sees the board at
 * rest. setBoard rewrites item types between frames to plant lines in known cells of the 8-column
 * board, where cell = row × 8 + column.
 */
package com.pelviza.match3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.math.Vector2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class PlayTest
{
    @Rule
    public final Driver d = new Driver();
    Match3 g;

    /**
     * The levels screen is built on a later frame, so the level's actor is awaited before it is
     * tapped.
     */
    void startLevel(String level)
    {
        d.start();
        g = d.game;
        d.tap("bMenu0");
        d.until(() -> g.stage.getRoot().findActor(level) != null);
        d.tap(level);
        d.until(() -> g.status.equals("game"));
        settle();
    }

    void settle()
    {
        d.until(() -> !g.drop && !g.move);
    }

    /**
     * Items change cells as rows and columns slide, so the item now in a cell is found through
     * GetItemID on the render thread.
     */
    GameObject itemAt(int cell)
    {
        return d.call(() -> g.masItems.get(g.GetItemID(cell)));
    }

    /**
     * Down on one tile's centre, move to another's, then up, with two frames after each so the
     * game handles each event on its own frame; tiles live on stage2, not the menu stage.
     */
    void fling(int fromCell, int toCell)
    {
        Vector2 from = d.screen(g.stage2, g.masTiles.get(fromCell).img);
        Vector2 to = d.screen(g.stage2, g.masTiles.get(toCell).img);
        d.touch(MotionEvent.ACTION_DOWN, from.x, from.y);
        d.frames(2);
        d.touch(MotionEvent.ACTION_MOVE, to.x, to.y);
        d.frames(2);
        d.touch(MotionEvent.ACTION_UP, to.x, to.y);
        d.frames(2);
    }

    @Test
    public void levelStartsWithAFullBoardSixGoalsTimeAndButtons()
    {
        startLevel("1");
        // Eight columns by nine rows give 72 cells, each holding a type from 1 to 6.
        assertEquals(72, g.masItems.size);
        for (int cell = 0; cell < 72; cell++)
        {
            assertTrue(g.items[cell] >= 1 && g.items[cell] <= 6);
        }
        assertEquals(72, g.grpTiles.getChildren().size);
        assertEquals(38, g.grpBorder.getChildren().size);
        // Lines in the starting board are cleared before play, so a fresh check queues nothing.
        assertEquals("the first settle pass clears every line", 0, (int) d.call(() -> {
            g.CheckLines();
            return g.masDelete.size;
        }));
        // Six goals, one per item type, each needing 10 on level 1.
        assertEquals(6, g.masCollect.size);
        for (GameObject goal : g.masCollect)
        {
            assertTrue(goal.lbl.getText().toString().endsWith("/10"));
        }
        assertTrue(d.labels(g.grpCtrl).contains("Level: 1"));
        assertTrue(g.grpCtrl.getChildren().contains(g.btnPause, true));
        assertTrue(g.grpCtrl.getChildren().contains(g.btnSound, true));
    }

    @Test
    public void flingSlidesARowAndAColumnWrappingTheEndItemIntoALine()
    {
        startLevel("1");
        // Row 0 slides right: the item pushed off column 7 wraps onto column 0, above two of its type.
        int score = g.score;
        int count3 = g.count3;
        // Cell 7 (row 0, column 7) and cell 16 (row 2, column 0) get type 3; cell 8 already has (0
        // + 2) % 6 + 1 = 3, so the item wrapped onto cell 0 completes a column of three.
        d.setBoard(7, 3, 16, 3);
        GameObject wrapped = itemAt(7);
        fling(2, 3);
        // The wait keys on the wrapped item object leaving masItems, which happens once its line
        // is deleted.
        d.until(() -> !g.masItems.contains(wrapped, true));
        // Three items score 3 squared = 9 and add 3 to goal 3; cascades may add more, hence lower
        // bounds.
        assertTrue(g.score >= score + 9 && g.count3 >= count3 + 3);
        settle();

        // Column 3 slides up: the item pushed off row 0 wraps onto row 8, beside two of its type.
        score = g.score;
        // Cell 3 wraps to 8 × 8 + 3 = 67; cell 68 already has (4 + 16) % 6 + 1 = 3 and cell 69 is
        // set to 3, so row 8 gains a line of three.
        d.setBoard(3, 3, 69, 3);
        GameObject lifted = itemAt(3);
        // Cell 43 is row 5 and cell 35 row 4 of column 3, so this fling slides the column up.
        fling(43, 35);
        d.until(() -> !g.masItems.contains(lifted, true));
        assertTrue(g.score >= score + 9);
        settle();
        // Deleted items are replaced, so the board is full again once settled.
        assertEquals(72, g.masItems.size);
    }

    @Test
    public void aTouchThatStartsWhileItemsFallSlidesNothing()
    {
        startLevel("1");
        // A touch on cell 2, in row 0, is stored as the start of a slide.
        fling(2, 2);
        // A line at the foot of column 0 goes, and the items above it fall.
        d.setBoard(56, 1, 64, 1);
        // Setting drop makes the next touch-down land while items are still falling.
        d.run(() -> g.drop = true);
        Vector2 from = d.screen(g.stage2, g.masTiles.get(16).img);
        Vector2 to = d.screen(g.stage2, g.masTiles.get(5).img);
        d.touch(MotionEvent.ACTION_DOWN, from.x, from.y);
        d.frames(2);
        assertTrue(g.drop);
        settle();
        // The snapshot is taken between frames after settling; the move and up that follow must
        // leave every cell's type unchanged.
        int[] board = d.call(g.items::clone);
        d.touch(MotionEvent.ACTION_MOVE, to.x, to.y);
        d.frames(2);
        d.touch(MotionEvent.ACTION_UP, to.x, to.y);
        d.frames(2);
        settle();
        assertArrayEquals(board, g.items);
    }

    @Test
    public void timeOutSplashPausesAndItsCloseRestartsTheLevel()
    {
        startLevel("1");
        // One unit of time left lets the timer run out within the wait.
        d.run(() -> g.timeLeft = 1);
        d.until(() -> g.splash);
        assertTrue(g.paused);
        assertTrue(d.labels(g.grpSplash).contains("TIME IS OUT"));
        d.tap(g.btnPause);
        assertTrue("pause does not toggle under a panel", g.paused);
        // g.btn closes the splash; level 1 restarts with its full time, which RulesTest puts at
        // 121.
        d.tap(g.btn);
        d.until(() -> !g.splash);
        assertFalse(g.paused);
        assertEquals("game", g.status);
        assertEquals(1, g.level);
        assertTrue(g.timeLeft >= 120);
    }

    @Test
    public void pauseAndSoundButtonsToggle()
    {
        startLevel("1");
        d.tap(g.btnPause);
        assertTrue(g.paused);
        int time = g.timeLeft;
        // Eighty frames while paused must leave timeLeft where it was.
        d.frames(80);
        assertEquals(time, g.timeLeft);
        d.tap(g.btnPause);
        assertFalse(g.paused);
        d.tap(g.btnSound);
        assertFalse(g.soundPlay);
        d.tap(g.btnSound);
        assertTrue(g.soundPlay);
    }

    @Test
    public void metGoalsOpenStatsAndCloseSavesScoresUnlocksAndStartsTheNextLevel()
    {
        startLevel("1");
        // Every count meets its goal and drop is set, after which the stats panel opens; a score
        // of 40 lets the time bonus show as the difference.
        d.run(() -> {
            g.count1 = g.num1;
            g.count2 = g.num2;
            g.count3 = g.num3;
            g.count4 = g.num4;
            g.count5 = g.num5;
            g.count6 = g.num6;
            g.score = 40;
            g.drop = true;
        });
        d.until(() -> g.stats);
        d.waitFor(() -> d.launcher.adMob.getVisibility() == View.VISIBLE);
        int timeBonus = g.timeBonus;
        // Opening stats adds the time bonus to the score, giving 40 plus timeBonus.
        assertEquals(40 + timeBonus, g.score);
        d.until(() -> g.grpSplash.getChildren().contains(g.lblStatsTotalScore, true));
        assertEquals(String.valueOf(timeBonus), g.lblStatsTimeBonus.getText().toString());
        // Closing stats saves level 2 as reached and the score as the top row, then starts level 2
        // with the banner hidden again.
        d.tap(g.btn);
        d.until(() -> g.level == 2 && !g.stats);
        assertEquals(2, MenuTest.prefs().getInt("level", 0));
        assertEquals(40 + timeBonus, MenuTest.prefs().getInt("scores1", 0));
        assertEquals("game", g.status);
        d.waitFor(() -> d.launcher.adMob.getVisibility() == View.GONE);
    }

    @Test
    public void closingTheLastLevelOpensScores()
    {
        // Level 150 must be saved as reached for its actor to be tappable; closing its stats opens
        // scores and the level stays 150.
        MenuTest.prefs().edit().putInt("level", 150).apply();
        startLevel("150");
        // X finishes the current level at once, opening stats.
        d.key(KeyEvent.KEYCODE_X);
        d.until(() -> g.stats);
        d.tap(g.btn);
        d.until(() -> g.status.equals("scores"));
        assertEquals(150, g.level);
    }

    @Test
    public void keysSwitchRestartAndFinishTheLevel()
    {
        startLevel("1");
        // P steps to the next level and O back; Z restarts level 1, seen by the first item leaving
        // the list while the level stays 1.
        d.key(KeyEvent.KEYCODE_P);
        assertEquals(2, g.level);
        d.key(KeyEvent.KEYCODE_O);
        assertEquals(1, g.level);
        settle();
        GameObject first = g.masItems.first();
        d.key(KeyEvent.KEYCODE_Z);
        d.until(() -> !g.masItems.contains(first, true));
        assertEquals(1, g.level);
        d.key(KeyEvent.KEYCODE_X);
        d.until(() -> g.stats);
    }
}
