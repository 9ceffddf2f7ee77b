/*
 * Callbacks that report a statistics event by its id, with or without a map of string details.
 */
package com.lenovo.livestorage;

import java.util.HashMap;

/** Receives statistics events. */
public interface ItatisticsEvent {
	void onEvent(String eventId);

	void onEvent(String eventId, HashMap<String, String> map);
}
