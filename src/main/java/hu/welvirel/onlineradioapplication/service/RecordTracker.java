/*
 * A start creates a fresh flag and a thread that copies the stream in 8192-byte reads until the
 * flag is cleared. A stop only clears the flag, so the thread notices it once its current read
 * returns. Because toggleDownload is synchronized and checks the flag, a start during a running
 * recording does nothing.
 */
package hu.welvirel.onlineradioapplication.service;

import android.net.Uri;

import com.google.android.exoplayer2.RenderersFactory;

import hu.welvirel.onlineradioapplication.RadioApplication;
import hu.welvirel.onlineradioapplication.activity.fragment.player.NowPlayingFragment;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Saves a stream to DOWNLOAD_DIRECTORY/ACT_REC_FILE_NAME.<its type> on a thread of its own. A stop
 * finishes the file and then calls the now-playing screen's stopRecording(); a stream error calls
 * its handleRecordError() instead.
 */
public class RecordTracker {
    /**
     * This is null until the first start. Each thread keeps its own flag, so a later start
     * replaces this field without touching an older thread's flag.
     */
    private AtomicBoolean running;

    public synchronized void toggleDownload(String name, Uri uri, String ext, RenderersFactory renderersFactory, boolean start) {
        if (!start) {
            if (running != null) running.set(false);
            return;
        }
        if (running != null && running.get()) return;
        // The field and the local get the same object, so the lambda captures a reference that a
        // later toggle cannot swap.
        final AtomicBoolean flag = running = new AtomicBoolean(true);
        new Thread(() -> record(uri.toString(), flag), "recorder").start();
    }

    private void record(String url, AtomicBoolean flag) {
        try {
            URLConnection connection = new URL(url).openConnection();
            File file = new File(RadioApplication.DOWNLOAD_DIRECTORY,
                    RecordService.ACT_REC_FILE_NAME + "." + RecordService.extensionOf(connection.getContentType()));
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // The flag is checked only between reads, so a stop waits for the current read.
                while (flag.get()) {
                    int n = in.read(buffer);
                    // When the stream closes, read returns -1, which counts as a failure and takes
                    // the error path.
                    if (n < 0) throw new EOFException("Stream ended: " + url);
                    out.write(buffer, 0, n);
                }
                // This is set only after a noticed stop, while the file is still closing. The
                // finally block clears it on both paths.
                RecordService.CONVERTER_RUNNING = true;
            }
        } catch (IOException e) {
            // Clearing the flag lets a later toggleDownload start a new recording.
            flag.set(false);
            MyLog.addMessage("Recording failed: " + e);
            // Unlike the success path, this runs on the recorder thread.
            nowPlaying().handleRecordError();
            return;
        } finally {
            RecordService.CONVERTER_RUNNING = false;
        }
        // This runs only after a stop without error, and it is posted to the UI thread.
        RecordService.mainActivity.runOnUiThread(() -> nowPlaying().stopRecording());
    }

    private NowPlayingFragment nowPlaying() {
        return RecordService.mainActivity.getPlayerFragment().getNowPlayingFragment();
    }
}
