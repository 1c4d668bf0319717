package com.obbevel.common;

import com.obbevel.common.ui.Board;
import com.obbevel.common.ui.CellElem;

import java.util.Collections;
import java.util.Vector;

/**
 * The state of one game: its board, score and busy flag. Cleared rows leave the board through
 * moveFillRows.
 */
public class Game
{
	ICommonHandler handler;
	Board board;
	int gameScore = 0;
	boolean busy = false;
	double coefficient;

	public Game(ICommonHandler handler)
	{
		this(handler, 0.0);
	}

	public Game(ICommonHandler handler, double coefficient)
	{
		this.handler = handler;
		this.coefficient = coefficient;
	}

	public ICommonHandler getHandler()
	{
		return handler;
	}

	public Board getBoard()
	{
		return board;
	}

	public void initGame(Board board)
	{
		this.board = board;
		gameScore = 0;
		busy = false;
	}

	/**
	 * Puts a new full cell in every place of the board.
	 */
	public void fillBoard()
	{
		for(int row = 0; row < board.getRows(); row++)
			for(int col = 0; col < board.getCols(); col++)
				board.insert(row, col, newCell(row, col));
	}

	private CellElem newCell(int row, int col)
	{
		return new CellElem(handler.getContext(), this, row, col, handler.genRandomType());
	}

	public int getGameScore()
	{
		return gameScore;
	}

	public void setGameScore(int gameScore)
	{
		this.gameScore = gameScore;
	}

	public void addGameScore(int score)
	{
		gameScore += score;
	}

	public boolean isBusy()
	{
		return busy;
	}

	public void setBusy(boolean busy)
	{
		this.busy = busy;
	}

	/**
	 * The given rows leave the board. Every row above one of them moves down into the freed
	 * places, and new full rows come in at the top. Then the grid is redrawn and the handler
	 * checks whether the game goes on.
	 */
	public void moveFillRows(Vector<Integer> rows)
	{
		Vector<Integer> sorted = new Vector<>(rows);
		Collections.sort(sorted);
		for(int cleared : sorted)
		{
			for(int row = cleared; row > 0; row--)
				for(int col = 0; col < board.getCols(); col++)
					board.insert(row, col, board.get(row - 1, col));
			for(int col = 0; col < board.getCols(); col++)
				board.insert(0, col, newCell(0, col));
		}
		handler.notifyBoardAdater();
		handler.checkSolutions(true);
	}
}
