package com.obbevel.common.score;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The rows of one score list; the player's own row is marked.
 */
public class ScoreListAdapter extends BaseAdapter
{
	/**
	 * The list position of the player's row, 0 when it is first or missing.
	 */
	public int getPositionOfUser()
	{
		return 0;
	}

	@Override
	public int getCount()
	{
		return 0;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return null;
	}
}
