package com.obbevel.common.ui;

import android.content.Context;

import com.obbevel.common.Game;

/**
 * A full cell of one Type, showing that type's image.
 */
public class CellElem extends Cell
{
	Type type;

	public CellElem(Context context, Game game, int row, int col, Type type)
	{
		super(context, game, row, col);
		this.type = type;
		setImage(game.getHandler().getResource(type));
	}

	@Override
	public boolean isFullElem()
	{
		return true;
	}

	/**
	 * 0 is transparent, 255 opaque.
	 */
	public void setCustomAlpha(int alpha)
	{
		this.alpha = alpha;
		invalidate();
	}
}
