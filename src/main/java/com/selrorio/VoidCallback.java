package com.selrorio;

/**
 * A callback that the game hands in; it receives nothing.
 */
public interface VoidCallback {
    void Call();
}
