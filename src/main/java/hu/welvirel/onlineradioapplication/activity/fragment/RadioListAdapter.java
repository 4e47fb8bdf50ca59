/*
 * Turns a list of radio stations into RecyclerView rows. onCreateViewHolder inflates a cell, the
 * ViewHolder keeps its four views, and onBindViewHolder fills in the station name, the current
 * program title, a program-type icon and a logo loaded through Glide. Clicks go from each holder
 * to the one OnItemClickListener the adapter holds. setDataset swaps the list reference without
 * any notify call, so the rows refresh only when something else notifies the adapter.
 */
package hu.welvirel.onlineradioapplication.activity.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.model.RadioStation;

import java.util.List;

public class RadioListAdapter
        extends RecyclerView.Adapter<RadioListAdapter.ViewHolder> {
    /**
     * May be null. getItemCount then reports zero rows, so onBindViewHolder never reads from it.
     */
    private List<RadioStation> mDataset;
    private Context context;
    /**
     * Each row receives this at bind time, so a listener set later reaches only the rows bound
     * after that.
     */
    private OnItemClickListener listener;

    public RadioListAdapter(Context context, List<RadioStation> myDataset) {
        mDataset = myDataset;
        this.context = context;
    }

    public void setDataset(List<RadioStation> myDataset) {
        mDataset = myDataset;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView stationNameTextView;
        private TextView stationSongTextView;
        private ImageView stationImageView;
        private ImageView stationProgramIndicator;

        public ViewHolder(View v) {
            super(v);
            this.stationNameTextView =
                    v.findViewById(R.id.radioStationTitle);
            this.stationSongTextView =
                    v.findViewById(R.id.radioStationSong);
            this.stationImageView =
                    v.findViewById(R.id.radioImage);
            this.stationProgramIndicator =
                    v.findViewById(R.id.typeIndicator);
        }

        /**
         * The click handler is replaced on every bind, so a recycled row reports the station it
         * was last bound to.
         */
        public void bind(final RadioStation item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(RadioStation item);
    }

    @Override
    public RadioListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.radiostation_cell, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RadioListAdapter.ViewHolder holder, int position) {
        RadioStation radioStation = mDataset.get(position);
        // Both views are made visible again first because an earlier station bound to this
        // recycled row may have hidden them in the check below.
        holder.stationSongTextView.setVisibility(View.VISIBLE);
        holder.stationProgramIndicator.setVisibility(View.VISIBLE);
        holder.stationNameTextView.setText(radioStation.getR_name());
        if (radioStation.getActProgram() != null) {
            holder.stationSongTextView.setText(radioStation.getActProgram().getTitle());
            // equals(1) matches only a value equal to Integer 1. For example, type 1 shows the
            // music icon and type 2 shows the sound icon.
            if (radioStation.getActProgram().getType().equals(1)) {
                holder.stationProgramIndicator.setImageResource(R.mipmap.music_icon);
            } else {
                holder.stationProgramIndicator.setImageResource(R.mipmap.sound_icon);
            }
        }
        // Hides the title and icon when there is no program, no title, or a title that is the
        // literal text "null". In the last case the text set above stays in place but is
        // invisible.
        if (radioStation.getActProgram() == null || radioStation.getActProgram().getTitle() == null || radioStation.getActProgram().getTitle().equals("null")) {
            holder.stationSongTextView.setVisibility(View.INVISIBLE);
            holder.stationProgramIndicator.setVisibility(View.INVISIBLE);
        }
        // The logo is loaded only when settings exist; otherwise the recycled row's logo is
        // cleared. DiskCacheStrategy.ALL keeps both the source and the resized image in the disk
        // cache.
        if (radioStation.getSettings() != null) {
            Glide.with(context)
                    .load(radioStation.getSettings().getPlay_250_250())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.stationImageView);
        } else {
            Glide.with(context).clear(holder.stationImageView);
        }
        // Binding after the views are filled attaches a click handler that reports this station.
        holder.bind(radioStation, listener);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a NullPointerException.
        if (mDataset != null) {
            return mDataset.size();
        }
        return 0;
    }
}
