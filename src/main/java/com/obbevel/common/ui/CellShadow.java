package com.obbevel.common.ui;

/**
 * A cell that only shows where something may go; it can never be picked.
 */
public abstract class CellShadow extends Cell
{
	public CellShadow(android.content.Context context, com.obbevel.common.Game game, int row, int col)
	{
		super(context, game, row, col);
	}
}
