package com.tallevan.core;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the stack trace of each uncaught exception to a file in the given folder (under
 * java.io.tmpdir, the app's cache folder), then hands the exception on to the handler that was
 * installed before this one.
 */
public final class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final File folder;
    private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

    public CustomizedExceptionHandler(String dir) {
        this.folder = new File(System.getProperty("java.io.tmpdir"), dir);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        folder.mkdirs();
        try (PrintWriter writer = new PrintWriter(new File(folder, System.currentTimeMillis() + ".stacktrace"))) {
            throwable.printStackTrace(writer);
        } catch (IOException ignored) {
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
