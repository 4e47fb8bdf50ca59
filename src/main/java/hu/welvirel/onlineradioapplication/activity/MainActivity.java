/*
 * Main screen: once its views are bound it registers with PlayerManager, sets up an empty station
 * list and starts a background load of the UI texts and then the stations. When both succeed, the
 * UI thread hands the stations to RadioManager, adds the player panel if the fragment manager has
 * none, and fills the list. A row tap makes that station the actual one, starts playback,
 * refreshes every player page and expands the sliding panel.
 */
package hu.welvirel.onlineradioapplication.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.fragment.RadioListAdapter;
import hu.welvirel.onlineradioapplication.activity.fragment.RadioPlayerFragment;
import hu.welvirel.onlineradioapplication.activity.fragment.RadioPlayerFragment_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.RadioStationResponse;

/**
 * The station list, with the player in a panel that slides up when a station is tapped.
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends AppCompatActivity {
    @ViewById
    RecyclerView radioList;
    @ViewById(R.id.slidingLayout)
    SlidingUpPanelLayout slidingUpPanelLayout;
    /**
     * Set in showStations before the adapter gets any rows, so a row tap always finds it.
     */
    private RadioPlayerFragment playerFragment;
    private RadioListAdapter adapter;

    @AfterViews
    void init() {
        // Builds the media session on first use and attaches its controller to this activity; the
        // player pages' transport controls need that controller.
        PlayerManager.getInstance().setActivity(this);
        adapter = new RadioListAdapter(this, null);
        adapter.setOnItemClickListener(this::stationPressed);
        radioList.setLayoutManager(new LinearLayoutManager(this));
        radioList.setAdapter(adapter);
        load();
    }

    /**
     * The UI texts come first: the player panel reads them when it is built.
     */
    @Background
    void load() {
        NetworkManager networkManager = NetworkManager.getInstance();
        try {
            networkManager.loadTexts();
            showStations(networkManager.getStations());
        } catch (Exception e) {
            networkManager.sendLogToAdmin(e, "Station list");
        }
    }

    @UiThread
    void showStations(RadioStationResponse response) {
        RadioManager.getInstance().setStations(response.getRadios());
        // Reuses a panel the fragment manager already holds, such as one restored after
        // recreation, instead of adding a second.
        playerFragment = (RadioPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.playerContainer);
        if (playerFragment == null) {
            playerFragment = RadioPlayerFragment_.builder().build();
            // commitNow attaches it synchronously, so the panel and its pages exist before the
            // list is filled.
            getSupportFragmentManager().beginTransaction().add(R.id.playerContainer, playerFragment).commitNow();
        }
        adapter.setDataset(response.getRadios());
        adapter.notifyDataSetChanged();
    }

    /**
     * Plays the station from its first server and opens the player.
     */
    void stationPressed(RadioStation station) {
        RadioManager.getInstance().setActualStation(station);
        PlayerManager.getInstance().play();
        playerFragment.updateViews();
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    public RadioPlayerFragment getPlayerFragment() {
        return playerFragment;
    }

    public SlidingUpPanelLayout getSlidingUpPanelLayout() {
        return slidingUpPanelLayout;
    }
}
