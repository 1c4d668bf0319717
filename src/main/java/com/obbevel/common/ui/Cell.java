package com.obbevel.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;

import com.obbevel.common.Game;

/**
 * One place of the board and its view in the grid: a background image with the cell's image over
 * it, drawn at the cell's alpha.
 */
public class Cell extends View
{
	int row;
	int col;
	Game game;
	Drawable image;
	Drawable bgImage;
	int alpha = 255;

	public Cell(Context context, Game game, int row, int col)
	{
		super(context);
		this.game = game;
		this.row = row;
		this.col = col;
	}

	public int getRow()
	{
		return row;
	}

	public int getCol()
	{
		return col;
	}

	public Drawable getImage()
	{
		return image;
	}

	public void setImage(Drawable image)
	{
		this.image = image;
		invalidate();
	}

	public void setBGImage(Drawable bgImage)
	{
		this.bgImage = bgImage;
		invalidate();
	}

	public boolean isFullElem()
	{
		return false;
	}

	/**
	 * Only ordinary full cells can be picked; any other cell, such as an empty place, is special.
	 */
	public boolean isSpecialType()
	{
		return !isFullElem();
	}

	/**
	 * On the board, cells are as wide as their grid column and the board's rows share the grid's
	 * height. Elsewhere, as in a figure, a cell takes the size its layout gives it.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if(!(getParent() instanceof GridView) || game.getBoard() == null)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		View grid = (View) getParent();
		int gridHeight = grid.getHeight() - grid.getPaddingTop() - grid.getPaddingBottom();
		setMeasuredDimension(width, gridHeight > 0 ? gridHeight / game.getBoard().getRows() : width);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		draw(canvas, bgImage);
		draw(canvas, image);
	}

	private void draw(Canvas canvas, Drawable drawable)
	{
		if(drawable == null)
			return;
		drawable.setBounds(0, 0, getWidth(), getHeight());
		drawable.setAlpha(alpha);
		drawable.draw(canvas);
	}
}
