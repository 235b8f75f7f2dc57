package com.quavizo.btgame.utils.log;

import android.util.Log;

/**
 * The app's log. Messages go to android.util.Log under the tag "BTGame" (or the tag given), each
 * followed by the calling methods as "Class.method(File:line)", as many as the config's method
 * count. With {@link LogLevel#NONE} nothing is written. Configure once at start-up:
 * {@code AppLogger.getInstance().getConfig().setMethodCount(1).setLogLevel(LogLevel.NONE)}.
 */
public final class AppLogger {

    private static final String DEFAULT_TAG = "BTGame";
    private static final AppLogger INSTANCE = new AppLogger();

    private final Config config = new Config();

    private AppLogger() {
    }

    public static AppLogger getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return config;
    }

    /** A general message, written at VERBOSE. */
    public static void log(String message) {
        write(Log.VERBOSE, DEFAULT_TAG, message);
    }

    public static void log(String tag, String message) {
        write(Log.VERBOSE, tag, message);
    }

    public static void debug(String message) {
        write(Log.DEBUG, DEFAULT_TAG, message);
    }

    public static void debug(String tag, String message) {
        write(Log.DEBUG, tag, message);
    }

    public static void info(String message) {
        write(Log.INFO, DEFAULT_TAG, message);
    }

    public static void info(String tag, String message) {
        write(Log.INFO, tag, message);
    }

    public static void error(String message) {
        write(Log.ERROR, DEFAULT_TAG, message);
    }

    private static void write(int priority, String tag, String message) {
        Config config = INSTANCE.config;
        if (config.logLevel == LogLevel.NONE) {
            return;
        }
        StringBuilder sb = new StringBuilder(String.valueOf(message));
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // trace[0] is write(), trace[1] the public AppLogger method; callers start at 2.
        for (int i = 2; i < trace.length && i < 2 + config.methodCount; i++) {
            StackTraceElement element = trace[i];
            sb.append("\n    at ").append(element.getClassName()).append('.')
                    .append(element.getMethodName()).append('(').append(element.getFileName())
                    .append(':').append(element.getLineNumber()).append(')');
        }
        Log.println(priority, tag, sb.toString());
    }

    /** Settings of the log; the setters return the config so they can be chained. */
    public static final class Config {
        private int methodCount = 2;
        private LogLevel logLevel = LogLevel.FULL;

        /** How many calling methods are shown under each message. */
        public Config setMethodCount(int methodCount) {
            this.methodCount = methodCount;
            return this;
        }

        public Config setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }
}
