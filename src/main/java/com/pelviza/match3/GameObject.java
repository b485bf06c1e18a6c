package com.pelviza.match3;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * Shared state holder for every game entity. Fields left unset stay at zero, false or null.
 */
public class GameObject
{
    Image img, imgBonus;
    Label lbl;
    String name, textUser, textScores, textPlace, dir;
    int id, count, countAni, frame, frames, angleStep, countShootMax;
    float x, y, angleFloat, speed, width, height, size, speedChange, radius, point, place;
    float jump, angle, rotation;
    int type, way, reverse, cell, cellPre, xp, yp, xpPre, ypPre, row, direction;
    float xTarget, yTarget, xStart, yStart;
    boolean ready, remove, selected, start, found, checkDelete, visible, delete, drop, move, hit, pressed;
    int countMove, countMoveMax, countActive, countDelay, dx, dy, countShoot, countDelayMax;
    boolean hitAim,moveBack;
    int armor, hitPower, power, rnd, number,bonus,score;
    float pauseDrop;
    boolean active, blow;
    Button btn;

    public GameObject()
    {
        countDelay = 0;
    }

    /**
     * Equal x or equal y counts as a hit. Example: x=0, width=10, arr.x=5 gives hitX. With
     * arr.x=10 it does not. The x test uses the left object's width, and the y test uses the
     * lower object's height.
     */
    public boolean hitTestObject(GameObject arr)
    {
        boolean hitX = false, hitY = false;
        if (x <= arr.x && arr.x - x < width)
        {
            hitX = true;
        }
        if (x > arr.x && x - arr.x < arr.width)
        {
            hitX = true;
        }
        if (y <= arr.y && arr.y - y < height)
        {
            hitY = true;
        }
        if (y > arr.y && y - arr.y < arr.height)
        {
            hitY = true;
        }
        if (hitX && hitY)
        {
            return true;
        }
        else
        {
            return false;
        }

    }


}
