package hu.welvirel.onlineradioapplication.manager;

import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.StreamServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The stations and the one that plays, with its server.
 */
public class RadioManager {
    private static final RadioManager instance = new RadioManager();
    private List<RadioStation> stations = new ArrayList<>();
    private RadioStation actualStation;
    private StreamServer actualServer;

    public static RadioManager getInstance() {
        return instance;
    }

    public void setStations(List<RadioStation> stations) {
        this.stations = stations;
    }

    public RadioStation getActualStation() {
        return actualStation;
    }

    /**
     * Makes the station the actual one, with its first server.
     */
    public void setActualStation(RadioStation station) {
        actualStation = station;
        actualServer = station.getServers().isEmpty() ? null : station.getServers().get(0);
    }

    public StreamServer getActualServer() {
        return actualServer;
    }

    public void setActualServer(StreamServer server) {
        actualServer = server;
    }

    /**
     * The server a recording takes: the actual one, or else the station's first.
     */
    public StreamServer getRecActualServer() {
        return actualServer != null ? actualServer : actualStation.getServers().get(0);
    }

    /**
     * Moves to the station that stands steps away in the list, wrapping around at either end.
     */
    public void step(int steps) {
        int size = stations.size();
        setActualStation(stations.get(((stations.indexOf(actualStation) + steps) % size + size) % size));
    }
}
