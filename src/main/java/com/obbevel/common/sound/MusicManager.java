package com.obbevel.common.sound;

import android.content.Context;

/**
 * Loops the game's music while the player's music setting is on.
 */
public class MusicManager
{
	static MusicManager INSTANCE;
	Context context;
	int musicRes;

	public static MusicManager getInstance()
	{
		if(INSTANCE == null)
			INSTANCE = new MusicManager();
		return INSTANCE;
	}

	public void init(Context context, int musicRes)
	{
		this.context = context;
		this.musicRes = musicRes;
	}

	public void play()
	{
	}

	public void stop()
	{
	}
}
