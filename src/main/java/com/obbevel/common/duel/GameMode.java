package com.obbevel.common.duel;

import android.content.res.Resources;

import com.obbevel.common.R;

public enum GameMode
{
	CLASSIC(R.string.duel_mode_classic), DUEL(R.string.duel_mode_duel), WATCH_OPPONENT_DUEL(R.string.duel_mode_watch);

	final int buttonText;

	GameMode(int buttonText)
	{
		this.buttonText = buttonText;
	}

	/**
	 * The label of this mode's button in the start menu.
	 */
	public CharSequence getModeButtonText(Resources resources)
	{
		return resources.getText(buttonText);
	}
}
