package com.obbevel.common.score;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.obbevel.common.saves.SavesHandler;

/**
 * The score counter of the game's header, with the record (or the moves left of a duel) under it.
 */
public class ScoreRecordField3
{
	int width;
	int height;
	LinearLayout fullLayout;

	public ScoreRecordField3(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public void initScoreHeader(Context context, LinearLayout header, int score, boolean withRecord)
	{
		fullLayout = new LinearLayout(context);
		header.addView(fullLayout, width, height);
	}

	public void initScore(int movesLeft)
	{
	}

	public void initScore(SavesHandler saves)
	{
	}

	public void updateScore(int score, int movesLeft)
	{
	}

	public void updateScore(int score, boolean isClassic)
	{
	}

	public View getFullLayout()
	{
		return fullLayout;
	}
}
