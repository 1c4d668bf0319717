package com.obbevel.common.sound;

import android.content.Context;

/**
 * Plays the game's short sounds while the player's sound setting is on.
 */
public class SoundManager
{
	static SoundManager INSTANCE;
	Context context;

	public static SoundManager getInstance()
	{
		if(INSTANCE == null)
			INSTANCE = new SoundManager();
		return INSTANCE;
	}

	public void init(Context context)
	{
		this.context = context;
	}

	public void playSound(int sound)
	{
	}
}
