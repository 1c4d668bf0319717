package com.obbevel.quadris.figure;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Holds the cells of one figure; figureWidth is the width that the figure's cells share.
 */
public class FigureLayout extends RelativeLayout {

	private final int figureWidth;

	public FigureLayout(Context context, int figureWidth) {
		super(context);
		this.figureWidth = figureWidth;
	}

	public int getFigureWidth() {
		return figureWidth;
	}
}
