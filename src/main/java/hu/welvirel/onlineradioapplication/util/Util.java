package hu.welvirel.onlineradioapplication.util;

import java.util.Locale;

public class Util {
    /**
     * Seconds as "mm:ss", or "h:mm:ss" from an hour on.
     */
    public static String getAudioTime(int seconds) {
        int h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * Bytes in SI units: 999 gives "999 B", 1500 gives "1.5 kB", 2500000 gives "2.5 MB".
     */
    public static String humanReadableByteCountSI(long bytes) {
        if (bytes < 1000) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(1000));
        return String.format(Locale.US, "%.1f %cB", bytes / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
    }
}
