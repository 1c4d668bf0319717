package com.obbevel.common.score;

import android.content.Context;
import android.widget.ListView;

/**
 * The top scores of one tab, read from the score server.
 */
class ScoreListView extends ListView
{
	ScoreListAdapter adapter = new ScoreListAdapter();

	ScoreListView(Context context, String gameName, String tab, String deviceId, String desc)
	{
		super(context);
		setAdapter(adapter);
	}

	@Override
	public ScoreListAdapter getAdapter()
	{
		return adapter;
	}
}
