package com.obbevel.common.duel;

import java.util.Vector;

/**
 * One duel as the player sees it: the own final score and the opponent's result.
 */
public class Duel
{
	public Vector<Integer> getOpponentFiguresArray()
	{
		return new Vector<>();
	}

	public Vector<DuelMove> getOpponentMovesArray()
	{
		return new Vector<>();
	}

	public String getOppName()
	{
		return "";
	}

	public int getFinalScore()
	{
		return 0;
	}

	public int getOpponentFinalPoints()
	{
		return 0;
	}

	public int getCupsYou()
	{
		return 0;
	}

	public int getCupsDuel()
	{
		return 0;
	}
}
