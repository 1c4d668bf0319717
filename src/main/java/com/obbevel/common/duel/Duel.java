package com.obbevel.common.duel;

import java.util.Vector;

/**
 * One duel as the player sees it: the own final score and the opponent's result.
 */
public class Duel
{
	/** Negative until the own game has ended. */
	int finalScore = -1;
	boolean opponentReady = false;
	Vector<DuelMove> opponentMoves = new Vector<>();
	Vector<Integer> opponentFigures = new Vector<>();
	int opponentPoints;
	/** The cups this duel won or lost, the player's cups in total and the opponent's. */
	int cupsDuel;
	int cupsYou;
	int cupsOpp;
	String oppName = "";
	String oppID = "";

	public Vector<Integer> getOpponentFiguresArray()
	{
		return opponentFigures;
	}

	public Vector<DuelMove> getOpponentMovesArray()
	{
		return opponentMoves;
	}

	public String getOppName()
	{
		return oppName;
	}

	public int getFinalScore()
	{
		return finalScore;
	}

	public int getOpponentFinalPoints()
	{
		return opponentPoints;
	}

	public int getCupsYou()
	{
		return cupsYou;
	}

	public int getCupsDuel()
	{
		return cupsDuel;
	}
}
