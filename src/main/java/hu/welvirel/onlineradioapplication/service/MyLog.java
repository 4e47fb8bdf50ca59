package hu.welvirel.onlineradioapplication.service;

import android.util.Log;

/**
 * Collects messages in memory so they can be sent with an error report.
 */
public class MyLog {
    private static final StringBuilder buffer = new StringBuilder();

    public static synchronized void addMessage(String message) {
        Log.d("MyLog", String.valueOf(message));
        buffer.append(message).append('\n');
    }

    public static synchronized String getBuffer(boolean clear) {
        String text = buffer.toString();
        if (clear) {
            buffer.setLength(0);
        }
        return text;
    }
}
