/*
 * Shared setup for the player tests: each test gets a freshly started test backend and
 * MainActivity, plus helpers that reach into views, RadioManager and PlayerManager. waitFor is the
 * only way these tests let time pass. It steps Host.settle(20) and fails after 250 rounds.
 * Reflection reads PlayerManager's private player and writes MyGoogleBilling's subscribed field.
 * After each test the subscription goes back to unpaid and the backend stops, but the app's
 * singletons keep their state into the next test.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.service.MyGoogleBilling;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.Host;
import standin.RadioBackend;

/**
 * Starts the backend stand-in and MainActivity as the app starts, and waits for the station list.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RadioTestBase {
    protected RadioBackend backend;
    protected MainActivity activity;

    @Before
    public void launch() throws Exception {
        backend = Host.start();
        // Robolectric's setup() runs the activity through create, start and resume, so it is
        // showing before the waits begin.
        activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // The station list loads later from the backend, so the test waits until the adapter has
        // rows.
        waitFor(() -> list(R.id.radioList).getAdapter().getItemCount() > 0);
        // The app's managers keep the station an earlier test chose: its songs load first.
        waitFor(() -> radio().getActualStation() == null || nowPlaying().songListAdapter.getItemCount() > 0);
    }

    @After
    public void stop() {
        // Both billing and RadioManager are shared instances, so a subscription left set would
        // leak into the next test.
        subscribe(false);
        backend.stop();
    }

    /**
     * Sets the billing stand-in to paid or back to unpaid: only the tests do this.
     */
    protected static void subscribe(boolean subscribed) {
        try {
            // The field is looked up by name, so a missing field or a denied write surfaces as
            // IllegalStateException and fails the test loudly.
            Field field = MyGoogleBilling.class.getDeclaredField("subscribed");
            field.setAccessible(true);
            field.setBoolean(MyGoogleBilling.getInstance(), subscribed);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each settle, so a condition that is already true returns
        // without settling.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Host.settle(20);
        }
        // The loop can end on its 250th settle with the condition just met, so it is checked once
        // more before failing.
        if (!condition.getAsBoolean()) throw new AssertionError("Timed out");
    }

    protected RecyclerView list(int id) {
        return activity.findViewById(id);
    }

    protected View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // works only for rows on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected void tapStation(int position) throws InterruptedException {
        // The song list from before the tap. The wait below needs a new list, so a station that
        // was already playing cannot satisfy it too early.
        Object songs = nowPlaying().songListAdapter.songList;
        row(list(R.id.radioList), position).performClick();
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING && nowPlaying().songListAdapter.songList != songs);
        // Robolectric draws no frames: the panel's slide runs as its frames would.
        SlidingUpPanelLayout panel = activity.getSlidingUpPanelLayout();
        // Each round's computeScroll moves the slide on, until the panel leaves DRAGGING.
        waitFor(() -> {
            panel.computeScroll();
            return panel.getPanelState() != SlidingUpPanelLayout.PanelState.DRAGGING;
        });
    }

    protected NowPlayingFragment nowPlaying() {
        return activity.getPlayerFragment().getNowPlayingFragment();
    }

    protected RadioManager radio() {
        return RadioManager.getInstance();
    }

    protected static int state() {
        // The result is a PlaybackStateCompat constant such as STATE_PLAYING or STATE_STOPPED.
        return PlayerManager.getInstance().getCurrentState().getState();
    }

    /**
     * The address the player plays, as its MediaPlayer was given it.
     */
    protected static DataSource playing() {
        try {
            // The field is looked up by name on each call, so renaming it in PlayerManager turns
            // every playing() check into an IllegalStateException.
            Field player = PlayerManager.class.getDeclaredField("player");
            player.setAccessible(true);
            return shadowOf((MediaPlayer) player.get(PlayerManager.getInstance())).getDataSource();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected DataSource source(String path) {
        // Joins the backend's base address and a relative path, in the form playing() returns, so
        // the two compare directly.
        return DataSource.toDataSource(backend.base() + path);
    }

    protected static int resource(View image) {
        // Robolectric's drawable shadow gives the resource id the drawable was created from, so it
        // can be compared with R.mipmap ids.
        return shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId();
    }

    protected static Dialog latestDialog() {
        // This can still be a dialog from an earlier step if no new dialog has appeared since.
        return ShadowDialog.getLatestDialog();
    }
}
