package com.obbevel.common.score;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.obbevel.common.record.RecordHandler;

/**
 * The top scores of one tab, read from the score server.
 */
class ScoreListView extends ListView
{
	ScoreListAdapter adapter;

	/**
	 * The list asks the server at once and fills itself when the reply comes; a null tab is the
	 * classic one.
	 */
	ScoreListView(Context context, String gameName, String tab, String deviceId, String desc)
	{
		super(context);
		adapter = new ScoreListAdapter(context, desc);
		setAdapter(adapter);
		RecordHandler.request(context, "/scores/top?game=" + Uri.encode(gameName) + "&tab=" + Uri.encode(tab == null ? "classic" : tab)
				+ "&id=" + Uri.encode(deviceId), new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(msg.obj != null)
					adapter.setRows((String) msg.obj);
			}
		});
	}

	@Override
	public ScoreListAdapter getAdapter()
	{
		return adapter;
	}
}
