/*
 * Callback pair with one method for each screen orientation: portrait and landscape.
 */
package com.dalvoza.itbgp.widget.player.bridge;

/**
 * @Class:OnScreenOrientationListener
 * @Describe:横竖屏的接口监听
 */
public interface OnScreenOrientationListener {
    void orientation_portrait();

    void orientation_landscape();
}
