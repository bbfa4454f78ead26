package com.oblevia.crashHandlers;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes the stack trace of an uncaught exception to crash_report.txt in the app's files dir, then
 * hands the exception on to the handler that was there before.
 */
public class CrashReportHandler implements Thread.UncaughtExceptionHandler {
    private final File reportFile;
    private final Thread.UncaughtExceptionHandler previousHandler;

    private CrashReportHandler(Context context, Thread.UncaughtExceptionHandler previousHandler) {
        this.reportFile = new File(context.getFilesDir(), "crash_report.txt");
        this.previousHandler = previousHandler;
    }

    /**
     * Each screen calls this; the handler is put in place once.
     */
    public static synchronized void attach(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof CrashReportHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(context, current));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try (PrintWriter writer = new PrintWriter(new FileWriter(reportFile, true))) {
            writer.println("Thread: " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (Exception ignored) {
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
