package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteSelector;

/**
 * Stand-in for the cast service, which is not rebuilt here: the button gets a selector for remote
 * playback routes, and no cast device exists.
 */
public class CCastService {
    private static final CCastService instance = new CCastService();

    public static CCastService getInstance() {
        return instance;
    }

    public void initCastButton(Activity activity, MediaRouteButton button) {
        button.setRouteSelector(new MediaRouteSelector.Builder()
                .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
                .build());
    }
}
