/*
 * Lets the game ask its host platform to show or hide ads.
 */
package com.pelviza.match3;

public interface Functions
{
    public void ShowAds(boolean show);
}
