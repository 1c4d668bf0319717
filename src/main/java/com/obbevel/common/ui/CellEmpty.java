package com.obbevel.common.ui;

import android.content.Context;

import com.obbevel.common.Game;

/**
 * A place whose cell was taken away: it shows nothing.
 */
public class CellEmpty extends Cell
{
	public CellEmpty(Context context, Game game, int row, int col)
	{
		super(context, game, row, col);
	}
}
