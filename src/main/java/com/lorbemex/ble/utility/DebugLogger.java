package com.lorbemex.ble.utility;

/**
 * A class for application logger. All log calls are currently no-ops.
 */
public class DebugLogger {
    public static void v(String tag, String text) {
    }

    public static void d(String tag, String text) {
    }

    public static void i(String tag, String text) {
    }

    public static void w(String tag, String text) {
    }

    public static void e(String tag, String text) {
    }

    public static void wtf(String tag, String text) {
    }

}
