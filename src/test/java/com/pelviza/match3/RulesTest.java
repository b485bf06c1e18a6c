/*
 * Calls Match3's board methods directly on the render thread, against boards planted with
 * setBoard, with level 1 open and paused so only the test changes the board. marked() collects the
 * cells queued in masDelete as a sorted set, which lets CheckLines and ActivateBonus be checked
 * cell by cell before DeleteItems scores and removes them. Score saving, hit tests and level
 * scaling are checked through the same methods.
 */
package com.pelviza.match3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The game's rules, through Match3's own methods on a board the test sets. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
    @Rule
    public final Driver d = new Driver();
    Match3 g;

    /** Opens level 1 paused, so that only the test moves the board. */
    @Before
    public void openPausedLevel()
    {
        d.start();
        g = d.game;
        // InitScreen builds the level while status is "game"; pausing in the same task means no
        // frame runs between the two.
        d.run(() -> {
            g.status = "game";
            g.InitScreen();
            g.paused = true;
        });
    }

    Set<Integer> marked()
    {
        return d.call(() -> {
            Set<Integer> cells = new TreeSet<>();
            for (GameObject item : g.masDelete)
            {
                cells.add(item.cell);
            }
            return cells;
        });
    }

    @Test
    public void linesOfThreeOrMoreInRowsAndColumnsAreRemovedAndScoredNSquared()
    {
        // A row of three type 1 at the right edge, a column of four type 2 at the bottom left, a
        // pair of type 2 in row 4.
        d.setBoard(5, 1, 6, 1, 7, 1, 40, 2, 48, 2, 56, 2, 64, 2, 34, 2, 35, 2);
        // The managed texture count before deletion, compared again once the effects finish.
        int textures = d.call(Texture::getNumManagedTextures);
        d.run(g::CheckLines);
        // The pair at cells 34 and 35 is left out: only runs of three or more are queued.
        assertEquals(Set.of(5, 6, 7, 40, 48, 56, 64), marked());

        d.run(g::DeleteItems);
        // Seven items go in one pass and score 7 squared = 49, not 3 squared plus 4 squared = 25.
        assertEquals(49, g.score);
        assertEquals(49, g.scoreLevel);
        // Counts follow types: three of type 1, four of type 2.
        assertEquals(List.of(3, 4, 0, 0, 0, 0), List.of(g.count1, g.count2, g.count3, g.count4, g.count5, g.count6));
        // 72 minus 7 leaves 65 items, and emptied cells read type 0.
        assertEquals(65, g.masItems.size);
        assertEquals(0, g.items[5] + g.items[64]);
        // One particle effect and one floating score per removed item, and the first floating
        // label reads 7.
        assertEquals(7, g.masPar.size);
        assertEquals(7, g.masTextScore.size);
        assertEquals("7", g.masTextScore.first().lbl.getText().toString());

        // Unpausing lets the effects run out; once masPar is empty the texture count must be back
        // where it was.
        d.run(() -> g.paused = false);
        d.until(() -> g.masPar.isEmpty());
        assertEquals("finished effects release their textures", textures, (int) d.call(Texture::getNumManagedTextures));
    }

    @Test
    public void bonusesAddTimeClearAClippedSquareOrFiveDistinctCells()
    {
        // A line through a bomb at the top right corner takes the square round it, clipped, and
        // counts the line's next cell once.
        d.setBoard(7, 1, 15, 1, 23, 1);
        d.run(() -> {
            g.masItems.get(g.GetItemID(7)).bonus = 2;
            g.CheckLines();
        });
        assertEquals(Set.of(6, 7, 14, 15, 23), marked());
        assertEquals(5, g.masDelete.size);

        d.run(() -> {
            // Clearing the previous marks first makes marked() show only the next bonus's cells.
            g.UncheckDeleteItems();
            g.masDelete.clear();
            // Bonus 2 at cell 64 (column 0, row 8), the bottom-left corner, clips its square to
            // 56, 57, 64 and 65.
            g.ActivateBonus(2, 0, 8, 64);
        });
        assertEquals(Set.of(56, 57, 64, 65), marked());

        d.run(() -> {
            g.UncheckDeleteItems();
            g.masDelete.clear();
            // Bonus 3 queues five cells, all distinct, since the set is as large as the queue.
            g.ActivateBonus(3, 0, 0, 0);
        });
        assertEquals(5, g.masDelete.size);
        assertEquals(5, marked().size());

        int time = g.timeLeft;
        // Bonus 1 adds 20 to timeLeft and sets timeLevel to the new total.
        d.run(() -> g.ActivateBonus(1, 0, 0, 0));
        assertEquals(time + 20, g.timeLeft);
        assertEquals(g.timeLeft, g.timeLevel);
    }

    @Test
    public void coincidentAndAlignedObjectsHit()
    {
        // Two 10 by 10 objects at the origin overlap; b moved down 5 still overlaps, but b at x 10
        // only touches a's edge, which is no hit.
        GameObject a = new GameObject();
        GameObject b = new GameObject();
        a.width = a.height = b.width = b.height = 10;
        assertTrue(a.hitTestObject(b));
        b.y = 5;
        assertTrue(a.hitTestObject(b));
        b.x = 10;
        assertFalse(a.hitTestObject(b));
    }

    @Test
    public void scoreTableKeepsTheTopTenNewerTiesAboveAndNoZeros()
    {
        // masScores is the table SaveScores updates in place, so objects read from it show where
        // rows move.
        Array<GameObject> table = g.masScores;
        d.run(() -> {
            g.score = 30;
            g.SaveScores();
            g.score = 50;
            g.SaveScores();
        });
        // After 30 then 50 the table reads 50, 30, then zero rows; older is the first 30 and zero
        // the first zero row.
        GameObject older = table.get(1);
        GameObject zero = table.get(2);
        d.run(() -> {
            g.score = 30;
            // A second 30 goes above the older one, pushing it to index 2 and the zero row to 3;
            // saving 0 adds no row, so ten rows remain.
            g.SaveScores();
            g.score = 0;
            g.SaveScores();
        });
        assertEquals(10, table.size);
        assertEquals(List.of(50, 30, 30, 0), List.of(table.get(0).score, table.get(1).score, table.get(2).score, table.get(3).score));
        assertNotSame(older, table.get(1));
        assertSame(older, table.get(2));
        assertSame(zero, table.get(3));
        // The third row is stored under the key scores3.
        assertEquals(30, MenuTest.prefs().getInt("scores3", 0));
    }

    @Test
    public void levelsPageByThirtyAndGoalsAndTimeGrowWithTheLevel()
    {
        // Each row holds level, group index, goal per type and level time. Thirty levels per group
        // put 30 in group 0, 31 in group 1 and 150 in group 4; time is 120 plus the level, so 1
        // gives 121 and 150 gives 270.
        int[][] levelGroupGoalTime = {{1, 0, 10, 121}, {30, 0, 27, 150}, {31, 1, 28, 151}, {75, 2, 54, 195}, {150, 4, 99, 270}};
        for (int[] row : levelGroupGoalTime)
        {
            // The three calls run as one render-thread task, so no frame sees a half-changed
            // level.
            d.run(() -> {
                g.level = row[0];
                g.GetLevelGroup();
                g.InitCollect();
                g.StartUp();
            });
            assertEquals(row[1], g.levelGroup);
            assertEquals(row[2], g.num);
            assertEquals(row[3], g.timeLevel);
        }
    }
}
