/*
 * Process-wide singleton that holds at most one MediaPlayer at a time, plus a MediaSessionCompat
 * and a broadcast receiver that are created when MainActivity first calls setActivity. Start, stop
 * and skip requests from the UI, the session's transport controls, the alarm broadcast and the
 * sleep timer all end in connect, playUrl or close, and playUrl releases the previous player
 * first. Every state change goes through publish, which rebuilds currentState, hands it to the
 * session and notifies the delegates. The station and server to play are read from RadioManager at
 * each call.
 */
package hu.welvirel.onlineradioapplication.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.StreamServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the actual server's stream, or a podcast, behind a media session, and tells its delegates
 * each playback state.
 */
public class PlayerManager {
    public static final String ALARM_ACTION = "hu.welvirel.onlineradioapplication.ALARM";
    private static final String AD_BUTTON_ACTION = "nowplaying.adbtn.press";
    private static final PlayerManager instance = new PlayerManager();
    private final List<StateUpdate> delegates = new ArrayList<>();
    /**
     * Bound to the main looper, so the sleep timer's close runs on the UI thread whichever thread
     * called stopAfter.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable, so removeCallbacks in stopAfter can find and cancel the pending timer.
     */
    private final Runnable stopTimer = this::close;
    private MainActivity activity;
    private Context context;
    private MediaSessionCompat session;
    private MediaPlayer player;
    /**
     * Null until the first publish.
     */
    private PlaybackStateCompat currentState;
    private boolean recording = false;

    public interface StateUpdate {
        void actualStateUpdated(PlaybackStateCompat playbackState);
    }

    public static PlayerManager getInstance() {
        return instance;
    }

    /**
     * Creates the media session for the application and hands its controller to the activity.
     */
    public void setActivity(MainActivity activity) {
        this.activity = activity;
        // The application context is the same for the whole process, so the session and receiver
        // are built on the first call only; later calls, such as from a recreated activity, just
        // reattach the controller.
        if (context != activity.getApplicationContext()) {
            context = activity.getApplicationContext();
            session = new MediaSessionCompat(context, "OnlineRadio");
            session.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public void onPlay() {
                    play();
                }

                @Override
                public void onPause() {
                    // Pause is a full stop: the player is released, and a later onPlay starts the
                    // actual server's stream anew.
                    close();
                }

                @Override
                public void onStop() {
                    close();
                }

                @Override
                public void onSkipToNext() {
                    next();
                }

                @Override
                public void onSkipToPrevious() {
                    prev();
                }

                @Override
                public void onSeekTo(long position) {
                    // Ignored when nothing is playing; the int cast holds positions up to
                    // Integer.MAX_VALUE ms, about 24.8 days.
                    if (player != null) player.seekTo((int) position);
                }

                /**
                 * "clearPodcast" returns to the radio stream; any other id is a podcast's address.
                 */
                @Override
                public void onPlayFromMediaId(String mediaId, Bundle extras) {
                    if ("clearPodcast".equals(mediaId)) {
                        connect();
                    } else {
                        playUrl(mediaId);
                    }
                }
            });
            session.setActive(true);
            IntentFilter filter = new IntentFilter(AD_BUTTON_ACTION);
            filter.addAction(ALARM_ACTION);
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // The alarm starts the actual server's stream; the other action only refreshes
                    // the session's metadata.
                    if (ALARM_ACTION.equals(intent.getAction())) {
                        connect();
                    } else {
                        refreshMetadata();
                    }
                }
            };
            if (Build.VERSION.SDK_INT >= 33) {
                // NOT_EXPORTED limits the receiver to broadcasts from this app, such as
                // AlarmActivity's package-bound alarm.
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        }
        // Runs on every call so that the current activity's controller, which the player pages'
        // controls() use, reaches this session.
        MediaControllerCompat.setMediaController(activity, session.getController());
    }

    public MainActivity getActivity() {
        return activity;
    }

    public PlaybackStateCompat getCurrentState() {
        return currentState;
    }

    public void addDelegate(StateUpdate delegate) {
        delegates.add(delegate);
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void play() {
        connect();
    }

    /**
     * Plays the actual server's stream anew.
     */
    public void connect() {
        StreamServer server = RadioManager.getInstance().getActualServer();
        // With no actual server nothing happens and no state is published.
        if (server != null) {
            playUrl(server.getRsu_url());
            refreshMetadata();
        }
    }

    public void close() {
        release();
        publish(PlaybackStateCompat.STATE_STOPPED);
    }

    public void next() {
        // The actual station is stepped first, so connect then plays the server RadioManager
        // reports for the new station.
        RadioManager.getInstance().step(1);
        connect();
    }

    public void prev() {
        RadioManager.getInstance().step(-1);
        connect();
    }

    /**
     * Stops playback once the minutes have passed; a new call replaces the earlier one.
     */
    public void stopAfter(int minutes) {
        // Removing first keeps a single timer pending: stopAfter(30) followed by stopAfter(10)
        // stops playback 10 minutes after the second call.
        handler.removeCallbacks(stopTimer);
        // Computed in long: 180 minutes gives 10,800,000 ms.
        handler.postDelayed(stopTimer, minutes * 60_000L);
    }

    private void playUrl(String url) {
        release();
        // CONNECTING stands until onPrepared publishes PLAYING or an error publishes ERROR.
        publish(PlaybackStateCompat.STATE_CONNECTING);
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            mp.start();
            publish(PlaybackStateCompat.STATE_PLAYING);
        });
        player.setOnInfoListener((mp, what, extra) -> {
            // Buffering start and end toggle between BUFFERING and PLAYING; returning false leaves
            // all other info unhandled.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) publish(PlaybackStateCompat.STATE_BUFFERING);
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) publish(PlaybackStateCompat.STATE_PLAYING);
            return false;
        });
        player.setOnErrorListener((mp, what, extra) -> {
            release();
            publish(PlaybackStateCompat.STATE_ERROR);
            // Returning true marks the error handled, so MediaPlayer does not also call a
            // completion listener.
            return true;
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            // A synchronous failure, such as a malformed address, ends in the same released player
            // and ERROR state as an asynchronous one.
            Log.e("PlayerManager", url, e);
            release();
            publish(PlaybackStateCompat.STATE_ERROR);
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void publish(int state) {
        // Every state carries the same allowed actions and an unknown position at speed 1.
        currentState = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID)
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
                .build();
        // Before setActivity there is no session, but the delegates are still told.
        if (session != null) session.setPlaybackState(currentState);
        // Iterating a copy lets a delegate register another delegate during the callback without a
        // ConcurrentModificationException.
        for (StateUpdate delegate : new ArrayList<>(delegates)) {
            delegate.actualStateUpdated(currentState);
        }
    }

    /**
     * The session shows the station, with its logo unless the ad area is chosen.
     */
    private void refreshMetadata() {
        RadioStation station = RadioManager.getInstance().getActualStation();
        if (session == null || station == null) return;
        // Needs the player fragment, which MainActivity creates only once the stations have
        // loaded.
        boolean adSelected = activity.getPlayerFragment().getNowPlayingFragment().getIsAdSelected();
        session.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, station.getR_name())
                .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, adSelected ? null : station.getSettings().getPlay_250_250())
                .build());
    }
}
