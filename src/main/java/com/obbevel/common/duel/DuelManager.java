package com.obbevel.common.duel;

import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.util.Point;

import java.util.Vector;

/**
 * The player's current duel, kept in saves: the moves and figures of the own game and, once the
 * server has it, the opponent's result.
 */
public class DuelManager
{
	SavesHandler saves;
	String duelID;
	Duel duel = new Duel();

	public DuelManager(SavesHandler saves, String duelID)
	{
		this.saves = saves;
		this.duelID = duelID;
	}

	/**
	 * The duel kept in saves, or null when there is none.
	 */
	public static DuelManager populate(SavesHandler saves)
	{
		return null;
	}

	public Duel getDuel()
	{
		return duel;
	}

	public String getDuelID()
	{
		return duelID;
	}

	public Vector<DuelMove> getMoves()
	{
		return new Vector<>();
	}

	public Vector<Integer> getFigures()
	{
		return new Vector<>();
	}

	public int getFinalScore()
	{
		return 0;
	}

	public int getMovesLeft()
	{
		return 0;
	}

	public boolean isOpponentResultReady()
	{
		return false;
	}

	public boolean isOpponentToLoad()
	{
		return false;
	}

	public void registerFigure(int figureIndex)
	{
	}

	public void registerMove(int figureIndex, int rotation, Point place)
	{
	}

	public void finalizeDuel(int score)
	{
	}

	public void setOpponentResult(Vector<DuelMove> moves, Vector<Integer> figures, int score, int cups, int cupsYou,
			int cupsOpp, String name, String oppID)
	{
	}
}
