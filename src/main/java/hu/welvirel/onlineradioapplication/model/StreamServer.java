/*
 * Jackson reads one stream server from JSON, and Lombok generates accessors and equality. Its text
 * form joins the name and the bitrate.
 */
package hu.welvirel.onlineradioapplication.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
@JsonIgnoreProperties(ignoreUnknown = true)
public class StreamServer {
	private String rsu_id;
	private String rsu_name;
	private String rsu_bitrate;
	private String rsu_url;

	public String getFormattedName() {
		// A name of Rock AAC with bitrate 64 gives "Rock AAC (64 kbps)", and a null field prints
		// as null.
		return rsu_name + " (" + rsu_bitrate + " kbps)";
	}

	/**
	 * The server dialog's ArrayAdapter shows this text.
	 */
	@Override
	public String toString() {
		return getFormattedName();
	}
}
