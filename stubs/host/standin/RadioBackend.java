package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the radio backend: an HTTP server on 127.0.0.1 that answers from its data file,
 * backend.json. It serves the UI texts, the stations, each station's song history and podcasts
 * (newest first, a page of PAGE after the id given as "last"), lyrics by song id, recognition (the
 * station's newest song), a log that keeps what it is sent, the station logos kept beside it in
 * logo/, and an endless audio stream per server and podcast. Starting it points the app's
 * "radio.backend" setting at it.
 */
public class RadioBackend {
    public static final int PAGE = 4;
    private static final long STREAM_LIMIT_MS = 10 * 60_000;
    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;
    private final JsonNode data;
    private final String base;
    public final List<String> logs = new CopyOnWriteArrayList<>();
    private final List<OutputStream> streams = new CopyOnWriteArrayList<>();

    public RadioBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        data = mapper.readTree(Files.readString(Path.of("stubs/host/backend.json")).replace("{base}", base));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.setProperty("radio.backend", base);
    }

    public String base() {
        return base;
    }

    public void stop() {
        cutStreams();
        server.stop(0);
    }

    /**
     * Ends every open audio stream, as a network failure would.
     */
    public void cutStreams() {
        for (OutputStream stream : streams) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String rid = query.getOrDefault("rid", "");
        JsonNode songs = data.path("songs").path(rid);
        JsonNode answer = null;
        switch (path) {
            case "texts":
                answer = data.get("texts");
                break;
            case "radios":
                ObjectNode response = mapper.createObjectNode();
                response.set("radios", data.get("radios"));
                response.set("notipopups", data.get("notipopups"));
                answer = response;
                break;
            case "songs":
                answer = page(songs, "rs_id", query.get("last"));
                break;
            case "podcasts":
                answer = page(data.path("podcasts").path(rid), "a_id", query.get("last"));
                break;
            case "lyrics":
                JsonNode text = data.path("lyrics").get(query.getOrDefault("rs_id", ""));
                answer = text == null ? null : mapper.createObjectNode().set("txt", text);
                break;
            case "shazam":
                if (songs.size() > 0) {
                    answer = mapper.createObjectNode()
                            .put("artist", songs.get(0).path("rs_artist").asText())
                            .put("title", songs.get(0).path("rs_track").asText())
                            .put("itunes", songs.get(0).path("itunes_pic").asText(""))
                            .put("youtube", songs.get(0).path("rs_youtube_id").asText(""));
                }
                break;
            case "log":
                logs.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                answer = mapper.createObjectNode();
                break;
            default:
                if (path.startsWith("stream/")) {
                    stream(exchange, path.endsWith(".aac"));
                    return;
                }
                Path logo = Path.of("stubs/host", path);
                if (path.startsWith("logo/") && Files.isRegularFile(logo)) {
                    send(exchange, "image/png", Files.readAllBytes(logo));
                    return;
                }
        }
        send(exchange, "application/json", answer == null ? null : mapper.writeValueAsBytes(answer));
    }

    /**
     * Answers with the body, or 404 without one.
     */
    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }

    /**
     * The PAGE items after the one whose idField is last, or the first PAGE without a last.
     */
    private ArrayNode page(JsonNode items, String idField, String last) {
        ArrayNode page = mapper.createArrayNode();
        boolean after = last == null || last.isEmpty();
        for (JsonNode item : items) {
            if (after && page.size() < PAGE) page.add(item);
            after |= item.path(idField).asText().equals(last);
        }
        return page;
    }

    /**
     * Silent frames with the format's sync words, ten a second, until the client or cutStreams
     * ends it, or the time limit passes.
     */
    private void stream(HttpExchange exchange, boolean aac) throws IOException {
        byte[] frame = new byte[aac ? 256 : 417];
        byte[] header = aac ? new byte[]{(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x20, 0x1F, (byte) 0xFC}
                : new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64};
        System.arraycopy(header, 0, frame, 0, header.length);
        exchange.getResponseHeaders().set("Content-Type", aac ? "audio/aac" : "audio/mpeg");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        streams.add(out);
        long end = System.currentTimeMillis() + STREAM_LIMIT_MS;
        try {
            while (System.currentTimeMillis() < end) {
                out.write(frame);
                out.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException ended) {
            // The client went away or the stream was cut.
        } finally {
            streams.remove(out);
            exchange.close();
        }
    }
}
