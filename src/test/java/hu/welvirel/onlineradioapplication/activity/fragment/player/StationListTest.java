/*
 * Checks the station list on the main screen: row text, logos, program-type icons, and the player
 * panel that tapping a station opens. Row data comes from the stations the tests load. Logos load
 * asynchronously, so tests poll for a drawable before relying on one.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.fragment.RadioListAdapter;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import standin.Host;

import java.util.ArrayList;
import java.util.List;

public class StationListTest extends RadioTestBase {
    @Test
    public void listsStationsAndTappingOnePlaysItInThePlayerPanel() throws Exception {
        RecyclerView stations = list(R.id.radioList);
        assertEquals(4, stations.getAdapter().getItemCount());
        assertEquals("Rock Radio", text(row(stations, 0), R.id.radioStationTitle));
        assertEquals("Morning Rock", text(row(stations, 0), R.id.radioStationSong));
        // The logo arrives after the row binds, so the test polls rather than asserting at once.
        waitFor(() -> ((ImageView) row(stations, 0).findViewById(R.id.radioImage)).getDrawable() != null);

        tapStation(0);

        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, activity.getSlidingUpPanelLayout().getPanelState());
        // Tapping sets the player's current station and its first server, and starts that server's
        // stream.
        assertEquals("Rock Radio", radio().getActualStation().getR_name());
        assertEquals("Rock MP3 (128 kbps)", text(R.id.selected_server_name));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertEquals(source("stream/11.mp3"), playing());
    }

    @Test
    public void programTypeChoosesTheIconAndAMissingTitleHidesTheSongLine() {
        RecyclerView stations = list(R.id.radioList);
        assertEquals(R.mipmap.music_icon, resource(row(stations, 0).findViewById(R.id.typeIndicator)));
        assertEquals(R.mipmap.sound_icon, resource(row(stations, 1).findViewById(R.id.typeIndicator)));
        assertEquals(View.VISIBLE, row(stations, 1).findViewById(R.id.radioStationSong).getVisibility());
        // Row 3 has no program title, so the song line and type icon are made INVISIBLE, which
        // keeps their space in the row.
        assertEquals(View.INVISIBLE, row(stations, 3).findViewById(R.id.radioStationSong).getVisibility());
        assertEquals(View.INVISIBLE, row(stations, 3).findViewById(R.id.typeIndicator).getVisibility());
    }

    @Test
    public void aStationWithoutSettingsShowsNoLogoInARecycledRow() throws Exception {
        RecyclerView stations = list(R.id.radioList);
        // Every row must hold a logo first, or the later null check could not tell a cleared logo
        // from one that never loaded.
        for (int i = 0; i < 4; i++) {
            int position = i;
            waitFor(() -> ((ImageView) row(stations, position).findViewById(R.id.radioImage)).getDrawable() != null);
        }
        List<RadioStation> plain = new ArrayList<>();
        // Stations built with the no-argument constructor carry no settings, so no logo can be
        // chosen for them.
        for (int i = 0; i < 4; i++) plain.add(new RadioStation());
        ((RadioListAdapter) stations.getAdapter()).setDataset(plain);
        stations.getAdapter().notifyDataSetChanged();
        Host.settle(100);
        for (int i = 0; i < 4; i++) {
            // Rebinding must clear the drawable left from the row's previous station instead of
            // keeping it.
            assertNull(((ImageView) row(stations, i).findViewById(R.id.radioImage)).getDrawable());
        }
    }
}
