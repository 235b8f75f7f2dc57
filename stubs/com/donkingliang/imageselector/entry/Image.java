/*
 * Stands in for donkingliang's ImageSelector image entry (com.donkingliang.imageselector.entry),
 * which no registry serves; the app called its setters by obfuscated names (a(int), a(String),
 * c(String)). Written from the app's calls: one image to preview, by address.
 */
package com.donkingliang.imageselector.entry;

import java.io.Serializable;

/**
 * One image for {@link com.donkingliang.imageselector.PreviewActivity}: where it is, and an
 * optional high-resolution address shown in its place.
 */
public class Image implements Serializable {

    /** {@link #setType type} of an image whose path is a web address. */
    public static final int TYPE_URL = 1;

    private int type;
    private String path;
    private String highPath;

    /** {@link #TYPE_URL} for a web address; any other value means a local file path. */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** Address of a larger version of the image, shown instead of the path when set. */
    public void setHighPath(String highPath) {
        this.highPath = highPath;
    }

    public String getHighPath() {
        return highPath;
    }
}
