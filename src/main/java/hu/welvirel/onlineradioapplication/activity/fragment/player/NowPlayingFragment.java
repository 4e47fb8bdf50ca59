/*
 * Runs the player's now-playing screen. It toggles playback, starts and stops stream recording,
 * requests lyrics and song recognition, lets the user pick a stream server, and switches the lower
 * panel between an ad banner and an album-art carousel. AndroidAnnotations injects the views, and
 * init() wires them. init() also registers two PlayerManager state delegates that keep the play
 * button icon and the server list in step with playback. Shared singletons hold the current
 * station and server, and each network callback moves to the UI thread before it touches views.
 * Paid features check MyGoogleBilling.allowRestrictedArea() first and open the payment layer
 * otherwise.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.exoplayer2.RenderersFactory;
import com.huawei.hms.ads.banner.BannerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.RadioApplication;
import hu.welvirel.onlineradioapplication.activity.AlarmActivity_;
import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.activity.TimerActivity_;
import hu.welvirel.onlineradioapplication.activity.VolumeActivity_;
import hu.welvirel.onlineradioapplication.activity.fragment.RadioPlayerFragment;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.LyricsResponse;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.ShazamData;
import hu.welvirel.onlineradioapplication.model.SongDetails;
import hu.welvirel.onlineradioapplication.model.StreamServer;
import hu.welvirel.onlineradioapplication.service.AdFactory;
import hu.welvirel.onlineradioapplication.service.AdmobHelper;
import hu.welvirel.onlineradioapplication.service.CCastService;
import hu.welvirel.onlineradioapplication.service.DialogBoxService;
import hu.welvirel.onlineradioapplication.service.KillableRunnable;
import hu.welvirel.onlineradioapplication.service.MyGoogleBilling;
import hu.welvirel.onlineradioapplication.service.MyLog;
import hu.welvirel.onlineradioapplication.service.RecordService;
import hu.welvirel.onlineradioapplication.service.RecordTracker;
import hu.welvirel.onlineradioapplication.util.Callback;
import hu.welvirel.onlineradioapplication.util.SpinnerAdapter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@EFragment(R.layout.fragment_now_playing)
public class NowPlayingFragment extends PlayerBaseFragment {

    /**
     * Request code passed to ActivityCompat.requestPermissions when write-storage access is asked
     * for before recording.
     */
    public static final int REQUEST_WRITE_STORAGE = 112;
    int selectorLandInitHeight = 0;
    int selectorPortInitHeight = 0;
    int selectorHeightLimit = 190;
    @ViewById(R.id.serverListCont)
    LinearLayout serverSelectorContainer;
    @ViewById(R.id.containerLayout)
    LinearLayout containerLayout;
    @ViewById(R.id.buttonsLayout)
    LinearLayout buttonsLayout;
    //SELECTED SERVER NAME
    @ViewById(R.id.selected_server_name)
    TextView selectedServerName;
    @ViewById(R.id.serverItemCont)
    RelativeLayout serverItemContainer;
    @ViewById
    SpinKitView spinKitView;
    @ViewById(R.id.localNoAdImageBtn)
    ImageButton noAdsButton;
    //PLAYER LAYOUT BUTTONS
    @ViewById(R.id.playPauseBtn)
    ImageButton playPauseButton;
    //ADS OR ALBUM
    @ViewById(R.id.adButton)
    ImageButton adButton;
    @ViewById(R.id.boritoButton)
    ImageButton boritoButton;
    @ViewById
    RelativeLayout albumArtLayout;
    @ViewById
    public RecyclerView recyclerView;

    @ViewById(R.id.player_settings_btn)
    ImageButton partPlayerSetting;
    @ViewById(R.id.recordButton)
    ImageView recordButton;
    /**
     * Time of the last main-ad refresh in seconds, not milliseconds. Starting at 0 means the first
     * updateViews() with a station always refreshes.
     */
    private long lastAdRefresh;
    @ViewById(R.id.songTitle)
    TextView songTitle;
    @ViewById(R.id.adSizeLayoutHW)
    BannerView adLayoutHW;
    @ViewById(R.id.adSizeLayout)
    LinearLayout adLayoutAD;
    @ViewById(R.id.albumCoverContainer)
    View albumContainer;
    @ViewById(R.id.album_art_holder)
    RecyclerView albumArtList;
    NowPlayingFragment npf = null;
    private String cUrl;
    /**
     * Pending delayed stop scheduled by handleRecordError(). It is kept so a newer error can kill
     * the older timer.
     */
    KillableRunnable errorHTimer;
    /**
     * Re-entry guard for song recognition. It is set in startShazamProcess() and cleared only when
     * the result arrives or the confirmation dialog is cancelled.
     */
    private Boolean shazamRunning = false;
    /**
     * Re-entry guard for the lyrics request, cleared in processLyricsResp().
     */
    private Boolean lyricsRunning = false;
    SongListClickedListener songListClickedListener;
    /**
     * Adapter of the server RecyclerView. It starts with an empty list and is refilled by a state
     * delegate on every playback update.
     */
    private NowPlayingServerListAdapter mAdapter;
    /**
     * Adapter behind the album-art carousel. It holds the recent-song history and any recognised
     * songs added to it.
     */
    HorizontalSongListAdapter songListAdapter;
    private Spinner spinner;
    protected Boolean isPaused = false;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * True when the ad banner, rather than album art, is shown. Subscribers get false in init(),
     * and the two panel buttons flip it.
     */
    private boolean isAdSelected = true;
    private boolean adDidload = false;
    /**
     * Id of the newest song from the last history fetch, used as the key for the lyrics request.
     * Before the first fetch it is the empty string.
     */
    private String lastSongRsid = "";
    /**
     * Obtained from RadioApplication in playPauseRecord(). It performs the actual stream download.
     */
    private RecordTracker recordTracker;
    private String recordingTarget = "";
    int lastOrientation = 1;
    private boolean firstOpen = false;
    private ViewGroup myContainer = null;
    private LayoutInflater myInflater = null;
    private Bundle mySavedInstanceState = null;
    public RadioManager radioManager = RadioManager.getInstance();
    public FirebaseManager firebaseManager = FirebaseManager.getInstance();
    NetworkManager networkManager = NetworkManager.getInstance();
    PlayerManager playerManager = PlayerManager.getInstance();

    /**
     * Play/pause button handler. While a podcast is active (station type 1) the press does not
     * toggle playback: it returns the station to radio mode and clears the podcast. Otherwise it
     * stops the player if it is playing or buffering, and starts it in any other state.
     */
    @Click({R.id.playPauseBtn})
    public void playTogglePressed() {
        RadioStation actualStation = radioManager.getActualStation();
        try {
            if (actualStation != null && actualStation.getStationType() == 1) {
                reloadRadioStreamAfterPodcast(true);
            } else {
                if (playerManager.getCurrentState() != null &&
                        (playerManager.getCurrentState().getState() == PlaybackStateCompat.STATE_PLAYING
                                || playerManager.getCurrentState().getState() == PlaybackStateCompat.STATE_BUFFERING)) {
                    playerManager.close();
                } else {
                    playerManager.play();
                }
            }
        } catch (Exception e) {
            // A failure in the player command is reported and swallowed, so the button animation
            // and the analytics event below still run.
            networkManager.sendLogToAdmin(e);
        }

        if (playPauseButton == null) return;
        // The icon fades out over 200 ms, is swapped at the invisible midpoint by
        // setBigPlayButtonImage(), and fades back in over 200 ms. The swap happens after the
        // player command, so it reflects the new state if that state is already known.
        playPauseButton.animate()
                .alpha(0f)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        setBigPlayButtonImage();
                        playPauseButton.animate()
                                .alpha(1).setDuration(200)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                    }
                                });
                    }
                });

        // The analytics event is sent only when a station is selected, because its id and name
        // fill the bundle.
        if (actualStation != null) {
            Bundle bundle = new Bundle();
            bundle.putString("station_id",   actualStation.getRid());
            bundle.putString("station_name", actualStation.getR_name());
            firebaseManager.logEvent("station_play_pause",bundle);
        }
    }

    /**
     * Switches a station that is playing a podcast back to plain radio. It marks the current
     * podcast entry with status 1 in the podcast list, sets the station type to 0 and the podcast
     * index to -1. It does nothing for stations that are not in podcast mode.
     */
    public void reloadRadioStreamAfterPodcast(Boolean clearPodcast){
        RadioStation actualStation = radioManager.getActualStation();
        if (actualStation != null && actualStation.getStationType() == 1) { // 1 = Podcast player
            ((MainActivity) playerManager.getActivity()).getPlayerFragment().getPodcastListFragment().setPausePlayPodcastStatus(actualStation.getActPodcastIndex(), 1);
            actualStation.setStationType(0); // Set back to Radio
            actualStation.setActPodcastIndex(-1);
            if(clearPodcast){
                // When asked, the media session is told to play the special media id
                // "clearPodcast" so the service drops the podcast stream.
                getActivity().getMediaController().getTransportControls().playFromMediaId("clearPodcast",null);
            }
        }
    }

    /**
     * Picks the big button icon from the current state. Podcast mode always shows play. Otherwise
     * playing or buffering shows pause, and every other state, including a null state, shows play.
     */
    public void setBigPlayButtonImage(){
        try {
            RadioStation actualStation = radioManager.getActualStation();
            if (actualStation != null && actualStation.getStationType() == 1) { // 1 = Podcast player
                playPauseButton.setImageResource(R.mipmap.play);
            } else {
                if (playerManager.getCurrentState() != null &&
                        (playerManager.getCurrentState().getState() == PlaybackStateCompat.STATE_PLAYING
                                || playerManager.getCurrentState().getState() == PlaybackStateCompat.STATE_BUFFERING)) {
                    playPauseButton.setImageResource(R.mipmap.pause);
                } else {
                    playPauseButton.setImageResource(R.mipmap.play);
                }
            }
        }catch (Exception e){
            networkManager.sendLogToAdmin(e);
        }
    }

    /**
     * Skips to the next station through the player. If no station is selected, the analytics
     * bundle throws after next() has already run, and the error is only reported.
     */
    public void nextPressed() {
        try {
            playerManager.next();
            Bundle bundle = new Bundle();
            bundle.putString("station_id",   radioManager.getActualStation().getRid());
            bundle.putString("station_name", radioManager.getActualStation().getR_name());
            firebaseManager.logEvent("next_pressed",bundle);
        }catch (Exception e){
            networkManager.sendLogToAdmin(e);
        }
    }

    /**
     * Mirror of nextPressed() for the previous station, with the same order: the player command
     * runs first, then the event is logged.
     */
    public void prevPressed() {
        try {
            playerManager.prev();
            Bundle bundle = new Bundle();
            bundle.putString("station_id",   radioManager.getActualStation().getRid());
            bundle.putString("station_name", radioManager.getActualStation().getR_name());
            firebaseManager.logEvent("prev_pressed",bundle);
        }catch (Exception e){
            networkManager.sendLogToAdmin(e);
        }
    }

    /**
     * Gate for lyrics. Subscribers start the request at once, and others see the payment layer
     * titled with the lyrics label. The event records is_subscribed as "1" or "0", and includes
     * station id and name only when a station is selected.
     */
    public void lyricsPressed(){
        RadioStation actualStation = radioManager.getActualStation();
        Bundle bundle = new Bundle();
        if(actualStation != null) {
            bundle.putString("station_id", actualStation.getRid());
            bundle.putString("station_name", actualStation.getR_name());
        }

        if(MyGoogleBilling.getInstance().allowRestrictedArea()){
            startLyricsProcess();
            bundle.putString("is_subscribed", "1");
        }else{
            MyGoogleBilling
                    .getInstance()
                    .openPaymantLayer(getActivity(), networkManager.getLocalized("app-lyrics-title"));
            bundle.putString("is_subscribed", "0");
        }

        firebaseManager.logEvent("lyrics_pressed",bundle);
    }

    /**
     * Hides the album cover and shows the loading spinner while lyrics are fetched for
     * lastSongRsid. A second call while a request is pending returns immediately.
     */
    protected void startLyricsProcess(){
        if(lyricsRunning) return;
        lyricsRunning = true;

        containerLayout.findViewById(R.id.album_cover_container).setVisibility(View.GONE);
        spinKitView.setVisibility(View.VISIBLE);
        networkManager.getLyrics(lastSongRsid, new Callback<LyricsResponse>() {
            @Override
            public void handle(LyricsResponse result) {
                processLyricsResp(result);
            }
        });

    }

    /**
     * The visible settings button only opens the dropdown of the hidden spinner built in
     * initSettingsMenu().
     */
    @Click({R.id.player_settings_btn})
    public void partPlayerSettingsPressed(){
        spinner.performClick();
    }

    /**
     * Builds the settings dropdown: volume, alarm, timer and lyrics, followed by a blank title
     * with drawable 0 as a placeholder entry. Clicks are dispatched by comparing the chosen title
     * with the localized strings, not by index. The four localized titles must therefore differ
     * from each other, or the earlier branch wins.
     */
    protected void initSettingsMenu(){
        final String[] spinnerTitles =
                new String[]{
                        networkManager.getLocalized("app-volume-settings"),
                        networkManager.getLocalized("app-alarm-title"),
                        networkManager.getLocalized("app-timer-title"),
                        networkManager.getLocalized("app-lyrics-title"),
                        " "};
        int[] spinnerDrawables =
                new int[]{
                        R.drawable.ic_volume_up_solid,
                        R.mipmap.ebreszto,
                        R.mipmap.idozito,
                        R.mipmap.lyrics_btn,
                        0};

        // The spinner is looked up in the activity's view hierarchy, not in this fragment's view.
        spinner = getActivity().findViewById(R.id.player_settings_list);
        final SpinnerAdapter spinnerArrayAdapter = new SpinnerAdapter(getActivity().getApplicationContext(), spinnerTitles, spinnerDrawables, R.color.white);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item); // The drop down view
        spinner.setAdapter(spinnerArrayAdapter);
        // The selection is parked at getCount() without animation. The listener ignores that
        // position, and returning to it after each pick means choosing the same item again is
        // still a change, so the event still fires.
        spinner.setSelection(spinnerArrayAdapter.getCount(), false);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Ignores the park position set here and at the end of the handler, so resetting
                // the selection does not reopen anything.
                if(spinnerArrayAdapter.getCount() == position) return;

                Bundle bundle = new Bundle();

                if(spinnerTitles[position].equals(networkManager.getLocalized("app-volume-settings"))){
                    Intent intent = new Intent(getActivity(), VolumeActivity_.class);
                    startActivity(intent);
                }else if(spinnerTitles[position].equals(networkManager.getLocalized("app-alarm-title"))){
                    Intent intent = new Intent(getActivity(), AlarmActivity_.class);
                    // The alarm and timer screens start for a result using request codes defined
                    // in RadioPlayerFragment. Their results therefore come back through this
                    // fragment's onActivityResult.
                    startActivityForResult(intent, RadioPlayerFragment.ALARM_ACTIVITY_CODE);
                }else if(spinnerTitles[position].equals(networkManager.getLocalized("app-timer-title"))){
                    Intent intent = new Intent(getActivity(), TimerActivity_.class);
                    startActivityForResult(intent, RadioPlayerFragment.TIMER_ACTIVITY_CODE);
                }else if(spinnerTitles[position].equals(networkManager.getLocalized("app-lyrics-title"))){
                    lyricsPressed();
                }
                /**
                 * Log event
                 */
                firebaseManager.logEvent("player_settings_menu_click",bundle);
                spinner.setSelection(spinnerArrayAdapter.getCount(), false);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }



    /**
     * Runs on the UI thread because the network callback may arrive on another thread. A non-null
     * response opens a dialog titled with the current song title and holding the lyrics text. In
     * every case it hides the spinner, shows the album cover again and clears lyricsRunning so the
     * next request can start.
     */
    protected void processLyricsResp(final LyricsResponse result){
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(result != null) DialogBoxService.getInstance()
                            .showDialog(
                                    getActivity(),
                                    songTitle.getText().toString(),
                                    result.getTxt(),
                                    networkManager.getLocalized("app-ok"),
                                    0,
                                    null
                                    );
                    spinKitView.setVisibility(View.GONE);
                    containerLayout.findViewById(R.id.album_cover_container).setVisibility(View.VISIBLE);
                    lyricsRunning = false;
                }
            });
        }
    }

    /**
     * Song recognition entry point. It returns without logging when no station is selected.
     * Otherwise it gates on subscription like lyricsPressed() and logs is_subscribed.
     */
    @Click({R.id.shazamBtn})
    public void shazamPressed() {
        RadioStation actualStation = radioManager.getActualStation();
        if(actualStation == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("station_id", actualStation.getRid());
        bundle.putString("station_name", actualStation.getR_name());

        if (MyGoogleBilling.getInstance().allowRestrictedArea()) {
            startShazamProcess();
            bundle.putString("is_subscribed", "1");
        } else {
            MyGoogleBilling
                    .getInstance()
                    .openPaymantLayer(getActivity(), networkManager.getLocalized("app-shazam-title"));
            bundle.putString("is_subscribed", "0");
        }

        firebaseManager.logEvent("shazam_pressed", bundle);
    }

    /**
     * Starts recognition at most once at a time. For stations whose r_yvideo field is "1", a
     * confirmation dialog comes first. Its message template has {actSong} replaced by the current
     * song title. Cancelling clears shazamRunning, while OK runs the detection.
     */
    protected void startShazamProcess(){

        if (shazamRunning) {
            return;
        }

        shazamRunning = true;

        // Video stations ask for confirmation first
        if (radioManager.getActualStation().getR_yvideo().equals("1")) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(networkManager.getLocalized("app-shazam-title"));

            Map<String, String > aVars = new HashMap<>();
            aVars.put("{actSong}", songTitle.getText().toString());

            builder.setMessage(networkManager.getLocalized("app-shazam-dialog-txt", aVars));
            builder.setPositiveButton(networkManager.getLocalized("app-ok"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getSongDetailsWithShazam();
                    dialog.dismiss();
                }

            });

            builder.setNegativeButton(networkManager.getLocalized("app-cancel"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    shazamRunning = false;
                }
            });

            builder.show();

        } else {
            // Start new
            getSongDetailsWithShazam();
        }
    }

    /**
     * Asks the network layer to identify what plays on the current station and server, showing the
     * spinner meanwhile. The handler does all its work on the UI thread and only if the activity
     * still exists.
     */
    protected void getSongDetailsWithShazam() {
        containerLayout.findViewById(R.id.album_cover_container).setVisibility(View.GONE);
        spinKitView.setVisibility(View.VISIBLE);

        networkManager.getShazam(radioManager.getActualStation(), radioManager.getActualServer(), new Callback<ShazamData>() {
            @Override
            public void handle(final ShazamData result) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            spinKitView.setVisibility(View.GONE);
                            containerLayout.findViewById(R.id.album_cover_container).setVisibility(View.VISIBLE);

                            if (result != null) {
                                // The recognised song becomes a carousel entry: artist, title and
                                // the two image URLs come from the result, and the fallback image
                                // is the station's 250x250 play artwork.
                                SongDetails songDetails = new SongDetails();

                                songDetails.setRs_artist(result.getArtist());
                                songDetails.setRs_track(result.getTitle());
                                songDetails.setITunesImageUrl(result.getItunes());
                                songDetails.setYTImageUrl(result.getYoutube());

                                songDetails.setImageUrl(radioManager.getActualStation().getSettings().getPlay_250_250());

                                Toast.makeText(getActivity(), result.getArtist() + " - " + result.getTitle(), Toast.LENGTH_LONG).show();
                                songListAdapter.addShazamItem(songDetails);
                            } else {
                                Toast.makeText(getActivity(), networkManager.getLocalized("app-shazam-fail"), Toast.LENGTH_LONG).show();
                            }

                            // Cleared in both the success and the failure branch so recognition
                            // can be retried.
                            shazamRunning = false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Record button handler. It logs the press with the subscription flag first, then returns
     * early for non-subscribers (payment layer) and when a recording is active while
     * RecordService.CONVERTER_RUNNING is set (attention dialog). Past those checks it shows a
     * start or stop confirmation dialog.
     */
    @Click({R.id.recordButton})
    public void recordPressed() {
        RadioStation actualStation = radioManager.getActualStation();
        if(actualStation == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("station_id",   actualStation.getRid());
        bundle.putString("station_name", actualStation.getR_name());
        bundle.putString("is_subscribed", MyGoogleBilling.getInstance().allowRestrictedArea() ? "1" : "0");

        firebaseManager.logEvent("record_pressed",bundle);

        if (!MyGoogleBilling.getInstance().allowRestrictedArea()) {
            MyGoogleBilling.getInstance().openPaymantLayer(getActivity(), networkManager.getLocalized("app-rec_title"));
            return;
        }else if(playerManager.isRecording() && RecordService.CONVERTER_RUNNING) {
            DialogBoxService
                    .getInstance()
                    .showDialog(getActivity(), networkManager.getLocalized("app-attention"), networkManager.getLocalized("app-record-cstart"), networkManager.getLocalized("app-ok"), 0, null);
            return;
        }

        // Below Android Q, write-storage permission is requested here. The request is asynchronous
        // and the dialog below is shown without waiting for the answer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            requestPermission(getActivity());
        }
        npf = this;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(networkManager.getLocalized(playerManager.isRecording() ? "app-rec_stop_title" : "app-rec_title"));

        Boolean recording = playerManager.isRecording();
        String copyright =  networkManager.getLocalized("app-rec-start-copyright") + "\r\n\r\n";

        builder.setMessage(recording ? networkManager.getLocalized("app-rec_stop_message") : copyright + networkManager.getLocalized("app-rec_message"));

        builder.setPositiveButton(networkManager.getLocalized("app-ok"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starting a recording sets the static file name and extension that
                        // stopRecording() later uses to build the output path.
                        if (!playerManager.isRecording()) {
                            // Stream type detection for the recording server runs on a new thread,
                            // so the UI thread does not wait. ACT_REC_FILE_EXT is written whenever
                            // that thread finishes.
                            new Thread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            cUrl = radioManager.getRecActualServer().getRsu_url();
                                            RecordService.ACT_REC_FILE_EXT = RecordService.detectStreamType(cUrl);
                                        }
                                    }
                            ).start();
                            // The file name is the station's URL name, an underscore, and the
                            // current time in the pattern yy-MM-dd HH_mm_ss. Underscores replace
                            // colons in the time part.
                            SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH_mm_ss");
                            RecordService.ACT_REC_FILE_NAME = radioManager.getActualStation().getR_urlname() + "_" + formatter.format(new Date());

                            // The button pulses between normal size and 1.2x, one second each way,
                            // repeating in reverse without end. The animator is stored in the
                            // view's tag so stopRecording() can find and cancel it.
                            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(
                                    recordButton,
                                    PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                                    PropertyValuesHolder.ofFloat("scaleY", 1.2f));
                            anim.setDuration(1000);
                            anim.setRepeatCount(ObjectAnimator.INFINITE);
                            anim.setRepeatMode(ObjectAnimator.REVERSE);
                            anim.start();
                            recordButton.setTag(anim);

                            // If starting fails, it ends as a recorder error: stopRecording sends
                            // the stop, clears the flag, ends the pulse and shows the error.
                            try {
                                playerManager.setRecording(true);
                                playPauseRecord(true);
                            }catch (Exception e) {
                                MyLog.addMessage(e.toString());
                                stopRecording(networkManager.getLocalized("app-recorder-error"));
                            }
                        }else {
                            // When a recording is already running, confirming only toggles the
                            // record tracker with playWhenReady false.
                            playPauseRecord(false);
                        }
                        dialog.dismiss();
                    }

        }).setNegativeButton(networkManager.getLocalized("app-cancel"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        if (!recording) {
            builder.setNeutralButton(networkManager.getLocalized("app-rec-info-btn"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://euipo.europa.eu/ohimportal/es/web/observatory/faqs-on-copyright-es#8"));
                    startActivity(intent);
                }

            });
        }

        builder.show();
    }

    /**
     * Ends an active recording and tells the user where it went. It clears the flag, stops the
     * tracker and cancels the pulse animator from the button's tag. It then animates the button
     * back to scale 1.0 over a second, shows a dialog and sends the log buffer to the admin. It
     * does nothing if no recording is active. If the tag holds no animator, it returns before the
     * dialog.
     */
    public void stopRecording(String recordingTarget) {
        if (playerManager.isRecording()) {
            playerManager.setRecording(false);
            playPauseRecord(false);

            recordButton.clearAnimation();
            ObjectAnimator objectAnimator = (ObjectAnimator)recordButton.getTag();
            if(objectAnimator == null) return;
            objectAnimator.cancel();
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(recordButton, PropertyValuesHolder.ofFloat("scaleX", 1.0f), PropertyValuesHolder.ofFloat("scaleY", 1.0f));
            anim.setDuration(1000);
            anim.start();

            String wavPath = RadioApplication.DOWNLOAD_DIRECTORY + "/" + RecordService.ACT_REC_FILE_NAME + "." + RecordService.ACT_REC_FILE_EXT;
            MyLog.addMessage(wavPath);

            // The error text passes through unchanged. Any other argument is a path and gets the
            // localized "recording ended" prefix plus a space, for example "<app-record-cend>
            // <readable dir>/name.ext".
            String targetTranslated = networkManager.getLocalized("app-recorder-error").equals(recordingTarget) ? recordingTarget : networkManager.getLocalized("app-record-cend") + " " + recordingTarget;

            DialogBoxService.
                    getInstance()
                    .showDialog(
                            getActivity(),
                            networkManager.getLocalized("app-attention"),
                            targetTranslated,
                            networkManager.getLocalized("app-ok"),
                            0,
                            null
                    );
            MyLog.addMessage(recordingTarget);
            NetworkManager.getInstance().sendLogToAdmin(null, MyLog.getBuffer(true));
        }
    }

    /**
     * Stops with the readable download directory, the static file name and its extension joined
     * into the message path.
     */
    public void stopRecording(){
        String recordingTarget = RecordService.ACT_REC_FILE_NAME + "." +
                RecordService.ACT_REC_FILE_EXT;
        stopRecording(String.format("%s/%s", RadioApplication.DOWNLOAD_DIRECTORY_READABLE, recordingTarget));
    }

    /**
     * Toggles the recorder's download of the current recording stream. RecordService receives the
     * activity and network manager through static fields before anything starts. The URL comes
     * from getRecActualServer(), but only when an actual server is set. Otherwise the previous
     * cUrl is reused.
     */
    public void playPauseRecord(Boolean playWhenReady){
        RecordService.mainActivity = (MainActivity)getActivity();
        RecordService.networkManager = this.networkManager;

        if(radioManager.getActualServer() != null) {
            cUrl = radioManager.getRecActualServer().getRsu_url();
            // For server URLs containing either of these two substrings, the https host prefix is
            // replaced by a fixed http host and port before the URL is used.
            if (cUrl.indexOf("radio-zu") > -1 || cUrl.indexOf("romantic-fm") > -1){
                cUrl = cUrl.replace("https://rdstrm.com", "http://203.0.113.10:8000");
            }
        }
        RadioApplication application = (RadioApplication) getActivity().getApplication();
        RenderersFactory renderersFactory = application.buildRenderersFactory(false);

        recordTracker = application.getRecordTracker();
        // The download label and "mp3" are passed as fixed values. playWhenReady true starts the
        // download and false pauses or stops it, as the tracker decides.
        recordTracker.toggleDownload("Some Radio", Uri.parse(cUrl), "mp3", renderersFactory, playWhenReady);
    }

    /**
     * Reports whether a service with the given class name appears in the activity manager's
     * running-service list, scanning up to Integer.MAX_VALUE entries.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Debounces recorder errors on the UI thread. Each call kills any pending timer and schedules
     * a fresh one 2000 ms later, which stops the recording with the error message. Errors arriving
     * closer together than that keep pushing the stop back.
     */
    public void handleRecordError(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Handler h = new Handler();
                if(errorHTimer != null){
                    errorHTimer.kill();
                    h.removeCallbacks(errorHTimer);
                }

                errorHTimer = new KillableRunnable() {
                    @Override
                    public void doWork() {
                        NowPlayingFragment.this.stopRecording(networkManager.getLocalized("app-recorder-error"));
                    }
                };

                h.postDelayed(errorHTimer, 2000);
            }
        });
    }

    /**
     * Asks for write-storage permission only when it is not already granted. The answer is
     * delivered to the activity's permission callback with request code 112.
     */
    private void requestPermission(Activity context) {
        boolean hasPermission = (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
        }
    }

    /**
     * Tapping the song title forwards to the player fragment with true. Any failure, including a
     * host that is not MainActivity, is reported rather than thrown.
     */
    @Click({R.id.songTitle})
    public void songTitlePressed() {
        try {
            ((MainActivity) getActivity()).getPlayerFragment().songButtonClicked(true);
        } catch (Exception e) {
            networkManager.sendLogToAdmin(e);
        }
    }

    public boolean getIsAdSelected() {
        return isAdSelected;
    }

    @Click({R.id.adButton})
    public void adButtonPressed() {
        adButtonPressed(false);
    }

    /**
     * Switches the lower panel to the ad banner. It sets isAdSelected, tints the ad button white
     * and the album button grey, hides album art, logs the event if a station is selected, and
     * broadcasts so the media session can refresh.
     */
    public void adButtonPressed(Boolean loud) {
        isAdSelected = true;
        boritoButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.unselectedColor));
        adButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));

        setAdLayoutVisibility(View.VISIBLE);
        albumContainer.setVisibility(View.GONE);

        if(radioManager.getActualStation() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("station_id",   radioManager.getActualStation().getRid());
            bundle.putString("station_name", radioManager.getActualStation().getR_name());
            firebaseManager.logEvent("ads_pressed", bundle);
        }
        refreshMediaSession();
    }

    @Click({R.id.boritoButton})
    public void boritoButtonPressed() {
        boritoButtonPressed(false);
    }

    /**
     * Switches the lower panel to album art, the reverse of adButtonPressed(). It also reloads the
     * song history so the carousel is current when it becomes visible.
     */
    public void boritoButtonPressed(Boolean loud) {
        isAdSelected = false;
        adButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.unselectedColor));
        boritoButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
        setAdLayoutVisibility(View.GONE);
        albumContainer.setVisibility(View.VISIBLE);

        if(radioManager.getActualStation() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("station_id",   radioManager.getActualStation().getRid());
            bundle.putString("station_name", radioManager.getActualStation().getR_name());
            firebaseManager.logEvent("albumart_pressed", bundle);
        }
        refreshMediaSession();
        updateSongList();
    }

    /**
     * Sends an implicit broadcast with the action nowplaying.adbtn.press after the panel changes,
     * so any registered receiver can react.
     */
    private void refreshMediaSession(){
        Intent intent = new Intent();
        intent.setAction("nowplaying.adbtn.press");
        getActivity().sendBroadcast(intent);
    }

    /**
     * Opens the payment layer titled "remove ads" and logs a click event.
     */
    @Click({R.id.localNoAdImageBtn})
    public void noAdsButtonPressed(){
        Log.e("K", "noAdsButtonPressed");
        MyGoogleBilling.getInstance().openPaymantLayer(getActivity(), networkManager.getLocalized("app-remove-ads"));
        firebaseManager.logEvent("noAdsButton","click");
    }

    /**
     * Records the inflater, container, saved state and current orientation before the normal view
     * creation continues. firstOpen marks that a fresh view was just built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        firstOpen = true;
        this.myInflater = inflater;
        this.myContainer = container;
        this.mySavedInstanceState = savedInstanceState;
        lastOrientation = this.getActivity().getResources().getConfiguration().orientation;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Runs once the injected views exist. Non-subscribers get ads, plus the no-ads button when
     * extra ads are allowed. Subscribers lose the panel buttons and get full-size album art with a
     * 10 px top margin. initServerSelector() must run before the delegates below are registered,
     * because the second delegate uses mAdapter.
     */
    @AfterViews
    public void init() {
        if (!MyGoogleBilling.getInstance().allowRestrictedArea()) {
            MyLog.addMessage("Reklám refresh!");
            try
            {
                AdFactory.getInstance(getActivity())
                        .showMainRadioAds(getActivity());
            }
            catch (Exception ex)
            {
                Log.e("K", ex.toString());
            }

            if(AdmobHelper.getInstance().allowExtraAds(getActivity())){
                noAdsButton.setVisibility(View.VISIBLE);
            }
        } else {
            isAdSelected = false;
            buttonsLayout.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 10, 0, 0);
            albumArtLayout.setLayoutParams(params);
        }

        initSettingsMenu();
        initSongListRecyclerView();
        spinKitView.setVisibility(View.GONE);
        // Creates mAdapter. Without this the server-list delegate would hit a null adapter on the
        // first state update.
        initServerSelector();

        // The content is stacked vertically in portrait and placed side by side in any other
        // orientation.
        if (containerLayout != null) {
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                containerLayout.setOrientation(LinearLayout.VERTICAL);
            }else{
                containerLayout.setOrientation(LinearLayout.HORIZONTAL);
            }
        }

        // First delegate: on every playback state change, update the big play icon, provided the
        // button view is still bound.
        playerManager.addDelegate(new PlayerManager.StateUpdate() {
            @Override
            public void actualStateUpdated(PlaybackStateCompat playbackState) {
                if(playPauseButton != null) {
                    setBigPlayButtonImage();
                }
            }
        });

        // Second delegate: reloads the server list from the current station, marks the connected
        // server by its list index and redraws. If the actual server is not in the list, indexOf
        // gives -1.
        playerManager.addDelegate(new PlayerManager.StateUpdate() {
            @Override
            public void actualStateUpdated(final PlaybackStateCompat playbackState) {
                if(radioManager.getActualStation() != null) {
                    mAdapter.setActRadioStation(radioManager.getActualStation());
                    final List<StreamServer> servers = radioManager.getActualStation().getServers();
                    mAdapter.setDataset(servers);
                    mAdapter.setSelectedItem(radioManager.getActualStation().getServers().indexOf(radioManager.getActualServer()));
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        updateViews();

        // Cast button setup failures are ignored, so the rest of the screen still works.
        try {
            CCastService.getInstance().initCastButton(getActivity(), getActivity().findViewById(R.id.castButton));
        }catch (Exception e){

        }
    }

    /**
     * Sets up the album-art carousel. Taps anywhere in the list are forwarded to
     * songListClickedListener when one is set. Centring an item copies that song's text into
     * songTitle, and CenterScrollListener snaps the list to the nearest item after a scroll.
     */
    void initSongListRecyclerView() {

        songListAdapter = new HorizontalSongListAdapter();
        songListAdapter.setListener(() -> {
            if (songListClickedListener != null) songListClickedListener.onSongListClicked();
        });
        final CarouselLayoutManager layoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, true);
        layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        layoutManager.addOnItemSelectionListener(adapterPosition -> songTitle.setText(songListAdapter.getSongAt(adapterPosition)));

        albumArtList.setHasFixedSize(true);
        albumArtList.setLayoutManager(layoutManager);
        albumArtList.setAdapter(songListAdapter);
        albumArtList.addOnScrollListener(new CenterScrollListener());
    }

    /**
     * Makes the server RecyclerView the view that the activity's sliding panel treats as its
     * scrollable child.
     */
    public void setScrollableList(){
        ((MainActivity)getActivity()).getSlidingUpPanelLayout().setScrollableView(recyclerView);
    }

    /**
     * Refreshes the screen for the current station. Subscribers get the panel reset first. With a
     * station selected, ads refresh at most once per 120 seconds. For example, lastAdRefresh 1000
     * and now 1100 gives 1000 < 980, false, so no refresh; at 1121 the threshold is 1001 and ads
     * reload. The server selector and song history are refreshed each time.
     */
    @Override
    public void updateViews() {
        if(MyGoogleBilling.getInstance().allowRestrictedArea()) refreshAdsCoverBtnStatus();
        if (radioManager != null && radioManager.getActualStation() != null) {
            long tsLong = System.currentTimeMillis()/1000;
            if(lastAdRefresh < (tsLong - 120)){
                lastAdRefresh = tsLong;
                if(!MyGoogleBilling.getInstance().allowRestrictedArea()) {
                    AdFactory.getInstance(getActivity()).showMainRadioAds(getActivity());
                }
            }
            initServerSelectorView(true);
            updateSongs();
        }
    }

    /**
     * Fetches the station's recent songs and fills the carousel on the UI thread, skipping the
     * update if the activity is gone or finishing. The list arrives newest first. For example, [C,
     * B, A] stores C's id for lyrics, is reversed to [A, B, C], scrolls to position 2 and shows
     * C's title.
     */
    private void updateSongList() {
        networkManager.songs(radioManager.getActualStation(), radioManager.getActualServer(), new Callback<List<SongDetails>>() {
            @Override
            public void handle(final List<SongDetails> result) {
                if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (result.size() > 0 && albumArtList != null) {
                                    // The newest song comes first; lyrics are asked for it.
                                    lastSongRsid = result.get(0).getRs_id();
                                    Collections.reverse(result);
                                    // If the carousel already held songs, the scroll is animated.
                                    // On the first fill it jumps straight to the end.
                                    if (songListAdapter.songList.size() > 0) {
                                        songListAdapter.setItems(result);
                                        albumArtList.smoothScrollToPosition(result.size() - 1);
                                    } else {
                                        songListAdapter.setItems(result);
                                        albumArtList.scrollToPosition(result.size() - 1);
                                    }
                                    songTitle.setText(songListAdapter.getSongAt(result.size() - 1));
                                } else {
                                    setEmptyHistoryList();
                                }
                            } catch (Exception e) {
                                networkManager.sendLogToAdmin(e, "Result: " + result);
                            }
                        }
                    });
                }
            }
        });
    }

    private void updateSongs() {
        if (radioManager.getActualStation() == null) return;

        updateSongList();
    }

    /**
     * Builds a one-item carousel when there is no history. The program title is used if present,
     * otherwise the station slogan. A slogan that is null, empty or the text "null" leaves the
     * title alone and uses the station name as the track. Otherwise the slogan becomes both the
     * title and the artist.
     */
    private void setEmptyHistoryList() {
        RadioStation station = radioManager.getActualStation();
        if (station == null || songTitle == null) return;

        SongDetails song = new SongDetails();
        final String radioTitle = station.getR_name();
        final String actSlogan = (station.getActProgram().getTitle() != null && !station.getActProgram().getTitle().equals("")) ? station.getActProgram().getTitle() : station.getR_slogen();

        if (actSlogan == null || actSlogan.equals("") || actSlogan.equals("null")) {
            song.setRs_track(radioTitle);
        } else {
            songTitle.setText(actSlogan);
            song.setRs_artist(actSlogan);
        }

        song.setImageUrl(station.getSettings().getPlay_250_250());
        songListAdapter.setItems(Arrays.asList(song));
    }

    private void initServerSelectorView(Boolean forced){
        try
        {
            setServerSelectorView();
        }catch (Exception ex){
            RadioStation actualStation = radioManager.getActualStation();
            networkManager.sendLogToAdmin(ex, "ACT RADIO: "+(actualStation != null ? actualStation.getR_name() : "-"));
        }
    }

    /**
     * Shows the single selected-server row instead of the list and labels it with the actual
     * server's formatted name. Tapping the row opens a chooser of the station's servers. No click
     * handler is attached when there is no actual server.
     */
    private void setServerSelectorView() {
        if(radioManager.getActualStation() == null || getActivity() == null || getActivity().getResources() == null) return;
        recyclerView.setVisibility(View.GONE);
        serverItemContainer.setVisibility(View.VISIBLE);

        if(radioManager.getActualServer() != null) {
            selectedServerName.setText(radioManager.getActualServer().getFormattedName());
            serverItemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(networkManager.getLocalized("app-servers_title"));

                RadioStation station = radioManager.getActualStation();
                if(station == null) return;
                // Opening the chooser already returns the station to radio mode, even if the user
                // then cancels.
                station.setStationType(0); //set back to radio
                station.setActPodcastIndex(-1);

                final List<StreamServer> servers = station.getServers();
                final ArrayAdapter<StreamServer> arrayAdapter = new ArrayAdapter<StreamServer>(
                        getActivity(),
                        android.R.layout.select_dialog_item);

                arrayAdapter.addAll(servers);
                builder.setNegativeButton(networkManager.getLocalized("app-cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking a server makes it current, relabels the row and reconnects the
                        // player to that stream.
                        radioManager.setActualServer(servers.get(which));
                        selectedServerName.setText(radioManager.getActualServer().getFormattedName());
                        playerManager.connect();
                    }
                });

                builder.show();

                }
            });
        }
    }

    /**
     * The server list uses a one-column grid, which behaves as a vertical list. The adapter starts
     * empty and gets its four status labels up front. A tap resets any podcast mode, selects that
     * server and reconnects.
     */
    private void initServerSelector(){
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);

        mAdapter = new NowPlayingServerListAdapter(getActivity(), Collections.<StreamServer>emptyList());
        mAdapter.setTexts(networkManager.getLocalized("app-server_connected"), networkManager.getLocalized("app-server_error"), networkManager.getLocalized("app-server_connecting"), networkManager.getLocalized("app-server_buffering"));
        mAdapter.setOnItemClickListener(new NowPlayingServerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StreamServer server) {
                RadioStation station = radioManager.getActualStation();
                if(station != null) {
                    station.setStationType(0); //Set back to radio
                    station.setActPodcastIndex(-1);
                }
                radioManager.setActualServer(server);
                playerManager.connect();
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Applies the ad-or-album state to the views. Subscribers always get album art at full size
     * with the panel buttons hidden. That branch returns early if the layouts are not bound yet.
     * Non-subscribers see the panel that isAdSelected names, with matching button tints, plus the
     * no-ads button when extra ads are allowed.
     */
    private void refreshAdsCoverBtnStatus() {
        if (MyGoogleBilling.getInstance().allowRestrictedArea()) {
            if(buttonsLayout == null || albumArtList == null) return;
            setAdLayoutVisibility(View.GONE);
            buttonsLayout.setVisibility(View.GONE);
            albumContainer.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 10, 0, 0);
            albumArtLayout.setLayoutParams(params);
        } else {
            if (isAdSelected) {
                boritoButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.unselectedColor));
                adButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));

                albumContainer.setVisibility(View.GONE);
                setAdLayoutVisibility(View.VISIBLE);
            } else {
                adButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.unselectedColor));
                boritoButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));

                setAdLayoutVisibility(View.GONE);
                albumContainer.setVisibility(View.VISIBLE);
            }

            if(!MyGoogleBilling.getInstance().allowRestrictedArea() && AdmobHelper.getInstance().allowExtraAds(getActivity())){
                noAdsButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Exactly one of the two ad containers is toggled. When the ad helper type equals the literal
     * "Huaw", the BannerView is used, and otherwise the LinearLayout.
     */
    private void setAdLayoutVisibility(int visibility){
        if(AdFactory.getInstance(getActivity()).getAdhelperType().equals("Huaw")){
            adLayoutHW.setVisibility(visibility);
        }else{
            adLayoutAD.setVisibility(visibility);
        }
    }

    /**
     * Only one listener is kept. A later call replaces the earlier one, and null turns carousel
     * taps off.
     */
    public void setOnSongListListener(SongListClickedListener songListListener) {
        this.songListClickedListener = songListListener;
    }

    /**
     * Callback fired when an item in the album-art carousel is tapped.
     */
    public interface SongListClickedListener{
        void onSongListClicked();
    }

}
