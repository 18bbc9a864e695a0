package com.google.devtools.build.android.desugar.runtime;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Stand-in for the desugar runtime's ThrowableExtension (which backports try-with-resources
 * support to old Android versions). On Java 8 and later every call goes straight to Throwable.
 */
public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }

    public static void printStackTrace(Throwable throwable, PrintStream s) {
        throwable.printStackTrace(s);
    }

    public static void printStackTrace(Throwable throwable, PrintWriter s) {
        throwable.printStackTrace(s);
    }
}
