package com.obbevel.common.util;

/**
 * A board place as (row, col). Two points are equal when both row and col are.
 */
public class Point
{
	int row;
	int col;

	public Point(int row, int col)
	{
		this.row = row;
		this.col = col;
	}

	public int getRow()
	{
		return row;
	}

	public void setRow(int row)
	{
		this.row = row;
	}

	public int getCol()
	{
		return col;
	}

	public void setCol(int col)
	{
		this.col = col;
	}

	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof Point))
			return false;
		Point p = (Point) o;
		return p.row == row && p.col == col;
	}

	@Override
	public int hashCode()
	{
		return row * 31 + col;
	}
}
