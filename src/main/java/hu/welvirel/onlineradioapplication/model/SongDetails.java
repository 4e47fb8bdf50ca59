/*
 * Holds one song's metadata from JSON and picks a cover picture for it. getImageUrl rebuilds the
 * iTunes and YouTube addresses from the raw fields on every call. It then prefers iTunes, then
 * YouTube, then the stored imageUrl.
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
public class SongDetails {
	private String itunes_pic;
	private String artist;
	private String track;
	private String rs_artist;
	private String rs_track;
	private String rs_youtube_id;
	private String time;
	private String rs_id;
	private String f_time;
	private String live;
	private String type;

	/**
	 * This fallback is returned only when neither built address is set. It starts empty, not null.
	 */
	private String imageUrl = "";
	private String iTunesImageUrl = "";
	private String YTImageUrl = "";

	private void generateUrls() {
		if (rs_youtube_id != null && !rs_youtube_id.equals("")) {
			YTImageUrl = "https://i1.ytimg.com/vi/" + rs_youtube_id + "/mqdefault.jpg";
		} else {
			// A bare id is wrapped once; an address built by an earlier call stays as it is.
			if (YTImageUrl != null && !YTImageUrl.equals("") && !YTImageUrl.startsWith("https://i1.ytimg.com/vi/")) {
				YTImageUrl = "https://i1.ytimg.com/vi/" + YTImageUrl + "/mqdefault.jpg";
			}
		}
		// The text "false" counts as no picture, so the iTunes address is cleared.
		if (itunes_pic != null && !itunes_pic.equals("") && !itunes_pic.equals("false")) {
			// Pictures hosted on the app's own site are used as they are
			if (itunes_pic.contains("onlineradio.example")) {
				iTunesImageUrl = itunes_pic;
			} else {
				iTunesImageUrl = "https://is1-ssl.mzstatic.com/image/thumb/" + itunes_pic
						+ "/source/300x300bb.jpg";
			}
		} else {
			iTunesImageUrl = "";
		}
	}

	/**
	 * Lombok generates no getter of its own for imageUrl because this one exists. Each call also
	 * updates the derived address fields.
	 */
	public String getImageUrl() {
		generateUrls();
		// With itunes_pic empty and rs_youtube_id "abc", this check fails and the ytimg mqdefault
		// address for abc is returned.
		if (iTunesImageUrl != null && !iTunesImageUrl.equals("")) {
			return iTunesImageUrl;
		} else {
			if (YTImageUrl != null && !YTImageUrl.equals("")) {
				return YTImageUrl;
			} else {
				return imageUrl;
			}
		}

	}
}
