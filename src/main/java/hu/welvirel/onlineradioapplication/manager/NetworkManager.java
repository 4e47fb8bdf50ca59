/*
 * Singleton client for the radio backend, using HttpURLConnection and one shared Jackson
 * ObjectMapper. loadTexts and getStations block and throw on failure, while each callback method
 * starts its own thread, parses the answer into the requested type and hands it to the callback on
 * that thread. The UI texts live in one map that getLocalized reads from any thread; until
 * loadTexts succeeds, every lookup returns the key itself.
 */
package hu.welvirel.onlineradioapplication.manager;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import hu.welvirel.onlineradioapplication.model.LyricsResponse;
import hu.welvirel.onlineradioapplication.model.PodcastDetails;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.RadioStationResponse;
import hu.welvirel.onlineradioapplication.model.ShazamData;
import hu.welvirel.onlineradioapplication.model.SongDetails;
import hu.welvirel.onlineradioapplication.model.StreamServer;
import hu.welvirel.onlineradioapplication.util.Callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The radio backend's calls. Asynchronous calls answer on a background thread, with null when the
 * call failed.
 */
public class NetworkManager {
    private static final NetworkManager instance = new NetworkManager();
    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * Only ever replaced whole, so readers on any thread see either the empty map or a complete
     * loaded one.
     */
    private volatile Map<String, String> texts = Collections.emptyMap();

    public static NetworkManager getInstance() {
        return instance;
    }

    /**
     * The backend's address, from the "radio.backend" setting.
     */
    private static String baseUrl() {
        // A JVM system property overrides the default; paths are appended directly to it, so the
        // base must end with a slash.
        return System.getProperty("radio.backend", "https://onlineradio.example/api/");
    }

    private static String enc(String value) {
        try {
            // null becomes an empty value, so a missing lastId sends "last=" with nothing after
            // it; spaces become '+'.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    private String request(String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        // Writing a body makes HttpURLConnection send a POST; without a body the request is a GET.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any code but 200, other 2xx codes included, throws with the path and the code.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(path + ": HTTP " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The whole body is collected before decoding, so a UTF-8 character split across two
            // reads still decodes correctly.
            for (int n; (n = in.read(buffer)) > 0; ) {
                result.write(buffer, 0, n);
            }
            return result.toString("UTF-8");
        }
    }

    private <T> void call(String path, TypeReference<T> type, Callback<T> callback) {
        // One new thread per call; the callback runs on it, so UI work must be posted to the main
        // thread, as PlayerBaseFragment does.
        new Thread(() -> {
            T result = null;
            try {
                result = mapper.readValue(request(path, null), type);
            } catch (Exception e) {
                Log.e("NetworkManager", path, e);
            }
            // Reached once per call either way; a parse error also gives null.
            callback.handle(result);
        }).start();
    }

    /**
     * Loads the UI texts that getLocalized answers with. Blocks: not for the UI thread.
     */
    public void loadTexts() throws IOException {
        texts = mapper.readValue(request("texts", null), new TypeReference<Map<String, String>>() {});
    }

    /**
     * The stations and popups. Blocks: not for the UI thread.
     */
    public RadioStationResponse getStations() throws IOException {
        return mapper.readValue(request("radios", null), RadioStationResponse.class);
    }

    public String getLocalized(String key) {
        return getLocalized(key, null);
    }

    /**
     * The UI text of a key, or the key itself when there is none, with each placeholder of vars
     * (such as "{actSong}") replaced by its value.
     */
    public String getLocalized(String key, Map<String, String> vars) {
        // Example: with texts holding "now" -> "Now: {actSong}" and vars {"{actSong}": "Intro"},
        // getLocalized("now", vars) gives "Now: Intro"; each key is replaced literally, in the
        // map's iteration order.
        String text = texts.getOrDefault(key, key);
        if (vars != null) {
            for (Map.Entry<String, String> var : vars.entrySet()) {
                text = text.replace(var.getKey(), var.getValue());
            }
        }
        return text;
    }

    public void getLyrics(String rsId, Callback<LyricsResponse> callback) {
        call("lyrics?rs_id=" + enc(rsId), new TypeReference<LyricsResponse>() {}, callback);
    }

    public void songs(RadioStation station, StreamServer server, Callback<List<SongDetails>> callback) {
        songs(station, server, null, callback);
    }

    /**
     * The station's songs, newest first; with a lastId, the page of songs older than it.
     */
    public void songs(RadioStation station, StreamServer server, String lastId, Callback<List<SongDetails>> callback) {
        // A null server sends an empty rsu value.
        call("songs?rid=" + enc(station.getRid()) + "&rsu=" + enc(server == null ? null : server.getRsu_id())
                + "&last=" + enc(lastId), new TypeReference<List<SongDetails>>() {}, callback);
    }

    public void getShazam(RadioStation station, StreamServer server, Callback<ShazamData> callback) {
        // Unlike songs, this method needs a non-null server.
        call("shazam?rid=" + enc(station.getRid()) + "&rsu=" + enc(server.getRsu_id()),
                new TypeReference<ShazamData>() {}, callback);
    }

    /**
     * The station's podcasts, newest first; with a lastId, the page after it.
     */
    public void podcasts(RadioStation station, String lastId, Callback<List<PodcastDetails>> callback) {
        call("podcasts?rid=" + enc(station.getRid()) + "&last=" + enc(lastId),
                new TypeReference<List<PodcastDetails>>() {}, callback);
    }

    public void sendLogToAdmin(Exception e) {
        sendLogToAdmin(e, null);
    }

    /**
     * Posts the error's stack trace and the message to the backend's log.
     */
    public void sendLogToAdmin(Exception e, String message) {
        StringWriter text = new StringWriter();
        // With a null exception only the message is sent; a null message is sent as the text
        // "null".
        if (e != null) {
            Log.e("NetworkManager", String.valueOf(message), e);
            e.printStackTrace(new PrintWriter(text));
        }
        text.append(String.valueOf(message));
        // Posted on its own thread because request blocks; a failed post is only logged locally.
        new Thread(() -> {
            try {
                request("log", text.toString());
            } catch (IOException ex) {
                Log.e("NetworkManager", "log", ex);
            }
        }).start();
    }
}
