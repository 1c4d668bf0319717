package com.obbevel.common.ui;

/**
 * The cells of the playing field, rows by columns. get answers null off the board.
 */
public class Board
{
	Cell[][] cells;

	public Board(int rows, int cols)
	{
		cells = new Cell[rows][cols];
	}

	public int getRows()
	{
		return cells.length;
	}

	public int getCols()
	{
		return cells.length == 0 ? 0 : cells[0].length;
	}

	public Cell get(int row, int col)
	{
		if(row < 0 || col < 0 || row >= getRows() || col >= getCols())
			return null;
		return cells[row][col];
	}

	/**
	 * The cell takes the place it is put in.
	 */
	public void insert(int row, int col, Cell cell)
	{
		cell.row = row;
		cell.col = col;
		cells[row][col] = cell;
	}

	public boolean isElemAt(int row, int col)
	{
		Cell cell = get(row, col);
		return cell != null && cell.isFullElem();
	}
}
