/*
 * Jackson reads one station from JSON and ignores unknown keys. The app also keeps playback state
 * on the station: stationType starts at 0 (the stream) and actPodcastIndex at -1, an index that no
 * list position has.
 */
package hu.welvirel.onlineradioapplication.model;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class RadioStation {
	private String rid;
	private String r_name;
	private String r_slogen;
	private String r_yvideo;
	private String r_urlname;
	private RadioSettings settings;
	/**
	 * RadioManager makes the first entry the default server when a station is chosen, and an empty
	 * list leaves no server.
	 */
	private List<StreamServer> servers;
	private RadioProgram actProgram;
	/**
	 * 0 plays the radio stream, 1 plays the podcast at actPodcastIndex.
	 */
	private int stationType = 0;
	private int actPodcastIndex = -1;
}
