package hu.welvirel.onlineradioapplication.manager;

import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the analytics service, which is not rebuilt here: each event is written to the log.
 */
public class FirebaseManager {
    private static final FirebaseManager instance = new FirebaseManager();

    public static FirebaseManager getInstance() {
        return instance;
    }

    public void logEvent(String event, Bundle params) {
        Log.i("FirebaseManager", event + " " + params);
    }

    public void logEvent(String event, String value) {
        Log.i("FirebaseManager", event + " " + value);
    }
}
