/*
 * Robolectric tests for the paid features (lyrics, song recognition, recording and ad removal) and
 * for the switch between the ad area and the cover area. Without a subscription, each paid control
 * opens a dialog titled with the feature's name. subscribe(true) lets the full flows run against
 * the test backend. The helpers read the latest dialog's title and message and click views by id.
 * The recording tests share startRecording, which leaves a recording running with bytes already on
 * disk.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaMetadata;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.RadioApplication;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;
import hu.welvirel.onlineradioapplication.model.SongDetails;
import hu.welvirel.onlineradioapplication.service.RecordService;
import standin.MediaSessionStandIn;

import java.io.File;
import java.util.function.Supplier;

public class ServicesTest extends RadioTestBase {
    private static String title() {
        return shadowOf((AlertDialog) latestDialog()).getTitle().toString();
    }

    private static String message() {
        return shadowOf((AlertDialog) latestDialog()).getMessage().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void chooseMenuEntry(int position) throws InterruptedException {
        ((Spinner) activity.findViewById(R.id.player_settings_list)).setSelection(position);
        // The wait ends only once the app has moved the selection to position 4, which shows the
        // chosen entry was handled.
        waitFor(() -> ((Spinner) activity.findViewById(R.id.player_settings_list)).getSelectedItemPosition() == 4);
    }

    @Test
    public void withoutSubscriptionPaidFeaturesOpenThePaymentLayerWithTheirTitle() throws Exception {
        tapStation(0);
        // Entry 3 is lyrics, as the title asserted next shows.
        chooseMenuEntry(3);
        assertEquals("Lyrics", title());
        // Each paid control is tried in turn, and the latest dialog's title names the feature that
        // was refused.
        click(R.id.shazamBtn);
        assertEquals("Song recognition", title());
        click(R.id.recordButton);
        assertEquals("Recording", title());
        click(R.id.localNoAdImageBtn);
        assertEquals("Remove ads", title());
    }

    @Test
    public void lyricsShowTheBackendsTextForTheCurrentSong() throws Exception {
        // Paid from here on; the @After method resets it after the test.
        subscribe(true);
        tapStation(0);
        chooseMenuEntry(3);
        // The lyrics load from the backend later, so the dialog is read only after it appears.
        waitFor(() -> latestDialog() != null);
        assertEquals("The Rollers - Night Drive", title());
        assertEquals("Driving through the night, the road is mine.", message());
        // The cover container stays visible while the lyrics dialog is open.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.album_cover_container).getVisibility());
    }

    @Test
    public void recognitionOnAVideoStationAsksFirstThenToastsAndAddsTheSong() throws Exception {
        subscribe(true);
        // Recognition on the second station asks for confirmation, naming the song, before it
        // runs.
        tapStation(1);
        // The count before recognition; a recognised song must add exactly one row at the end.
        int songs = nowPlaying().songListAdapter.getItemCount();
        click(R.id.shazamBtn);
        assertEquals("Recognise News Band - Headlines?", message());
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Success shows a toast with artist and title and appends that song to the song list.
        waitFor(() -> "News Band - Headlines".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(songs + 1, nowPlaying().songListAdapter.getItemCount());
        // The cover address stays the same however often the row is bound.
        SongDetails added = nowPlaying().songListAdapter.songList.get(songs);
        // Both calls must return the same address, so reading it never changes it.
        for (int i = 0; i < 2; i++) assertEquals("https://i1.ytimg.com/vi/yt205/mqdefault.jpg", added.getImageUrl());
    }

    @Test
    public void failedRecognitionToastsTheFailText() throws Exception {
        subscribe(true);
        tapStation(2);
        click(R.id.shazamBtn);
        // A failed recognition shows the fail text as a toast.
        waitFor(() -> "The song was not recognised".equals(ShadowToast.getTextOfLatestToast()));
    }

    private File startRecording() throws InterruptedException {
        subscribe(true);
        tapStation(0);
        // The record button asks first, and the positive button starts the recording.
        click(R.id.recordButton);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> PlayerManager.getInstance().isRecording());
        // The file name is set before recording starts, and for the first station it begins with
        // rock-radio_.
        assertTrue(RecordService.ACT_REC_FILE_NAME.startsWith("rock-radio_"));
        // The .mp3 ending holds because RecordService.extensionOf gives mp3 for any content type
        // that does not contain aac.
        File file = new File(RadioApplication.DOWNLOAD_DIRECTORY, RecordService.ACT_REC_FILE_NAME + ".mp3");
        // Bytes on disk show that the recorder thread is copying the stream, not just started.
        waitFor(() -> file.length() > 0);
        return file;
    }

    @Test
    public void aRecordingSavesTheStreamUntilStoppedAndTellsWhereItIs() throws Exception {
        File file = startRecording();
        // A second tap on the record button while recording asks to stop.
        click(R.id.recordButton);
        assertEquals("Stop recording", title());
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The recorder notices the stop after its current read and then posts stopRecording to the
        // UI thread, so isRecording turns false only later.
        waitFor(() -> !PlayerManager.getInstance().isRecording());
        String path = RadioApplication.DOWNLOAD_DIRECTORY_READABLE + "/" + file.getName();
        // The message shows the readable download directory with the file's name.
        assertEquals("Recording ended: " + path, message());
        // The app reports the saved path to the backend, which keeps it in its logs.
        waitFor(() -> backend.logs.stream().anyMatch(log -> log.contains(path)));
        long length = file.length();
        // An unchanged length after a pause shows the copying stopped when the recording ended.
        Thread.sleep(300);
        assertEquals(length, file.length());
    }

    @Test
    public void aCutStreamEndsTheRecordingWithOneErrorDialog() throws Exception {
        startRecording();
        // Counting the dialogs before the cut lets the test check that the failure shows exactly
        // one more.
        int shown = ShadowDialog.getShownDialogs().size();
        // Cut streams make the recorder's read end or fail, which takes its error path and calls
        // handleRecordError.
        backend.cutStreams();
        waitFor(() -> !PlayerManager.getInstance().isRecording());
        // Extra settling gives a second error dialog time to appear, if one were shown, before the
        // count.
        standin.Host.settle(2500);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("The recording stopped: the stream failed.", message());
    }

    @Test
    public void adAndCoverButtonsSwitchTheAreaAndTheSessionFollows() throws Exception {
        tapStation(0);
        // Reads the art URI from the metadata last given to the media session, as
        // MediaSessionStandIn keeps it.
        Supplier<String> artUri = () -> MediaSessionStandIn.metadata.getString(MediaMetadata.METADATA_KEY_ART_URI);
        // The cover button shows the cover area, hides the ad area and puts the station logo into
        // the session's art URI.
        click(R.id.boritoButton);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.albumCoverContainer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adSizeLayout).getVisibility());
        waitFor(() -> (backend.base() + "logo/1.png").equals(artUri.get()));

        // The ad button swaps the areas back, and the session's art URI is cleared.
        click(R.id.adButton);
        assertEquals(View.GONE, activity.findViewById(R.id.albumCoverContainer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adSizeLayout).getVisibility());
        waitFor(() -> artUri.get() == null);
    }
}
