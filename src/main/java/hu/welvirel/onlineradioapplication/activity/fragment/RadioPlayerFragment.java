/*
 * Player panel that places its three child pages in one container, adding them once and switching
 * by hide and show, so each page keeps its views and its loaded list. When MainActivity adds this
 * panel, the UI texts used for the button labels have already loaded. Prev and next delegate to
 * the now-playing page and then refresh every page, while songButtonClicked and the list pages'
 * headers switch between pages.
 */
package hu.welvirel.onlineradioapplication.activity.fragment;

import android.widget.Button;

import androidx.fragment.app.Fragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.fragment.player.NowPlayingFragment;
import hu.welvirel.onlineradioapplication.activity.fragment.player.NowPlayingFragment_;
import hu.welvirel.onlineradioapplication.activity.fragment.player.PodcastListFragment;
import hu.welvirel.onlineradioapplication.activity.fragment.player.PodcastListFragment_;
import hu.welvirel.onlineradioapplication.activity.fragment.player.SongListFragment;
import hu.welvirel.onlineradioapplication.activity.fragment.player.SongListFragment_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;

/**
 * The player panel: previous/next station, and the now-playing, song list and podcast pages, one
 * shown at a time.
 */
@EFragment(R.layout.fragment_radio_player)
public class RadioPlayerFragment extends Fragment {
    public static final int ALARM_ACTIVITY_CODE = 1001;
    public static final int TIMER_ACTIVITY_CODE = 1002;
    @ViewById
    Button prevButton;
    @ViewById
    Button nextButton;
    @ViewById
    Button podcastButton;
    /**
     * The pages are built together with this fragment, before it has any views, so the getters
     * return them even before init attaches them.
     */
    private final NowPlayingFragment nowPlayingFragment = NowPlayingFragment_.builder().build();
    private final SongListFragment songListFragment = SongListFragment_.builder().build();
    private final PodcastListFragment podcastListFragment = PodcastListFragment_.builder().build();

    @AfterViews
    void init() {
        NetworkManager networkManager = NetworkManager.getInstance();
        prevButton.setText(networkManager.getLocalized("app-prev"));
        nextButton.setText(networkManager.getLocalized("app-next"));
        podcastButton.setText(networkManager.getLocalized("app-podcasts"));
        nowPlayingFragment.setOnSongListListener(() -> songButtonClicked(true));
        // commitNow makes the pages' views exist on return; only the now-playing page starts
        // visible.
        getChildFragmentManager().beginTransaction()
                .add(R.id.playerPages, nowPlayingFragment)
                .add(R.id.playerPages, songListFragment)
                .add(R.id.playerPages, podcastListFragment)
                .hide(songListFragment)
                .hide(podcastListFragment)
                .commitNow();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redone on every start, and by showPage each time the now-playing page comes back into
        // view.
        nowPlayingFragment.setScrollableList();
    }

    public NowPlayingFragment getNowPlayingFragment() {
        return nowPlayingFragment;
    }

    public PodcastListFragment getPodcastListFragment() {
        return podcastListFragment;
    }

    /**
     * true shows the song list, false the now-playing page.
     */
    public void songButtonClicked(boolean show) {
        // The now-playing page passes true to open the song history; the list pages' header taps
        // pass false to go back.
        showPage(show ? songListFragment : nowPlayingFragment);
    }

    @Click
    void podcastButton() {
        showPage(podcastListFragment);
    }

    @Click
    void nextButton() {
        nowPlayingFragment.nextPressed();
        // Refreshing after the step shows the new actual station; the song and podcast pages
        // restart from their first page.
        updateViews();
    }

    @Click
    void prevButton() {
        nowPlayingFragment.prevPressed();
        updateViews();
    }

    public void updateViews() {
        nowPlayingFragment.updateViews();
        songListFragment.updateViews();
        podcastListFragment.updateViews();
    }

    private void showPage(Fragment page) {
        // Hides every page and shows one in a single transaction, so exactly one page is visible
        // afterwards, even when page was already showing.
        getChildFragmentManager().beginTransaction()
                .hide(nowPlayingFragment).hide(songListFragment).hide(podcastListFragment)
                .show(page)
                .commitNow();
        if (page == nowPlayingFragment) {
            nowPlayingFragment.setScrollableList();
        }
    }
}
