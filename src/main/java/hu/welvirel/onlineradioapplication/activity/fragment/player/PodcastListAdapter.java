/*
 * Lists podcast episodes below one header row and tracks the single row shown as playing,
 * switching its play/pause icon and highlight. Adapter position 0 is the header and position p
 * shows mDataset item p - 1. A row click runs loadPodcast, which resets the previously active row,
 * sets or toggles the clicked row and stores it in activeListItem; only then does
 * OnItemClickListener receive the resulting flag and position. Binding adapter position size - 2
 * calls OnLastItemLoadListener, and appendToDataset and getLastID work on the same list.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.model.PodcastDetails;
import hu.welvirel.onlineradioapplication.util.Util;

import java.util.List;
import java.util.Objects;

public class PodcastListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<PodcastDetails> mDataset;
    private Context context;
    /**
     * The row view shown as playing. loadPodcast compares it by identity, while onBindViewHolder
     * compares it through the episode id tag on its title view.
     */
    private View activeListItem = null;
    private String headerTitleString;
    private OnSeekClickListener seekClickListener;
    private OnItemClickListener listener;
    private OnHeaderClickListener headerClickListener;
    private OnLastItemLoadListener lastItemLoadListener;

    /**
     * The header's view type. Rows use their positions as view types, which stay below it.
     */
    private static final int HEADER_VIEW = Integer.MAX_VALUE;

    PodcastListAdapter(Context context, List<PodcastDetails> myDataset, String headerTitle) {
        this.mDataset = myDataset;
        this.context = context;
        this.headerTitleString = headerTitle;
    }

    public void setActiveListItem(View podcastView) {
        activeListItem = podcastView;
    }

    /**
     * A null playStatus means toggle: the flag becomes true when the icon tag shows pause, and
     * false otherwise. True switches the row to the play icon, and false switches it to pause with
     * the highlight. If the row has no control icon, the method returns false, but the previous
     * active row has already been reset by then.
     */
    public Boolean loadPodcast(View podcastView, Boolean playStatus) {
        if (activeListItem != null && activeListItem != podcastView) {
            changeListRowState(activeListItem, false, true);
        }
        ImageView podcastImageView = podcastView.findViewById(R.id.podcastListControll);

        if (podcastImageView == null) {
            return false;
        }
        // The tag holds the resource id of the icon shown, so comparing it with
        // String.valueOf(R.mipmap.pause) tells whether pause is displayed.
        String tag = podcastImageView.getTag().toString();
        if (playStatus == null) {
            playStatus = tag.equals(String.valueOf(R.mipmap.pause));
        }
        if (playStatus) {
            // changeBg is false here, so any highlight already on this row stays while the icon
            // turns to play.
            changeListRowState(podcastView, false, false);

        } else {
            changeListRowState(podcastView, true, true);
        }
        activeListItem = podcastView;

        return playStatus;

    }

    /**
     * Icon and tag are always set together, so loadPodcast and onBindViewHolder can read the row
     * state from the tag alone. changeBg decides whether the background also switches between
     * highlight and transparent.
     */
    public void changeListRowState(View podcastView, Boolean playStatus, Boolean changeBg) {
        ImageView podcastImageView = podcastView.findViewById(R.id.podcastListControll);
        if (playStatus) {
            podcastImageView.setImageResource(R.mipmap.pause);
            podcastImageView.setTag(R.mipmap.pause);

            if (changeBg) podcastView.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.p22OpacityColor));

        } else {
            podcastImageView.setImageResource(R.mipmap.play);
            podcastImageView.setTag(R.mipmap.play);
            if (changeBg) podcastView.setBackgroundColor(
                    ContextCompat.getColor(context, android.R.color.transparent));

        }
    }

    void setDataset(List<PodcastDetails> myDataset) {
        mDataset = myDataset;
    }

    void appendToDataset(List<PodcastDetails> newDataset) {
        // Adds to the current list in place, so it needs a non-null, modifiable list. Nothing is
        // notified here.
        mDataset.addAll(newDataset);
    }

    String getLastID() {
        // Reads the last episode's id. On an empty list, get(-1) throws IndexOutOfBoundsException.
        return mDataset.get(mDataset.size() - 1).getA_id();
    }


    void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    void setHeaderClickListener(OnHeaderClickListener headerClickListener) {
        this.headerClickListener = headerClickListener;
    }

    void setSeekClickListener(OnSeekClickListener seekClickListener) {
        this.seekClickListener = seekClickListener;
    }

    void setLastItemLoadListener(OnLastItemLoadListener lastItemLoadListener) {
        this.lastItemLoadListener = lastItemLoadListener;
    }

    public interface OnItemClickListener {
        void onItemClick(PodcastDetails item, Boolean play, int position);
    }

    public interface OnHeaderClickListener {
        void onClick();
    }

    public interface OnSeekClickListener {
        void onClick();
    }

    public interface OnLastItemLoadListener {
        void onLoad();
    }

    class PodcastsViewHolder extends RecyclerView.ViewHolder {
        public TextView podcastNameTextView;
        public TextView podcastDuration;
        public LinearLayout podcastDurationCont;
        public TextView podcastFileSize;
        public TextView podcastDate;
        public ImageView podcastImageView;
        public RelativeLayout layoutRow = itemView.findViewById(R.id.podcast_cell);
        /**
         * Set when a finger lifts and cleared after every click, so the click handler can tell a
         * touch-driven click from any other click.
         */
        public Boolean touchStatus = false;

        PodcastsViewHolder(View itemView) {
            super(itemView);
            podcastNameTextView =
                    itemView.findViewById(R.id.podcastTitle);
            podcastDuration =
                    itemView.findViewById(R.id.podcastDuration);
            podcastDurationCont =
                    itemView.findViewById(R.id.podcastDurationCont);
            podcastFileSize =
                    itemView.findViewById(R.id.podcastFileSize);
            podcastDate =
                    itemView.findViewById(R.id.podcastDate);
            podcastImageView =
                    itemView.findViewById(R.id.podcastListControll);
        }

        void bind(final OnSeekClickListener listener) {
            podcastDurationCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick();
                }
            });
        }

        void bind(final PodcastDetails item, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View view) {
                    // After a touch, passing null makes loadPodcast toggle from the icon tag.
                    // Otherwise false forces the pause icon with the highlight.
                    Boolean play = loadPodcast(view, touchStatus ? null : false);

                    touchStatus = false;

                    // getAdapterPosition counts the header, so it equals the dataset index plus
                    // one.
                    listener.onItemClick(item, play, getAdapterPosition());

                }
            });

            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        touchStatus = true;
                    }
                    // Returning false leaves the event unconsumed, so the click listener still
                    // fires after the touch is recorded.
                    return false;
                }
            });
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView headerTitle;

        HeaderViewHolder(View view) {

            super(view);
            headerTitle = view.findViewById(R.id.headerTitle);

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
            View headerView = LayoutInflater.from(context).inflate(R.layout.header_cell, parent, false);
            return new HeaderViewHolder(headerView);
        }
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.podcast_cell, parent, false);

        return new PodcastsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder _holder, int position) {
        try {

            if (_holder instanceof PodcastsViewHolder) {

                PodcastsViewHolder holder = (PodcastsViewHolder) _holder;

                // Subtracting one skips the header at position 0.
                PodcastDetails podcast = mDataset.get(position - 1);

                holder.podcastNameTextView.setText(podcast.getA_title());

                // The episode id stored here is what the active-row check below and loadPodcast's
                // active row are matched against.
                holder.podcastNameTextView.setTag(podcast.getA_id());

                // The elapsed part of the text always starts at 00:00 when bound.
                holder.podcastDuration.setText("00:00/" + Util.getAudioTime(podcast.getAudioDuration()));

                holder.podcastFileSize.setText(Util.humanReadableByteCountSI(podcast.getFileSize()));

                holder.podcastDate.setText(podcast.getA_create_date());

                // The active row's tag is compared with the id by value. When it differs, a
                // recycled row is reset to the idle look.
                if (activeListItem == null
                        || !Objects.equals(activeListItem.findViewById(R.id.podcastTitle).getTag(), podcast.getA_id())
                ) {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));

                    holder.podcastImageView.setImageResource(R.mipmap.play);

                    holder.podcastImageView.setTag(R.mipmap.play);
                }
                holder.bind(podcast, listener);

                holder.bind(seekClickListener);

                // Position size - 2 is dataset index size - 3. For example, 10 episodes fire at
                // position 8, the third-to-last episode. With 2 or fewer episodes this position is
                // the header or less, so it never fires.
                if (position == mDataset.size() - 2) {
                    lastItemLoadListener.onLoad();
                }


            } else if (_holder instanceof HeaderViewHolder) {

                HeaderViewHolder holder = (HeaderViewHolder) _holder;
                holder.headerTitle.setText(headerTitleString);
                holder.bind(headerClickListener);

            }
        } catch (Exception e) {

            // A failing bind is only logged, and the row keeps whatever it showed before.
            Log.e("K", "ERR: ", e);
        }
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, so the header is hidden too. Otherwise one slot is added
        // for the header, for example 5 episodes give 6 rows.
        if (mDataset == null) {
            return 0;
        }
        if (mDataset.size() == 0) {
            return 0;
        }
        return mDataset.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions. RecyclerView uses them only when setHasStableIds(true) is set.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER_VIEW;
        }
        // Each row position has its own view type, so RecyclerView's recycled pool reuses a holder
        // only for the same position.
        return position;
    }
}
