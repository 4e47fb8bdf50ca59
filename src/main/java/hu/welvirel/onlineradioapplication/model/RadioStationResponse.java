/*
 * Carries a response's two lists, radio stations and notification popups, with Lombok-generated
 * accessors, equality and toString.
 */
package hu.welvirel.onlineradioapplication.model;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class RadioStationResponse {
	private List<RadioStation> radios;
	private List<NotificationPopup> notipopups;
}
