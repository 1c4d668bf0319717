/*
 * Lazily creates one shared SocialManager and uses it to pass the player's score, as text, to
 * whichever app the player picks from the system chooser.
 */
package com.obbevel.common.duel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.obbevel.common.R;

public class SocialManager
{
	static SocialManager INSTANCE;

	public static SocialManager getInstance()
	{
		// The instance is made on the first call and reused after that.
		if(INSTANCE == null)
			INSTANCE = new SocialManager();
		return INSTANCE;
	}

	/**
	 * Offers the score to the apps that can send a text.
	 */
	public void share(Activity activity, int score)
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// send_text is formatted with the app name, the score and the package name, in that order.
		sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(activity.getString(R.string.send_text),
				activity.getText(R.string.app_name), score, activity.getPackageName()));
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(activity.getString(R.string.send_subj), activity.getText(R.string.app_name)));
		try
		{
			// The chooser makes the system ask every time; when no app can take the intent, the
			// exception is printed and nothing is shown.
			activity.startActivity(Intent.createChooser(sendIntent, activity.getText(R.string.send_to)));
		}
		catch(ActivityNotFoundException e)
		{
			e.printStackTrace();
		}
	}
}
