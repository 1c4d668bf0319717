/*
 * Sends milestone events through the EventTracker singleton. Push and rewarded-video events go out
 * at every call. First start and the two tutorial steps go through once, which keys each of them
 * on a boolean flag in saves.
 */
package com.obbevel.common.tracking;

import com.obbevel.common.saves.SavesHandler;

/**
 * The player's milestones as tracking events; the once-only ones are marked in saves.
 */
public class TrackingHelper
{
	public static void pushGameOpen(EventTracker.TrackerLabel label)
	{
		EventTracker.getInstance().trackEvent("Push", "Open", label.toString(), 0L);
	}

	public static void firstStartGame(SavesHandler saves)
	{
		once(saves, "FirstStart", "Game");
	}

	public static void startTutorial(SavesHandler saves)
	{
		once(saves, "TutorialStarted", EventTracker.TrackerCategory.TUTORIAL.toString());
	}

	public static void finishTutorial(SavesHandler saves)
	{
		once(saves, "TutorialFinished", EventTracker.TrackerCategory.TUTORIAL.toString());
	}

	public static void denyRewardedVideo()
	{
		EventTracker.getInstance().trackEvent("RewardedVideo", "Deny", "offer", 0L);
	}

	public static void showRewardedVideo()
	{
		EventTracker.getInstance().trackEvent("RewardedVideo", "Show", "offer", 0L);
	}

	private static void once(SavesHandler saves, String key, String category)
	{
		if(saves.getBooleanParam(key, false))
			return;
		// The flag is saved before the event is sent, so any later call with the same key returns
		// above and sends nothing.
		saves.setBooleanParam(key, true);
		EventTracker.getInstance().trackEvent(category, key, "once", 0L);
	}
}
