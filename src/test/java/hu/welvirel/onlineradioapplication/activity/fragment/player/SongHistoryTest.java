/*
 * Checks the now-playing carousel of album art and the song list that the title opens. The
 * carousel test scrolls by pixels and then polls centred() until the smooth scroll settles. The
 * layout manager glides the nearest item to the middle only once the scroll goes idle, and until
 * then no item sits exactly at the centre. The song-list test waits for the adapter to load a
 * second page before reading rows, so it also covers paging by last id.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import hu.welvirel.onlineradioapplication.R;
import standin.Host;

import java.util.HashSet;
import java.util.Set;

public class SongHistoryTest extends RadioTestBase {
    @Test
    public void carouselShowsTheNewestSongCentredAndSettlesOnTheCentreAfterAScroll() throws Exception {
        tapStation(0);
        // Without a subscription the ad banner shows first; the cover button brings the carousel.
        activity.findViewById(R.id.boritoButton).performClick();
        assertEquals("The Rollers - Night Drive", text(R.id.songTitle));
        RecyclerView carousel = activity.findViewById(R.id.album_art_holder);
        assertEquals(4, carousel.getAdapter().getItemCount());
        // The newest song is the last of the four items, position 3, so the carousel opens
        // scrolled to its end.
        waitFor(() -> centred(carousel) == 3);

        // A negative dx scrolls toward the start, bringing the next older item, position 2,
        // nearest the centre.
        carousel.smoothScrollBy(-200, 0);
        // The scroll stops off centre; the nearest item glides to the centre and names the title.
        waitFor(() -> centred(carousel) == 2);
        assertEquals("Stone Age - Gravel", text(R.id.songTitle));
    }

    @Test
    public void emptyHistoryShowsOnePlaceholderFromTheProgramTitleOrTheSlogan() throws Exception {
        tapStation(2);
        // A station with no song history still gets one item, so the carousel and title are never
        // empty.
        assertEquals(1, nowPlaying().songListAdapter.getItemCount());
        assertEquals("Jazz Night", text(R.id.songTitle));

        // Row 3 has no program title, so its placeholder falls back to the slogan.
        row(list(R.id.radioList), 3).performClick();
        waitFor(() -> text(R.id.songTitle).equals("Timeless music"));
        assertEquals(1, nowPlaying().songListAdapter.getItemCount());
    }

    @Test
    public void titleOpensTheSongListWhichAppendsOlderSongsAtItsEnd() throws Exception {
        tapStation(0);
        activity.findViewById(R.id.songTitle).performClick();
        // The song list is taken as the second child fragment of the player fragment.
        SongListFragment songs = (SongListFragment) activity.getPlayerFragment().getChildFragmentManager().getFragments().get(1);
        assertTrue(songs.isVisible() && nowPlaying().isHidden());
        // Four songs, then the older two, loaded once the list binds its end.
        waitFor(() -> songs.adapter.getItemCount() == 7);
        Host.settle(100);
        // Row 0 is the header, so songs start at row 1 and the seven items are one header and six
        // songs.
        assertEquals("Song history", text(row(songs.list, 0), R.id.headerTitle));
        assertEquals("10:25 - The Rollers - Night Drive", text(row(songs.list, 1), R.id.radioStationTitle));
        // A set of six distinct titles from six rows proves that the second page repeated nothing
        // from the first.
        Set<String> rows = new HashSet<>();
        for (int i = 1; i < 7; i++) rows.add(text(row(songs.list, i), R.id.radioStationTitle));
        assertEquals(6, rows.size());
        // The last id is the oldest song loaded, the one the next page would follow.
        assertEquals("101", songs.adapter.getLastID());

        // Tapping the header goes back to the now-playing view.
        row(songs.list, 0).performClick();
        assertTrue(nowPlaying().isVisible());
    }

    /**
     * The adapter position of the item whose middle is the carousel's middle, or -1.
     */
    private static int centred(RecyclerView carousel) {
        for (int i = 0; i < carousel.getChildCount(); i++) {
            View child = carousel.getChildAt(i);
            // Integer midpoints must match exactly, so during a scroll this usually finds nothing
            // and the method gives -1.
            if ((child.getLeft() + child.getRight()) / 2 == carousel.getWidth() / 2) {
                return carousel.getChildAdapterPosition(child);
            }
        }
        return -1;
    }
}
