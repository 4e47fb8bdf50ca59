/*
 * Song-history page that fills its adapter through PlayerBaseFragment.loadPage with songs of the
 * actual station on the actual server. updateViews restarts from the first page, the adapter's
 * last-item signal asks for the page after its last id, and header or row taps return to the
 * now-playing page.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.SongDetails;

import java.util.ArrayList;

/**
 * The actual station's song history; reaching the end loads the older songs.
 */
@EFragment(R.layout.fragment_list)
public class SongListFragment extends PlayerBaseFragment {
    @ViewById
    RecyclerView list;
    SongsListAdapter adapter;

    @AfterViews
    void init() {
        adapter = new SongsListAdapter(getActivity(), new ArrayList<>(), NetworkManager.getInstance().getLocalized("app-song-history"));
        adapter.setHeaderClickListener(() -> playerFragment().songButtonClicked(false));
        adapter.setOnItemClickListener(item -> playerFragment().songButtonClicked(false));
        adapter.setLastItemLoadListener(() -> load(adapter.getLastID()));
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        // Loads the first page as soon as the views exist.
        updateViews();
    }

    @Override
    public void updateViews() {
        load(null);
    }

    private void load(String lastId) {
        // The server is read when each page is requested, so after a server change the next page
        // follows the new server while the rows already shown stay.
        this.<SongDetails>loadPage(lastId, (station, last, callback) -> NetworkManager.getInstance().songs(station, RadioManager.getInstance().getActualServer(), last, callback),
                list -> adapter.setDataset(list), list -> adapter.appendToDataset(list), adapter);
    }
}
