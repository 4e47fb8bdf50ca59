package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.support.v4.media.session.MediaControllerCompat;

import androidx.fragment.app.Fragment;

import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.activity.fragment.RadioPlayerFragment;

/**
 * A page of the player panel.
 */
public abstract class PlayerBaseFragment extends Fragment {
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
