/*
 * Application object whose onCreate creates the app-specific external music folder and stores its
 * absolute and plain paths in the static fields, which stay null until onCreate has run. It also
 * builds ExoPlayer renderer factories for a decoder preference that the caller chooses, and keeps
 * one RecordTracker for the process, created on first request.
 */
package hu.welvirel.onlineradioapplication;

import android.app.Application;
import android.os.Environment;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;

import hu.welvirel.onlineradioapplication.service.RecordTracker;

import java.io.File;

public class RadioApplication extends Application {
    /**
     * Where recordings are saved, and the same folder as it is shown to the user.
     */
    public static String DOWNLOAD_DIRECTORY;
    public static String DOWNLOAD_DIRECTORY_READABLE;
    private RecordTracker recordTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        File folder = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        folder.mkdirs();
        DOWNLOAD_DIRECTORY = folder.getAbsolutePath();
        DOWNLOAD_DIRECTORY_READABLE = folder.getPath();
    }

    public RenderersFactory buildRenderersFactory(boolean preferExtensionDecoders) {
        // With true, extension decoders are tried before the built-in ones; with false they stay
        // enabled but are used only after the built-in ones.
        return new DefaultRenderersFactory(this).setExtensionRendererMode(preferExtensionDecoders
                ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
    }

    public RecordTracker getRecordTracker() {
        if (recordTracker == null) {
            recordTracker = new RecordTracker();
        }
        return recordTracker;
    }
}
