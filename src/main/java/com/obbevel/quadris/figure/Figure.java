/*
 * Holds the catalog of four-cell shapes and the logic for matching and drawing them. The static
 * initializer builds nineteen shape instances under key 4. genRandomFigure deals them from a
 * shared bag without replacement and refills the bag once it is empty. matchFigure tests whether a
 * set of area cells equals a figure's cells, anchored at the area's smallest row and column.
 * Catalog positions act as figure ids through figureIndex and getFigureByIndex.
 */
package com.obbevel.quadris.figure;

import com.obbevel.common.ui.Type;
import com.obbevel.common.util.Point;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.Vector;

public abstract class Figure {
	
	/**
	 * Called from the Figure constructor, so it must fill points; subclass field initializers have
	 * not run yet when it executes.
	 */
	protected abstract void init();
	
	static Vector<Figure> figuresBuffer;
	/**
	 * Keyed by cell count; only key 4 is filled, so genRandomFigure needs count 4 whenever the bag
	 * is empty.
	 */
	static Map<Integer, Vector<Figure>> allFigures = new TreeMap<>();
	Vector<Point> points;
	
	static {
		Vector<Figure> figures = new Vector<>();
		figures.add(new Figure4_1());
		figures.add(new Figure4_2());
		figures.add(new Figure4_3());
		figures.add(new Figure4_4());
		figures.add(new Figure4_5());
		figures.add(new Figure4_6());
		figures.add(new Figure4_7());
		figures.add(new Figure4_8());
		figures.add(new Figure4_9());
		figures.add(new Figure4_10());
		figures.add(new Figure4_11());
		figures.add(new Figure4_12());
		figures.add(new Figure4_13());
		figures.add(new Figure4_14());
		figures.add(new Figure4_15());
		figures.add(new Figure4_16());
		figures.add(new Figure4_17());
		figures.add(new Figure4_18());
		figures.add(new Figure4_19());
		allFigures.put(4, figures);
		
		figuresBuffer = new Vector<>();
	}
	
	public Figure() {
		init();
	}
	
	/**
	 * Takes the minimum row and column over the given point and all points; e.g. (5,3) with
	 * (4,6),(7,2) gives (4,2).
	 */
	private static Point getCloseToZeros(Vector<Point> points, int row, int col) {
		Point rez = new Point(row, col);

		int minRow = rez.getRow();
		int minCol = rez.getCol();
		for (Point pt : points) {
			if (pt.getCol() < minCol)
				minCol = pt.getCol();
			if (pt.getRow() < minRow)
				minRow = pt.getRow();
		}
		rez.setCol(minCol);
		rez.setRow(minRow);
		return rez;
	}
	
	// Tries the figure at the top-left corner of the area and at a few shifted positions.
	public boolean matchFigure(Vector<Point> areaPoints, int row, int col) {
		Point desiredPoint = getCloseToZeros (areaPoints, row, col);
		
		// A match needs every area cell to land on a figure cell; e.g. area
		// (3,4),(3,5),(4,4),(4,5) anchored at (3,4) gives offsets (0,0),(0,1),(1,0),(1,1).
		if (countMatches(areaPoints, desiredPoint.getRow(), desiredPoint.getCol()) == areaPoints.size())
			return true;
		// Moving the anchor up adds to each row offset, so figures whose cells start at row 1 or 2
		// can match; row and column shifts are never combined.
		if (countMatches(areaPoints, desiredPoint.getRow() - 1, desiredPoint.getCol()) == areaPoints.size())
			return true;
		if (countMatches(areaPoints, desiredPoint.getRow() - 2, desiredPoint.getCol()) == areaPoints.size())
			return true;
		if (countMatches(areaPoints, desiredPoint.getRow(), desiredPoint.getCol() - 1) == areaPoints.size())
			return true;
		if (countMatches(areaPoints, desiredPoint.getRow(), desiredPoint.getCol() - 2) == areaPoints.size())
			return true;
		return false;
	}
	
	/**
	 * Counts pairs that coincide after subtracting the anchor, so duplicate points in either list
	 * are counted more than once.
	 */
	private int countMatches(Vector<Point> areaPoints, int row, int col) {
		int rez = 0;
		for (Point areaPoint : areaPoints) {
			for (Point figurePoint : points) {
				if (areaPoint.getCol() - col == figurePoint.getCol() && areaPoint.getRow() - row == figurePoint.getRow())
					rez ++;
			}
		}
		return rez;
	}
	
	public Vector<Point> getPoints() {
		return points;
	}

	public int getVolume() {
		return points.size();
	}

	static Random rand = new Random();
	
	public static Figure genRandomFigure(int count) {
		if (figuresBuffer.size() == 0)
			figuresBuffer.addAll(allFigures.get(count));
		// Removing at a random index shrinks the bag, so all nineteen shapes are dealt once before
		// any repeats.
		return figuresBuffer.remove(rand.nextInt(figuresBuffer.size()));
	}
	
	public abstract Type getColorType();
	
	public abstract int getColorImage();

	public static int figureIndex(Figure figure) {
		// indexOf compares with equals, so instances handed out by genRandomFigure or
		// getFigureByIndex are found at their catalog position; anything else gives -1.
		return allFigures.get(4).indexOf(figure);
	}

	public static Figure getFigureByIndex(int fIndex) {
		// A -1 from figureIndex maps back to null here, while an index of 19 or more makes
		// Vector.get throw.
		if (fIndex < 0)
			return null;
		return allFigures.get(4).get(fIndex);
	}
	
	
	@Override
	public String toString() {
		return "Figure " + getVolume() + " image=" + getColorType();
	}

	public Vector<Integer> getStartPoints() {
		Vector<Integer> rez = new Vector<Integer>();
		// Each branch returns a fixed ordering of cell indices, one per cell, e.g. 1,2,3,0 for
		// four cells.
		if (getVolume() == 1) {
			rez.add(0);
		} else if (getVolume() == 2) {
			rez.add(1);
			rez.add(0);
		} else if (getVolume() == 3) {
			rez.add(1);
			rez.add(2);
			rez.add(0);
		} else if (getVolume() == 4) {
			rez.add(1);
			rez.add(2);
			rez.add(3);
			rez.add(0);
		} else {
			rez.add(2);
			rez. add(1);
			rez.add(4);
			rez.add(3);
			rez.add(0);
		}
		return rez;
	}
	
}
