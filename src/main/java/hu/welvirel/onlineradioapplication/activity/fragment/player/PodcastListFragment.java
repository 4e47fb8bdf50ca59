package hu.welvirel.onlineradioapplication.activity.fragment.player;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.PodcastDetails;
import hu.welvirel.onlineradioapplication.model.RadioStation;

import java.util.ArrayList;

/**
 * The actual station's podcasts. A row tap plays the podcast through the media session, or pauses
 * it; reaching the end loads the next page.
 */
@EFragment(R.layout.fragment_list)
public class PodcastListFragment extends PlayerBaseFragment {
    @ViewById
    RecyclerView list;
    PodcastListAdapter adapter;

    @AfterViews
    void init() {
        adapter = new PodcastListAdapter(getActivity(), new ArrayList<>(), NetworkManager.getInstance().getLocalized("app-podcasts"));
        adapter.setHeaderClickListener(() -> playerFragment().songButtonClicked(false));
        adapter.setSeekClickListener(() -> controls().seekTo(0));
        adapter.setLastItemLoadListener(() -> load(adapter.getLastID()));
        adapter.setOnItemClickListener((item, play, position) -> {
            // play is true when the row was playing: the tap pauses it.
            if (play) {
                controls().pause();
                return;
            }
            RadioStation station = RadioManager.getInstance().getActualStation();
            station.setStationType(1);
            station.setActPodcastIndex(position);
            controls().playFromMediaId(item.getA_url(), null);
        });
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        updateViews();
    }

    @Override
    public void updateViews() {
        load(null);
    }

    /**
     * Sets the row at that adapter position to playing (status 0) or paused (any other status).
     */
    public void setPausePlayPodcastStatus(int index, int status) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index);
        if (holder != null) {
            adapter.changeListRowState(holder.itemView, status == 0, true);
        }
    }

    private void load(String lastId) {
        this.<PodcastDetails>loadPage(lastId, (station, last, callback) -> NetworkManager.getInstance().podcasts(station, last, callback),
                list -> adapter.setDataset(list), list -> adapter.appendToDataset(list), adapter);
    }
}
