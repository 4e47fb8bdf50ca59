package hu.welvirel.onlineradioapplication.service;

import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The state of the running recording, shared by the now-playing screen and the recorder.
 */
public class RecordService {
    /**
     * True while the recorder finishes the file after a stop.
     */
    public static volatile boolean CONVERTER_RUNNING = false;
    public static volatile String ACT_REC_FILE_EXT = "mp3";
    public static volatile String ACT_REC_FILE_NAME = "";
    public static MainActivity mainActivity;
    public static NetworkManager networkManager;

    /**
     * The file extension of a stream, from its content type: "aac" for AAC streams, else "mp3".
     */
    public static String detectStreamType(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            String type = connection.getContentType();
            connection.disconnect();
            return extensionOf(type);
        } catch (Exception e) {
            return "mp3";
        }
    }

    /**
     * "aac" for an AAC content type, else "mp3".
     */
    static String extensionOf(String contentType) {
        return String.valueOf(contentType).contains("aac") ? "aac" : "mp3";
    }
}
