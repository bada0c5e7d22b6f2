/*
 * Utility class exposing a static register method for PlaybackControlListener.
 */
package com.dalvoza.itbgp.widget.player.callback;

public final class ListenerRegistry
{
    public static void register(PlaybackControlListener listener)
    {
    }
}
