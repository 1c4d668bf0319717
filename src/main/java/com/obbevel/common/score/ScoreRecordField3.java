package com.obbevel.common.score;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbevel.common.R;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.ui.AutoResizeTextViewNew;

/**
 * The score counter of the game's header, with the record (or the moves left of a duel) under it.
 */
public class ScoreRecordField3
{
	static final int RECORD_COLOR = Color.rgb(255, 210, 60);
	static final int NEW_RECORD_COLOR = Color.rgb(90, 230, 90);

	int width;
	int height;
	int record;
	LinearLayout fullLayout;
	TextView scoreView;
	TextView recordView;

	public ScoreRecordField3(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	/**
	 * Adds the counter to the header row, showing score. The last argument is not read: the
	 * line under the score is always shown.
	 */
	public void initScoreHeader(Context context, LinearLayout header, int score, boolean flag)
	{
		fullLayout = new LinearLayout(context);
		fullLayout.setOrientation(LinearLayout.VERTICAL);
		fullLayout.setGravity(Gravity.CENTER);
		scoreView = new AutoResizeTextViewNew(context, true);
		scoreView.setGravity(Gravity.CENTER);
		scoreView.setTextColor(Color.WHITE);
		scoreView.setTextSize(26);
		scoreView.setText(String.valueOf(score));
		recordView = new AutoResizeTextViewNew(context, true);
		recordView.setGravity(Gravity.CENTER);
		recordView.setTextColor(RECORD_COLOR);
		recordView.setTextSize(14);
		fullLayout.addView(scoreView, width, height * 3 / 5);
		fullLayout.addView(recordView, width, height * 2 / 5);
		header.addView(fullLayout, width, height);
	}

	/**
	 * In a duel the line under the score shows the moves left.
	 */
	public void initScore(int movesLeft)
	{
		showMovesLeft(movesLeft);
	}

	/**
	 * Otherwise it shows the saved record.
	 */
	public void initScore(SavesHandler saves)
	{
		record = saves.getSavedScore();
		recordView.setText(recordView.getContext().getString(R.string.score_field_record, record));
	}

	public void updateScore(int score, int movesLeft)
	{
		scoreView.setText(String.valueOf(score));
		showMovesLeft(movesLeft);
	}

	/**
	 * In a classic game a score above the record shows as the new record, in green.
	 */
	public void updateScore(int score, boolean isClassic)
	{
		scoreView.setText(String.valueOf(score));
		boolean newRecord = isClassic && score > record;
		recordView.setTextColor(newRecord ? NEW_RECORD_COLOR : RECORD_COLOR);
		recordView.setText(recordView.getContext().getString(R.string.score_field_record, newRecord ? score : record));
	}

	public View getFullLayout()
	{
		return fullLayout;
	}

	private void showMovesLeft(int movesLeft)
	{
		recordView.setTextColor(RECORD_COLOR);
		recordView.setText(recordView.getContext().getString(R.string.score_field_moves_left, movesLeft));
	}
}
