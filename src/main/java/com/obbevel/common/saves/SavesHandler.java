/*
 * Wraps one SharedPreferences file, named after the game, in typed get and set calls. Generic
 * key-based accessors come first, and the fixed-key accessors for settings, score progress, the
 * score name, a device id, the score tab and purchases are built on them. Every setter commits
 * with apply, so later reads in the process see the new value at once while the disk write runs in
 * the background.
 */
package com.obbevel.common.saves;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The saves and settings of one game, kept in the app's SharedPreferences under the game's name.
 */
public class SavesHandler
{
	SharedPreferences prefs;

	public SavesHandler(Context context, String gameName)
	{
		// MODE_PRIVATE keeps the file to this app, and games with different names get separate
		// files.
		prefs = context.getSharedPreferences(gameName, Context.MODE_PRIVATE);
	}

	public boolean getBooleanParam(String key, boolean def)
	{
		return prefs.getBoolean(key, def);
	}

	public void setBooleanParam(String key, boolean value)
	{
		// Each call opens its own editor, so several changes are separate applies and not one
		// atomic write.
		prefs.edit().putBoolean(key, value).apply();
	}

	public int getIntParam(String key, int def)
	{
		return prefs.getInt(key, def);
	}

	public void setIntParam(String key, int value)
	{
		prefs.edit().putInt(key, value).apply();
	}

	public String getStringParam(String key, String def)
	{
		return prefs.getString(key, def);
	}

	/**
	 * A null value removes the key.
	 */
	public void setStringParam(String key, String value)
	{
		prefs.edit().putString(key, value).apply();
	}

	// ---- the player's settings ----

	public boolean isSoundOn()
	{
		// The settings read as on until the player turns them off.
		return getBooleanParam("Sound", true);
	}

	public void setSound(boolean on)
	{
		setBooleanParam("Sound", on);
	}

	public boolean isMusicOn()
	{
		return getBooleanParam("Music", true);
	}

	public void setMusic(boolean on)
	{
		setBooleanParam("Music", on);
	}

	public boolean isVibroOn()
	{
		return getBooleanParam("Vibro", true);
	}

	public void setVibro(boolean on)
	{
		setBooleanParam("Vibro", on);
	}

	public boolean canShowHint()
	{
		return getBooleanParam("Hint", true);
	}

	public void setShowHint(boolean on)
	{
		setBooleanParam("Hint", on);
	}

	public boolean canPushNotif()
	{
		return getBooleanParam("PushNotif", true);
	}

	public void setPushNotif(boolean on)
	{
		setBooleanParam("PushNotif", on);
	}

	public boolean canVideoOffer()
	{
		// Defaults to on, like the settings above.
		return getBooleanParam("VideoOffer", true);
	}

	// ---- progress ----

	public int getGamesNum()
	{
		// The counters read 0 before the first save.
		return getIntParam("GamesNum", 0);
	}

	public void setGamesNum(int value)
	{
		setIntParam("GamesNum", value);
	}

	public int getSavedTOTALGames()
	{
		return getIntParam("TotalGames", 0);
	}

	public void setSavedTOTALGames(int value)
	{
		setIntParam("TotalGames", value);
	}

	public int getSavedTOTALScore()
	{
		return getIntParam("TotalScore", 0);
	}

	public void setSavedTOTALScore(int value)
	{
		setIntParam("TotalScore", value);
	}

	public int getSavedScore()
	{
		return getIntParam("Score", 0);
	}

	public void setSavedScore(int value)
	{
		setIntParam("Score", value);
	}

	/**
	 * The one-based place of the best score on the score server, 0 while unknown.
	 */
	public int getSavedPosition()
	{
		// The place is kept here as a plain int; a stored 0 reads the same as one never stored.
		return getIntParam("Position", 0);
	}

	public void setSavedPosition(int value)
	{
		setIntParam("Position", value);
	}

	public String getSavedNameForScore()
	{
		return getStringParam("NameForScore", "");
	}

	public void setSavedNameForScore(String name)
	{
		setStringParam("NameForScore", name);
	}

	/**
	 * Made once, then kept.
	 */
	public String getDeviceId()
	{
		String id = getStringParam("DeviceId", null);
		// A null default marks an id that was never made; the first call stores a random UUID, and
		// later calls return that same string.
		if(id == null)
		{
			id = UUID.randomUUID().toString();
			setStringParam("DeviceId", id);
		}
		return id;
	}

	public String getScoreTab()
	{
		// Null until a tab is set, so callers must handle no tab being chosen.
		return getStringParam("ScoreTab", null);
	}

	public void setScoreTab(String tab)
	{
		setStringParam("ScoreTab", tab);
	}

	public boolean isAdRemoved()
	{
		// Purchases and unlocks read as off until they are set.
		return getBooleanParam("AdRemoved", false);
	}

	public void setAdRemoved(boolean removed)
	{
		setBooleanParam("AdRemoved", removed);
	}

	public boolean isBonusOpen3()
	{
		return getBooleanParam("BonusOpen3", false);
	}

	public void setBonusOpen3(boolean open)
	{
		setBooleanParam("BonusOpen3", open);
	}
}
