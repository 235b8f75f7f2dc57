/*
 * Stands in for the indicator position enum of why168's LoopViewPagerLayout (com.github.why168),
 * which no registry serves; the app named it by an obfuscated name (com.github.why168.e.b). Written
 * from the value the app uses.
 */
package com.github.why168.model;

/**
 * Where the page dots sit along the bottom of the banner.
 */
public enum IndicatorLocation {
    Center
}
