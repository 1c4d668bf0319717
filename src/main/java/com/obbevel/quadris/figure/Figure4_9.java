/*
 * Builds a skewed four-cell figure from the pairs (0,0),(1,0) and (1,1),(2,1), one step apart on
 * both axes, and it shares the ball_4 colour type and image with Figure4_8.
 */
package com.obbevel.quadris.figure;

import com.obbevel.common.ui.Type;
import com.obbevel.common.util.Point;
import com.obbevel.quadris.R;

import java.util.Vector;

class Figure4_9 extends Figure {

	@Override
	protected void init() {
		points = new Vector<>();
		points.add(new Point(0, 0));
		points.add(new Point(1, 0));
		points.add(new Point(1, 1));
		points.add(new Point(2, 1));
	}

	@Override
	public Type getColorType() {
		return Type.BALL_4;
	}

	@Override
	public int getColorImage() {
		return R.drawable.ball_4;
	}
}
