package com.obbevel.common.duel;

import android.app.Activity;

public class SocialManager
{
	static SocialManager INSTANCE;

	public static SocialManager getInstance()
	{
		if(INSTANCE == null)
			INSTANCE = new SocialManager();
		return INSTANCE;
	}

	public void share(Activity activity, int score)
	{
	}
}
