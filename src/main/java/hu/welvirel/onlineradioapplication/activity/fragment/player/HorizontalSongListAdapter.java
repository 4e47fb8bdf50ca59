/*
 * Shows songs as a horizontal list, each with a Glide-loaded cover and its time text. A click on
 * any row calls the single ShowMoreClickListener and does not say which song was tapped. setItems
 * replaces the whole list and redraws every row, while addShazamItem appends one song by copying
 * the list and notifying a single insertion. getSongAt builds an "artist - track" title for
 * callers outside the list.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.model.SongDetails;

import java.util.ArrayList;
import java.util.List;

public class HorizontalSongListAdapter extends RecyclerView.Adapter<HorizontalSongListAdapter.HorizontalSongViewHolder> {
    /**
     * Starts empty so getItemCount works before setItems. setItems then stores the caller's list
     * itself, not a copy.
     */
    List<SongDetails> songList = new ArrayList<>();
    ShowMoreClickListener listener;

    @NonNull
    @Override
    public HorizontalSongListAdapter.HorizontalSongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HorizontalSongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.part_album_album_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull HorizontalSongListAdapter.HorizontalSongViewHolder holder, int position) {
        holder.bindMe(songList.get(position));
        // The lambda reads the listener field when the click happens, so setListener also affects
        // rows that are already bound.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onShowMoreClicked();
            }
        });
    }

    @Override
    public int getItemCount() {
        return songList.size();
    }

    public void setItems(List<SongDetails> items) {
        songList = items;
        notifyDataSetChanged();
    }

    /**
     * Returns "" for an index outside 0..size-1. With artist "A" and track "", the result is "A".
     * With track "B", it is "A - B".
     */
    public String getSongAt(int index) {
        String displayTitle = "";
        if (index >= 0 && index < songList.size()) {
            SongDetails details = songList.get(index);
            displayTitle = details.getRs_track() == null
                    || details.getRs_track().equals("") ?
                    details.getRs_artist() :
                    String.format("%s - %s", details.getRs_artist(), details.getRs_track());
        }
        return displayTitle;
    }

    public void setListener(ShowMoreClickListener listener) {
        this.listener = listener;
    }

    public void addShazamItem(SongDetails shazamItem) {
        // Copying leaves the list given to setItems unchanged. For example, with 3 items the new
        // song lands at index 3, and that single insertion is notified.
        List<SongDetails> itemList = new ArrayList<>(songList);
        itemList.add(shazamItem);
        songList = itemList;
        notifyItemInserted(itemList.size() - 1);
    }

    class HorizontalSongViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView detailText;

        public HorizontalSongViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.horizontal_song_detail_image);
            detailText = itemView.findViewById(R.id.horizontal_song_detail_text);
        }

        public void bindMe(SongDetails songDetails) {
            Glide.with(itemView.getContext())
                    .load(songDetails.getImageUrl())
                    .into(coverImage);
            // A null time shows as empty text rather than "null".
            detailText.setText(songDetails.getTime() == null
                    ? ""
                    : songDetails.getTime());
        }
    }

    public interface ShowMoreClickListener {
        public void onShowMoreClicked();
    }
}
