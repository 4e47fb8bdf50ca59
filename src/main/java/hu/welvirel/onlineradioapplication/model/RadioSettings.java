/*
 * Holds a station's settings, bound from JSON with unknown keys skipped. Lombok supplies the
 * accessors, equality and toString.
 */
package hu.welvirel.onlineradioapplication.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import hu.welvirel.onlineradioapplication.R;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class RadioSettings {
	private String fb_cover;
	private String play_250_250;
	private String play_512;
	private String play_256;
	private String list_45;
	private String program_guide;
	private String comment_send_radio;
	private boolean scheduleOn;

	/**
	 * Static, so it returns the same bundled mipmap resource id whatever settings were loaded.
	 */
	public static int getLogo() {
		return R.mipmap.logo_big_es;
	}
}
