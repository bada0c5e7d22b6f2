package com.dalvoza.itbgp.ui;

/**
 * Placeholder for a player request that playback capture does not make: noop does nothing.
 */
public final class PlayerRequestHolder {

    private PlayerRequestHolder() {
    }

    public static void noop() {
    }
}
