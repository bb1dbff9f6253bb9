/*
 * Package-private, lazily created logger whose debug switch is the constant false.
 */
package com.melleBex.fpssdkservice.fps_implementation.utiles;

class Z_MyLogger {

    private static String TAG = "Z_MyLogger";

    private static Z_MyLogger logger;

    private static final boolean help = false;

    private Z_MyLogger() {
    }

    public static Z_MyLogger getLogger(String tag) {
        // Appends to the shared static TAG on every call, so calls with "A" and then "B" give
        // "Z_MyLogger A B".
        TAG = TAG + " " + tag;
        if (logger == null) {
            logger = new Z_MyLogger();
        }
        return logger;
    }

    public static boolean isDebugEnabled() {
        return help;

    }

    public static void debug(Object... message) {


        StringBuilder builder = new StringBuilder();
        for (Object s : message) {
            builder.append(" " + s);
        }
    }

}
