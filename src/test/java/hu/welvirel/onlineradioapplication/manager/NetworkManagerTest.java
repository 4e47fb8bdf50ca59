/*
 * Checks the network manager's calls against a local test backend that is started before each test
 * and stopped after it. Callback-based requests are turned into blocking calls by answer(), which
 * fails the test after five seconds without a reply. The tests cover localized text lookup, paging
 * of songs and podcasts by last id, null answers on failure, error logs posted to the backend, and
 * how strictly station JSON is parsed.
 */
package hu.welvirel.onlineradioapplication.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.UnrecognizedPropertyException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hu.welvirel.onlineradioapplication.model.LyricsResponse;
import hu.welvirel.onlineradioapplication.model.PodcastDetails;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.RadioStationResponse;
import hu.welvirel.onlineradioapplication.model.SongDetails;
import hu.welvirel.onlineradioapplication.util.Callback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import standin.Host;
import standin.RadioBackend;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
    /**
     * The manager is a shared instance, so texts and stations loaded for one test stay for the
     * next.
     */
    private final NetworkManager network = NetworkManager.getInstance();
    private RadioBackend backend;
    private RadioStation rock;

    @Before
    public void start() throws Exception {
        backend = Host.start();
        // Texts are loaded before any getLocalized call, and stations before the first one is
        // read.
        network.loadTexts();
        rock = network.getStations().getRadios().get(0);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Completes a future from the callback and waits up to five seconds. A null answer completes
     * it with null, and no answer at all throws a timeout that fails the test.
     */
    private static <T> T answer(Consumer<Callback<T>> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        call.accept(result::complete);
        return result.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void localizedTextsFillPlaceholdersAndFallBackToTheKey() {
        // Each map key found in the text is replaced by its value: "{actSong}" becomes "A - B".
        assertEquals("Recognise A - B?", network.getLocalized("app-shazam-dialog-txt", Map.of("{actSong}", "A - B")));
        assertEquals("OK", network.getLocalized("app-ok"));
        // A key with no text comes back as the key itself.
        assertEquals("no-such-key", network.getLocalized("no-such-key"));
    }

    @Test
    public void pagesFollowTheLastIdWithoutRepeats() throws Exception {
        List<SongDetails> newest = answer((Callback<List<SongDetails>> cb) -> network.songs(rock, rock.getServers().get(0), cb));
        // Passing the last id of the first page, 103, fetches the songs older than it: 102 and
        // 101.
        List<SongDetails> older = answer((Callback<List<SongDetails>> cb) -> network.songs(rock, null, newest.get(3).getRs_id(), cb));
        assertEquals("106,105,104,103", newest.stream().map(SongDetails::getRs_id).collect(Collectors.joining(",")));
        assertEquals("102,101", older.stream().map(SongDetails::getRs_id).collect(Collectors.joining(",")));
        // Nothing is older than 101, so the next page is empty rather than an error.
        assertTrue(answer((Callback<List<SongDetails>> cb) -> network.songs(rock, null, "101", cb)).isEmpty());

        List<PodcastDetails> podcasts = answer((Callback<List<PodcastDetails>> cb) -> network.podcasts(rock, "13", cb));
        // Podcasts page the same way: before id 13 come 12 and 11.
        assertEquals("12,11", podcasts.stream().map(PodcastDetails::getA_id).collect(Collectors.joining(",")));
    }

    @Test
    public void failedCallsAnswerNullAndErrorsArePostedToTheLog() throws Exception {
        // An unknown lyrics id gives a null answer rather than an exception.
        assertNull(answer((Callback<LyricsResponse> cb) -> network.getLyrics("999", cb)));
        assertEquals("Driving through the night, the road is mine.", answer((Callback<LyricsResponse> cb) -> network.getLyrics("106", cb)).getTxt());

        network.sendLogToAdmin(new IllegalStateException("broken"), "while testing");
        long end = System.currentTimeMillis() + 5000;
        while (backend.logs.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20);
        assertTrue(backend.logs.get(0).contains("java.lang.IllegalStateException: broken"));
        // The posted log holds the exception's text and ends with the extra message.
        assertTrue(backend.logs.get(0).endsWith("while testing"));
    }

    @Test
    public void stationResponseParsingIsStrictButStationsSkipUnknownKeys() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // An unknown key at the response's top level fails parsing.
        assertThrows(UnrecognizedPropertyException.class,
                () -> mapper.readValue("{\"radios\": [], \"extra\": 1}", RadioStationResponse.class));
        // The same unknown key inside a station is ignored.
        RadioStationResponse response = mapper.readValue("{\"radios\": [{\"rid\": \"9\", \"extra\": 1}]}", RadioStationResponse.class);
        assertEquals("9", response.getRadios().get(0).getRid());
    }
}
