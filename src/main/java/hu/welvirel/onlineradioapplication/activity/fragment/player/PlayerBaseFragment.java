package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.support.v4.media.session.MediaControllerCompat;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.activity.fragment.RadioPlayerFragment;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.util.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A page of the player panel.
 */
public abstract class PlayerBaseFragment extends Fragment {
    /**
     * The last id whose next page was asked for, so that no page is asked for twice.
     */
    private String requestedAfter;
    /**
     * Counts the first-page requests: an answer to a request older than the newest first page is
     * dropped, so that a late first page can not replace a list that has already grown.
     */
    private int firstPages;

    /**
     * Fetches the page of a station's list that follows lastId (the first page for null).
     */
    protected interface PageRequest<T> {
        void fetch(RadioStation station, String lastId, Callback<List<T>> callback);
    }

    /**
     * Asks for the actual station's first page (lastId null) or the page after lastId, each page
     * once, and shows the answer on the UI thread: a first page replaces the list, later pages
     * are appended, and answers that a newer first page has overtaken are dropped.
     */
    protected <T> void loadPage(String lastId, PageRequest<T> request, Consumer<List<T>> replace, Consumer<List<T>> append,
                                RecyclerView.Adapter<?> adapter) {
        RadioStation station = RadioManager.getInstance().getActualStation();
        if (station == null || adapter == null || (lastId != null && lastId.equals(requestedAfter))) return;
        requestedAfter = lastId;
        int firstPage = lastId == null ? ++firstPages : firstPages;
        request.fetch(station, lastId, result -> {
            if (result == null || getActivity() == null) return;
            getActivity().runOnUiThread(() -> {
                if (firstPage != firstPages) return;
                (lastId == null ? replace : append).accept(lastId == null ? new ArrayList<>(result) : result);
                adapter.notifyDataSetChanged();
            });
        });
    }
    /**
     * Shows the actual station's data.
     */
    public abstract void updateViews();

    protected RadioPlayerFragment playerFragment() {
        return ((MainActivity) getActivity()).getPlayerFragment();
    }

    protected MediaControllerCompat.TransportControls controls() {
        return MediaControllerCompat.getMediaController(getActivity()).getTransportControls();
    }
}
