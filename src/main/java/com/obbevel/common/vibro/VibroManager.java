package com.obbevel.common.vibro;

import android.content.Context;

/**
 * A short vibration while the player's vibration setting is on.
 */
public class VibroManager
{
	static VibroManager INSTANCE;
	Context context;

	public static VibroManager getInstance()
	{
		if(INSTANCE == null)
			INSTANCE = new VibroManager();
		return INSTANCE;
	}

	public void init(Context context)
	{
		this.context = context;
	}

	public void vibrate()
	{
	}
}
