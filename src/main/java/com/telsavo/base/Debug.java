package com.telsavo.base;

/**
 * Debug switches.
 */
public final class Debug {
    /**
     * Logs the frame rate and caps rendering at 20 frames a second.
     */
    public static final boolean DEBUG_PERFORMACE = false;
}
