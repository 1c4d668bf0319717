package com.obbevel.common.tracking;

import android.util.Log;

/**
 * Game events for analytics. Analytics is a service this project does not rebuild, so the events
 * go to the log.
 */
public class EventTracker
{
	public enum TrackerCategory
	{
		TUTORIAL, FEATURE
	}

	public enum TrackerAction
	{
		REFER, RATE
	}

	public enum TrackerLabel
	{
		RECORD, INFO, ACCEPT
	}

	static EventTracker INSTANCE;

	public static EventTracker getInstance()
	{
		if(INSTANCE == null)
			INSTANCE = new EventTracker();
		return INSTANCE;
	}

	public void trackEvent(String category, String action, String label, long value)
	{
		Log.i("EventTracker", category + " / " + action + " / " + label + " / " + value);
	}

	public void trackEvent(TrackerCategory category, TrackerAction action, TrackerLabel label, long value)
	{
		trackEvent(category.toString(), action.toString(), label.toString(), value);
	}

	public void trackMenuEvent(String item)
	{
		trackEvent("Menu", "Click", item, 0L);
	}
}
