/*
 * Stands in for the page style enum of why168's LoopViewPagerLayout (com.github.why168), which no
 * registry serves; the app named it by an obfuscated name (com.github.why168.e.c). Written from the
 * values the app uses.
 */
package com.github.why168.model;

/**
 * How the banner pages look.
 */
public enum LoopStyle {
    /** Full-width pages, no effect. */
    Empty,
    /** The neighbouring pages peek in at the sides, scaled down a little. */
    Gallery
}
