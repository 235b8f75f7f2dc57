/*
 * Stands in for Wooplr's Spotlight configuration (com.wooplr.spotlight), which no registry serves;
 * the app named it by an obfuscated name (com.wooplr.spotlight.b) and called its setter as a(int).
 * Written from the app's calls: the look shared by a sequence of spotlights.
 */
package com.wooplr.spotlight;

/**
 * Settings for the spotlights of a {@link com.wooplr.spotlight.utils.SpotlightSequence}.
 */
public class SpotlightConfig {

    private int maskColor = 0xAA000000;

    /** Colour (with alpha) laid over the screen around the highlighted view. */
    public SpotlightConfig setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        return this;
    }

    public int getMaskColor() {
        return maskColor;
    }
}
