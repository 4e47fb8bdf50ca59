/*
 * RecyclerView adapter that shows one two-line row per stream server: the name on top, and below
 * it the current PlaybackStateCompat as text, but only on the selected row. The setters only store
 * values: callers must set the texts, the listener and the dataset before rows bind, and must
 * notify the adapter themselves after a change of state or selection.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.content.Context;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hu.welvirel.onlineradioapplication.manager.PlayerManager;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.StreamServer;

import java.util.List;

/**
 * A row per server of the station; the selected one shows the playback state's text.
 */
public class NowPlayingServerListAdapter extends RecyclerView.Adapter<NowPlayingServerListAdapter.ViewHolder> {
    private final Context context;
    private List<StreamServer> dataset;
    private RadioStation actRadioStation;
    /**
     * -1 selects no row, so every row then shows an empty state line.
     */
    private int selectedItem = -1;
    private String connectedText, errorText, connectingText, bufferingText;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(StreamServer server);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView state;

        ViewHolder(View v) {
            super(v);
            name = v.findViewById(android.R.id.text1);
            state = v.findViewById(android.R.id.text2);
        }
    }

    public NowPlayingServerListAdapter(Context context, List<StreamServer> dataset) {
        this.context = context;
        this.dataset = dataset;
    }

    public void setTexts(String connected, String error, String connecting, String buffering) {
        connectedText = connected;
        errorText = error;
        connectingText = connecting;
        bufferingText = buffering;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setActRadioStation(RadioStation station) {
        actRadioStation = station;
    }

    public void setDataset(List<StreamServer> dataset) {
        this.dataset = dataset;
    }

    public void setSelectedItem(int position) {
        selectedItem = position;
    }

    /**
     * The text of a playback state, or "" for a state without one.
     */
    String stateText(PlaybackStateCompat state) {
        // A null state, as before PlayerManager has published anything, is treated as STATE_NONE.
        switch (state == null ? PlaybackStateCompat.STATE_NONE : state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING: return connectedText;
            case PlaybackStateCompat.STATE_ERROR: return errorText;
            case PlaybackStateCompat.STATE_CONNECTING: return connectingText;
            case PlaybackStateCompat.STATE_BUFFERING: return bufferingText;
            default: return "";
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // simple_list_item_2 provides the text1 and text2 views that ViewHolder looks up.
        return new ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StreamServer server = dataset.get(position);
        holder.name.setText(server.getFormattedName());
        // The state is read from PlayerManager at bind time, so the text is only as current as the
        // last rebind.
        holder.state.setText(position == selectedItem ? stateText(PlayerManager.getInstance().getCurrentState()) : "");
        // The listener is set again on each bind so that a recycled row reports the server now at
        // its position, not the one it showed before; listener must be set before any row binds.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(server));
    }

    @Override
    public int getItemCount() {
        // The dataset must be set to a list before the adapter is attached.
        return dataset.size();
    }
}
