/*
 * Callbacks for showing and hiding player controls and refreshing progress.
 */
package com.dalvoza.itbgp.widget.player.callback;

public interface PlaybackControlListener
{
    public void showControls();

    public void hideControls();

    public void updateProgress();
}
