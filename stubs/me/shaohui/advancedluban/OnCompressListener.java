/*
 * Stands in for Advanced Luban's OnCompressListener (me.shaohui.advancedluban), which no registry
 * serves. Written from the app's implementation.
 */
package me.shaohui.advancedluban;

import java.io.File;

/**
 * Told how a {@link Luban} compression goes; every call comes on the main thread.
 */
public interface OnCompressListener {

    /** Called before the compression starts. */
    void onStart();

    /** Called with the compressed JPEG file. */
    void onSuccess(File file);

    /** Called when the image can't be read, decoded or written. */
    void onError(Throwable throwable);
}
