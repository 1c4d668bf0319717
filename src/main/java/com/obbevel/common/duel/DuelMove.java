package com.obbevel.common.duel;

import com.obbevel.common.util.Point;

/**
 * One placed figure of a duel: its figure index and the top-left place it took.
 */
public class DuelMove
{
	int figure;
	Point place;

	public DuelMove(int figure, Point place)
	{
		this.figure = figure;
		this.place = place;
	}

	public int getFigure()
	{
		return figure;
	}

	public Point getPlace()
	{
		return place;
	}
}
