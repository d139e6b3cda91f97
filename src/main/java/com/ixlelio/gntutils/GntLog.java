/*
 * Logging entry points in two layers: the short methods e, w, d, i and wtf hold the bodies, and
 * the longer-named error, warning, debug and info methods only forward to them with the same
 * arguments. Changing what logging does therefore means editing only the short methods.
 */
package com.ixlelio.gntutils;

/**
 * Logging facade; all calls are no-ops in this build.
 */
public class GntLog {
    private static final String TAG = "h";

    public static void e(String tag, String text) {
    }

    public static void e(String text) {
    }

    public static void e(String text, Throwable t) {
    }

    public static void e(String tag, String text, Throwable t) {
    }

    public static void w(String tag, String text) {
    }

    public static void d(String tag, String text) {
    }

    public static void d(String text) {
    }

    public static void i(String tag, String text) {
    }

    public static void i(String text) {
    }

    public static void d(String content, Throwable t) {
    }

    public static void i(String content, Throwable t) {
    }

    public static void wtf(String content) {
    }

    public static void wtf(String content, Throwable t) {
    }

    /**
     * Each wrapper maps onto the short overload with the same parameter list; for example,
     * error(tag, text, t) calls e(tag, text, t).
     */
    public static void error(String tag, String text) {
        e(tag, text);
    }

    public static void error(String text) {
        e(text);
    }

    public static void error(String text, Throwable t) {
        e(text, t);
    }

    public static void error(String tag, String text, Throwable t) {
        e(tag, text, t);
    }

    public static void warning(String tag, String text) {
        w(tag, text);
    }

    public static void debug(String tag, String text) {
        d(tag, text);
    }

    public static void debug(String text) {
        d(text);
    }

    public static void info(String tag, String text) {
        i(tag, text);
    }

    public static void info(String text) {
        i(text);
    }

}
