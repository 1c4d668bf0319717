package com.obbevel.common.score;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbevel.common.dialogs.DialogsHandler;

import java.util.Vector;

/**
 * The rows of one score list (place, name, score) under a header row whose score column is
 * named by desc; the player's own row is marked.
 */
public class ScoreListAdapter extends BaseAdapter
{
	final Context context;
	final Vector<String[]> rows = new Vector<>();
	int userPosition = 0;

	ScoreListAdapter(Context context, String desc)
	{
		this.context = context;
		rows.add(new String[] {"#", "", desc});
	}

	/**
	 * Fills the list from the score server's top list: one "name TAB score TAB mine" line per
	 * record, best first, mine being 1 on the player's own record.
	 */
	void setRows(String reply)
	{
		rows.setSize(1);
		userPosition = 0;
		for(String line : reply.split("\n"))
		{
			String[] fields = line.split("\t");
			if(fields.length < 3)
				continue;
			if("1".equals(fields[2]))
				userPosition = rows.size();
			rows.add(new String[] {rows.size() + "", fields[0], fields[1]});
		}
		notifyDataSetChanged();
	}

	/**
	 * The list position of the player's row, 0 (the header row) when the player has none.
	 */
	public int getPositionOfUser()
	{
		return userPosition;
	}

	@Override
	public int getCount()
	{
		return rows.size();
	}

	@Override
	public Object getItem(int position)
	{
		return rows.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LinearLayout row = new LinearLayout(context);
		int[] weights = {1, 4, 2};
		for(int i = 0; i < 3; i++)
		{
			TextView cell = new TextView(context);
			cell.setText(rows.get(position)[i]);
			cell.setTextColor(DialogsHandler.TEXT_COLOR);
			cell.setTextSize(18);
			cell.setPadding(8, 8, 8, 8);
			if(position == 0 || position == userPosition)
				cell.setTypeface(Typeface.DEFAULT_BOLD);
			row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weights[i]));
		}
		if(position != 0 && position == userPosition)
			row.setBackgroundColor(0xFFFFE082);
		return row;
	}
}
