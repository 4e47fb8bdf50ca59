package hu.welvirel.onlineradioapplication.activity.fragment.player;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.RadioStation;

import java.util.ArrayList;

/**
 * The actual station's song history; reaching the end loads the older songs.
 */
@EFragment(R.layout.fragment_list)
public class SongListFragment extends PlayerBaseFragment {
    @ViewById
    RecyclerView list;
    SongsListAdapter adapter;
    /**
     * The last id whose older page was asked for, so that no page is asked for twice.
     */
    private String requestedAfter;

    @AfterViews
    void init() {
        adapter = new SongsListAdapter(getActivity(), new ArrayList<>(), NetworkManager.getInstance().getLocalized("app-song-history"));
        adapter.setHeaderClickListener(() -> playerFragment().songButtonClicked(false));
        adapter.setOnItemClickListener(item -> playerFragment().songButtonClicked(false));
        adapter.setLastItemLoadListener(() -> load(adapter.getLastID()));
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        updateViews();
    }

    @Override
    public void updateViews() {
        load(null);
    }

    private void load(String lastId) {
        RadioStation station = RadioManager.getInstance().getActualStation();
        if (station == null || adapter == null || (lastId != null && lastId.equals(requestedAfter))) return;
        requestedAfter = lastId;
        NetworkManager.getInstance().songs(station, RadioManager.getInstance().getActualServer(), lastId, result -> {
            if (result == null || getActivity() == null) return;
            getActivity().runOnUiThread(() -> {
                if (lastId == null) {
                    adapter.setDataset(new ArrayList<>(result));
                } else {
                    adapter.appendToDataset(result);
                }
                adapter.notifyDataSetChanged();
            });
        });
    }
}
