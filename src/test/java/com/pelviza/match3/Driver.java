package com.pelviza.match3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Starts AndroidLauncher in Robolectric and drives the running game as a player does; destroys the
 * activity after the test, which ends its GL thread.
 */
class Driver extends ExternalResource
{
    ActivityController<AndroidLauncher> controller;
    AndroidLauncher launcher;
    Match3 game;
    View view;

    Driver start()
    {
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = controller.get();
        game = (Match3) launcher.getApplicationListener();
        view = ((AndroidGraphics) launcher.getGraphics()).getView();
        waitFor(() -> game.batch != null && Gdx.graphics.getFrameId() > 2);
        return this;
    }

    @Override
    protected void after()
    {
        if (launcher != null && !launcher.isDestroyed())
        {
            controller.pause().stop().destroy();
        }
    }

    /** Idles the main looper until the condition holds, failing after ten seconds. */
    void waitFor(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out on " + (game == null ? "start" : game.status),
                    System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try
            {
                Thread.sleep(5);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the render thread has drawn n more frames. */
    void frames(int n)
    {
        long target = Gdx.graphics.getFrameId() + n;
        waitFor(() -> Gdx.graphics.getFrameId() >= target);
    }

    /** Runs the code on the render thread between two frames, as the game's own code runs. */
    <T> T call(Supplier<T> code)
    {
        FutureTask<T> task = new FutureTask<>(code::get);
        Gdx.app.postRunnable(task);
        waitFor(task::isDone);
        try
        {
            return task.get();
        }
        catch (Exception e)
        {
            throw new AssertionError(e.getCause());
        }
    }

    /** Waits until the condition holds between two frames, where the game's state is whole. */
    void until(BooleanSupplier condition)
    {
        waitFor(() -> call(condition::getAsBoolean));
    }

    void run(Runnable code)
    {
        call(() -> {
            code.run();
            return null;
        });
    }

    /**
     * Gives every item the type (x + 2y) % 6 + 1, which holds no line, and no bonus; then each
     * pair of numbers sets one cell's type.
     */
    void setBoard(int... cellTypes)
    {
        run(() -> {
            for (GameObject item : game.masItems)
            {
                item.type = (item.xp + 2 * item.yp) % 6 + 1;
                item.bonus = 0;
                for (int i = 0; i < cellTypes.length; i += 2)
                {
                    if (item.cell == cellTypes[i])
                    {
                        item.type = cellTypes[i + 1];
                    }
                }
                game.items[item.cell] = item.type;
            }
        });
    }

    /** The actor's centre on the screen, read on the render thread, which moves the camera. */
    Vector2 screen(Stage stage, Actor actor)
    {
        return call(() -> stage.stageToScreenCoordinates(actor.localToStageCoordinates(
                new Vector2(actor.getWidth() / 2, actor.getHeight() / 2))));
    }

    void touch(int action, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    void tap(Actor actor)
    {
        Vector2 p = screen(game.stage, actor);
        touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        frames(2);
        touch(MotionEvent.ACTION_UP, p.x, p.y);
        frames(2);
    }

    /** Taps the stage actor with that name. */
    void tap(String name)
    {
        tap(call(() -> game.stage.getRoot().findActor(name)));
    }

    void key(int code)
    {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        frames(2);
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        frames(2);
    }

    /** The texts of the labels directly in a group, in draw order. */
    List<String> labels(Group group)
    {
        return call(() -> {
            List<String> texts = new ArrayList<>();
            for (Actor actor : group.getChildren())
            {
                if (actor instanceof Label)
                {
                    texts.add(((Label) actor).getText().toString());
                }
            }
            return texts;
        });
    }
}
