/*
 * Lists songs under a header row. Position 0 is the header, bound to OnHeaderClickListener, and
 * position p shows mDataset item p - 1 as "time - artist - track" with a Glide image. Row clicks
 * report the song, and binding adapter position size - 2 asks OnLastItemLoadListener for more.
 * appendToDataset then adds the new songs in place, and getLastID reads the id of the last one. A
 * non-null but empty list still shows the header on its own.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.model.SongDetails;

import java.util.List;

public class SongsListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SongDetails> mDataset;
    private Context context;
    private String headerTitleString;
    private OnItemClickListener listener;
    private OnHeaderClickListener headerClickListener;
    private OnLastItemLoadListener lastItemLoadListener;

    /**
     * Any value other than 0 works as the header type, because every song row gets the default
     * view type 0 from super.getItemViewType.
     */
    private static final int HEADER_VIEW = 2000;

    SongsListAdapter(Context context, List<SongDetails> myDataset, String headerTitle) {
        this.mDataset = myDataset;
        this.context = context;
        this.headerTitleString = headerTitle;
    }

    void setDataset(List<SongDetails> myDataset) {
        mDataset = myDataset;
    }

    void appendToDataset(List<SongDetails> newDataset) {
        // Needs a non-null, modifiable list and notifies nothing, so the new rows appear only
        // after the caller notifies the adapter.
        mDataset.addAll(newDataset);
    }

    String getLastID() {
        // Reads the last song's id. On an empty list, get(-1) throws IndexOutOfBoundsException.
        return mDataset.get(mDataset.size() - 1).getRs_id();
    }


    void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    void setHeaderClickListener(OnHeaderClickListener headerClickListener) {
        this.headerClickListener = headerClickListener;
    }

    void setLastItemLoadListener(OnLastItemLoadListener lastItemLoadListener) {
        this.lastItemLoadListener = lastItemLoadListener;
    }

    public interface OnItemClickListener {
        void onItemClick(SongDetails item);
    }

    public interface OnHeaderClickListener {
        void onClick();
    }

    public interface OnLastItemLoadListener {
        void onLoad();
    }

    class SongsViewHolder extends RecyclerView.ViewHolder {
        private TextView songTitleTextView;
        private ImageView songImageView;

        SongsViewHolder(View itemView) {
            super(itemView);
            this.songTitleTextView =
                    itemView.findViewById(R.id.radioStationTitle);

            this.songImageView =
                    itemView.findViewById(R.id.songImage);
        }

        /**
         * The listener is captured at bind time, so setOnItemClickListener affects only rows bound
         * afterwards.
         */
        void bind(final SongDetails item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView headerTitle;

        HeaderViewHolder(View itemView) {
            super(itemView);
            headerTitle = itemView.findViewById(R.id.headerTitle);
        }

        void bind(final OnHeaderClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        if (viewType == HEADER_VIEW) {
            // The header is inflated with the adapter's stored context, while song rows use the
            // parent's context.
            View v = LayoutInflater.from(context).inflate(R.layout.header_cell, parent, false);
            return new SongsListAdapter.HeaderViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.song_cell, parent, false);
            return new SongsViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
        try {
            if (_holder instanceof SongsViewHolder) {
                SongsViewHolder holder = (SongsViewHolder) _holder;
                // Subtracting one skips the header, so adapter position 1 shows the first song.
                SongDetails songDetails = mDataset.get(position - 1);
                // Null fields are formatted as the text "null". For example, a missing track gives
                // "12:00 - Artist - null".
                holder.songTitleTextView.setText(
                        String.format("%s - %s - %s",
                                songDetails.getTime(),
                                songDetails.getRs_artist(),
                                songDetails.getRs_track()));
                // The image is loaded on every bind, so a recycled row gets this song's cover.
                Glide.with(context)
                        .load(songDetails.getImageUrl())
                        .into(holder.songImageView);

                holder.bind(songDetails, listener);

                // With 10 songs this fires at position 8, which is dataset index 7. With 2 or
                // fewer songs the position is the header or less, so it never fires.
                if (position == mDataset.size() - 2) {
                    lastItemLoadListener.onLoad();
                }
            } else if (_holder instanceof HeaderViewHolder) {
                HeaderViewHolder holder = (HeaderViewHolder) _holder;
                holder.headerTitle.setText(headerTitleString);
                holder.bind(headerClickListener);
            }

        } catch (Exception e) {
            // A failing bind is only printed, and the row keeps what it showed before.
            e.printStackTrace();

        }
    }

    @Override
    public int getItemCount() {
        // Only a null list hides the header as well.
        if (mDataset == null) {
            return 0;
        }
        if (mDataset.size() == 0) {
            // An empty list still counts the header, so the header appears alone. Otherwise it is
            // size plus one, for example 4 songs give 5 rows.
            return 1;
        }
        return mDataset.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER_VIEW;
        }
        // The default value 0 is used for every song row, and onCreateViewHolder maps it to the
        // song cell.
        return super.getItemViewType(position);
    }
}
