package standin;

import android.app.Application;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part for the start and the tests: the backend stand-in, streams that the audio
 * device plays (Robolectric's MediaPlayer shadow), and the media session stand-in.
 */
public class Host {
    public static RadioBackend start() throws Exception {
        RadioBackend backend = new RadioBackend();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 10));
        Application application = RuntimeEnvironment.getApplication();
        MediaSessionStandIn.install(application);
        return backend;
    }

    /**
     * Runs the main looper's work for the given time, its clock moving with the real one, so that
     * background answers and delayed work reach the UI.
     */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(20);
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(20));
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }
}
