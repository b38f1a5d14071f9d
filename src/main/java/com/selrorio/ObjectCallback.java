package com.selrorio;

/**
 * A callback that the game hands in; it receives a result object.
 */
public interface ObjectCallback {
    void Call(Object result);
}
