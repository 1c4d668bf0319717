package com.obbevel.common.duel;

import android.text.TextUtils;

import com.obbevel.common.util.Point;

import java.util.Vector;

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

	/**
	 * Moves as text, as the duel server and the saves keep them: "figure:row:col" joined by ";".
	 */
	public static String movesToText(Vector<DuelMove> moves)
	{
		StringBuilder text = new StringBuilder();
		for(DuelMove move : moves)
		{
			if(text.length() > 0)
				text.append(';');
			text.append(move.figure).append(':').append(move.place.getRow()).append(':').append(move.place.getCol());
		}
		return text.toString();
	}

	/**
	 * Reads the text movesToText writes; a malformed move throws NumberFormatException or
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Vector<DuelMove> movesOf(String text)
	{
		Vector<DuelMove> moves = new Vector<>();
		for(String move : text.split(";"))
		{
			if(move.isEmpty())
				continue;
			String[] parts = move.split(":");
			moves.add(new DuelMove(Integer.parseInt(parts[0]), new Point(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]))));
		}
		return moves;
	}

	/**
	 * Figure indices as text, joined by ",".
	 */
	public static String figuresToText(Vector<Integer> figures)
	{
		return TextUtils.join(",", figures);
	}

	public static Vector<Integer> figuresOf(String text)
	{
		Vector<Integer> figures = new Vector<>();
		for(String figure : text.split(","))
		{
			if(!figure.isEmpty())
				figures.add(Integer.parseInt(figure));
		}
		return figures;
	}
}
