/*
 * Callback told after the player view resizes for portrait or landscape.
 */
package com.dalvoza.itbgp.widget.player.callback;

public interface OrientationListener
{
    public void onPortrait();

    void onLandscape();
}
