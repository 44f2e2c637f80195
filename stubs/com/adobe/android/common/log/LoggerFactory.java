/*
 * Stand-in for the host's logging library, which is not to be had: it writes to android.util.Log.
 */
package com.adobe.android.common.log;

import android.util.Log;

public final class LoggerFactory {

    private LoggerFactory() {
    }

    public static c a(String tag) {
        return new c(tag);
    }

    /**
     * A logger: a verbose, b debug, c info, d warning, e error; each takes a format and its
     * arguments.
     */
    public static final class c {
        private final String tag;

        c(String tag) {
            this.tag = tag;
        }

        public void a(String format, Object... args) {
            Log.v(tag, String.format(format, args));
        }

        public void b(String format, Object... args) {
            Log.d(tag, String.format(format, args));
        }

        public void c(String format, Object... args) {
            Log.i(tag, String.format(format, args));
        }

        public void d(String format, Object... args) {
            Log.w(tag, String.format(format, args));
        }

        public void e(String format, Object... args) {
            Log.e(tag, String.format(format, args));
        }
    }
}
