package com.obbevel.common.record;

import com.obbevel.common.Game;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.ad.AdHandler;
import com.obbevel.common.saves.SavesHandler;

/**
 * Ends a game with its record, and shows the settings and the player's own records.
 */
public class RecordHandler
{
	SavesHandler saves;
	AdHandler adHandler;

	public RecordHandler(SavesHandler saves, AdHandler adHandler)
	{
		this.saves = saves;
		this.adHandler = adHandler;
	}

	public void finishGame(int textRes, int maxProgress, Game game, String rows)
	{
	}

	public void showSettingsDialog(ObbevelActivity activity, boolean hasBanner)
	{
	}

	public void showHighScoreDialog(boolean hasBanner)
	{
	}
}
