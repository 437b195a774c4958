/*
 * Stand-in for the logger library com.gcssloop.logger (not served by a registry): a small working
 * replacement that prints through android.util.Log at or above the level set.
 */
package com.gcssloop.logger;

import android.util.Log;

public class Logger {

    private static final String TAG = "Logger";
    private static final Config CONFIG = new Config();

    public static Config init() {
        return CONFIG;
    }

    public static void d(String message) {
        print(Log.DEBUG, message);
    }

    public static void i(String message) {
        print(Log.INFO, message);
    }

    public static void w(String message) {
        print(Log.WARN, message);
    }

    public static void e(String message) {
        print(Log.ERROR, message);
    }

    private static void print(int priority, String message) {
        if (priority >= CONFIG.level) {
            Log.println(priority, TAG, String.valueOf(message));
        }
    }

    public static class Config {
        private int level = Log.VERBOSE;

        /**
         * @param level the lowest android.util.Log priority printed
         */
        public Config setLevel(int level) {
            this.level = level;
            return this;
        }
    }
}
