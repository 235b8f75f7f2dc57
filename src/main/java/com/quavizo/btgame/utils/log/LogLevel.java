package com.quavizo.btgame.utils.log;

/** How much {@link AppLogger} writes. */
public enum LogLevel {
    /** Every message is written. */
    FULL,
    /** Nothing is written. */
    NONE
}
