/*
 * Stands in for Fragmentation's settings object (me.yokeyword.fragmentation.Fragmentation), which
 * no registry serves. Written from the app's calls: getDefault().setDebug(boolean) and
 * getDefault().setMode(Fragmentation.NONE).
 */
package me.yokeyword.fragmentation;

/**
 * Process-wide settings of the fragment stack kept by {@link SupportActivity}.
 */
public class Fragmentation {

    /** No on-screen view of the fragment stack. */
    public static final int NONE = 0;

    private static final Fragmentation DEFAULT = new Fragmentation();

    private boolean debug;
    private int mode = NONE;

    private Fragmentation() {
    }

    public static Fragmentation getDefault() {
        return DEFAULT;
    }

    /**
     * When on, {@link SupportActivity} logs the fragment stack after every change.
     */
    public Fragmentation setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * How the stack is shown on screen. The stack here has no on-screen view, which is what
     * {@link #NONE}, the only mode the app sets, asks for.
     */
    public Fragmentation setMode(int mode) {
        this.mode = mode;
        return this;
    }
}
