/*
 * Marker interface with no methods, implemented by the player view.
 */
package com.dalvoza.itbgp.widget.player.callback;

public interface PlayerMarker
{
}
