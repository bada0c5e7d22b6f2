/*
 * Player callbacks for showing or hiding controller menus; updateTime defaults to nothing.
 */
package com.dalvoza.itbgp.widget.player.bridge;

public interface IVideoPlayer {

    void showControllerMenu();

    void dismissControllerMenu();

    default void updateTime() {

    }
}
