/*
 * Jackson maps one podcast entry from JSON: four a_-prefixed strings, a duration in seconds and a
 * size in bytes, with unknown keys ignored. Lombok generates accessors, equality and toString.
 */
package hu.welvirel.onlineradioapplication.model;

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
public class PodcastDetails {
	private String a_id;
	private String a_title;
	private String a_create_date;
	private String a_url;
	/**
	 * Seconds.
	 */
	private int audioDuration;
	/**
	 * Bytes.
	 */
	private long fileSize;
}
