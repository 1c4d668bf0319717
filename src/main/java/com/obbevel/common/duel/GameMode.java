package com.obbevel.common.duel;

import android.content.res.Resources;

import com.obbevel.common.R;

public enum GameMode
{
	CLASSIC, DUEL, WATCH_OPPONENT_DUEL;

	/**
	 * The label of this mode's button in the start menu.
	 */
	public CharSequence getModeButtonText(Resources resources)
	{
		return "";
	}
}
