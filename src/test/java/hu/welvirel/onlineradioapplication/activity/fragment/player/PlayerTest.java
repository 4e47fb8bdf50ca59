/*
 * Robolectric tests drive the player screen through its buttons. They check the outcome in the
 * player state, the MediaPlayer data source, RadioManager's selection and the icons drawn. Each
 * test first taps a station in the list, which returns once it plays, and then waits for the later
 * effects with waitFor. The tests cover play and pause, next and previous with wrap-around, the
 * server dialog, the state texts of server rows and podcast playback.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.model.RadioStation;

import java.util.Collections;

public class PlayerTest extends RadioTestBase {
    @Test
    public void playPauseTogglesTheStreamAndTheIconFollows() throws Exception {
        tapStation(0);
        // After tapStation the stream is playing, so this click stops it and the icon turns to
        // play.
        activity.findViewById(R.id.playPauseBtn).performClick();
        waitFor(() -> resource(activity.findViewById(R.id.playPauseBtn)) == R.mipmap.play);
        // A pause leaves the player in STOPPED, not PAUSED.
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());

        activity.findViewById(R.id.playPauseBtn).performClick();
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        waitFor(() -> resource(activity.findViewById(R.id.playPauseBtn)) == R.mipmap.pause);
    }

    @Test
    public void nextAndPreviousMoveThroughTheListAndWrapAround() throws Exception {
        tapStation(0);
        // Next moves from the first station to the second; the label shows that station's first
        // server once the switch completes.
        activity.findViewById(R.id.nextButton).performClick();
        waitFor(() -> text(R.id.selected_server_name).equals("Talk MP3 (128 kbps)"));
        assertEquals("Talk TV", radio().getActualStation().getR_name());

        // The first click goes back to the first station, and the second wraps around to the last
        // one, whose first server and stream the asserts expect.
        activity.findViewById(R.id.prevButton).performClick();
        activity.findViewById(R.id.prevButton).performClick();
        waitFor(() -> text(R.id.selected_server_name).equals("Classic MP3 (128 kbps)"));
        assertEquals(source("stream/41.mp3"), playing());
    }

    @Test
    public void choosingAServerInTheDialogReconnectsToIt() throws Exception {
        tapStation(0);
        // The server row opens a list dialog with one entry per server; the first station has two.
        activity.findViewById(R.id.serverItemCont).performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        // Picking index 1 selects the second server. The label changes at once, but playback
        // reconnects later, hence the wait.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("Rock AAC (64 kbps)", text(R.id.selected_server_name));
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        assertEquals(source("stream/12.aac"), playing());
    }

    @Test
    public void serverRowsShowTheStateOfTheSelectedServer() {
        // The adapter is built with no servers, since only stateText is under test.
        NowPlayingServerListAdapter adapter = new NowPlayingServerListAdapter(activity, Collections.emptyList());
        adapter.setTexts("on", "failed", "dialing", "loading");
        assertEquals("on", adapter.stateText(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING, 0, 1).build()));
        assertEquals("failed", adapter.stateText(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_ERROR, 0, 1).build()));
        assertEquals("dialing", adapter.stateText(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_CONNECTING, 0, 1).build()));
        assertEquals("loading", adapter.stateText(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_BUFFERING, 0, 1).build()));
        // A null state gives an empty string, not one of the four texts.
        assertEquals("", adapter.stateText(null));
    }

    @Test
    public void aPodcastPlaysPausesAndTheBigPlayButtonReturnsToTheRadio() throws Exception {
        tapStation(0);
        activity.findViewById(R.id.podcastButton).performClick();
        RecyclerView podcasts = activity.getPlayerFragment().getPodcastListFragment().list;
        // The first page holds four; binding near its end loads the rest.
        waitFor(() -> podcasts.getAdapter().getItemCount() == 7);
        // Row 1 is the second podcast. Util.getAudioTime turns 1800 seconds into 30:00 (h 0, m 30,
        // s 0), and humanReadableByteCountSI turns 28800000 bytes into 28.8 MB (exp 2, 28.8e6 /
        // 1e6, unit M).
        View row = row(podcasts, 1);
        assertEquals("00:00/30:00", text(row, R.id.podcastDuration));
        assertEquals("28.8 MB", text(row, R.id.podcastFileSize));

        // A row click switches the station to podcast mode, stationType 1, with the row's index as
        // the podcast index, and plays that file.
        row.performClick();
        RadioStation station = radio().getActualStation();
        assertEquals(1, station.getStationType());
        assertEquals(1, station.getActPodcastIndex());
        waitFor(() -> source("stream/p16.mp3").equals(playing()) && state() == PlaybackStateCompat.STATE_PLAYING);
        // The row's control keeps its drawable's resource id as the view tag, which the test
        // reads.
        assertEquals(R.mipmap.pause, row.findViewById(R.id.podcastListControll).getTag());

        // A tap on the playing row pauses it.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        row.performClick();
        waitFor(() -> state() == PlaybackStateCompat.STATE_STOPPED);
        assertEquals(R.mipmap.play, row.findViewById(R.id.podcastListControll).getTag());

        // A tap on the paused row resumes the same podcast.
        row.performClick();
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        // The main play button leaves podcast mode: stationType goes back to 0, the row shows play
        // again, and the station's stream replaces the podcast file.
        activity.findViewById(R.id.playPauseBtn).performClick();
        assertEquals(0, station.getStationType());
        assertEquals(R.mipmap.play, row.findViewById(R.id.podcastListControll).getTag());
        waitFor(() -> source("stream/11.mp3").equals(playing()));
        // The player may still be connecting or buffering, so only STOPPED is ruled out.
        assertTrue(state() != PlaybackStateCompat.STATE_STOPPED);
    }
}
