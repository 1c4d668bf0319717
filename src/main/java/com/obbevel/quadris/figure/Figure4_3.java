/*
 * The four-cell line of Figure4_1 laid along row 0, columns 0 to 3. It shares type BALL_1 and
 * image ball_1 with Figure4_1.
 */
package com.obbevel.quadris.figure;

import com.obbevel.common.ui.Type;
import com.obbevel.common.util.Point;
import com.obbevel.quadris.R;

import java.util.Vector;

public class Figure4_3 extends Figure {

	@Override
	protected void init() {
		points = new Vector<>();
		points.add(new Point(0, 0));
		points.add(new Point(0, 1));
		points.add(new Point(0, 2));
		points.add(new Point(0, 3));
	}

	@Override
	public Type getColorType() {
		return Type.BALL_1;
	}

	@Override
	public int getColorImage() {
		return R.drawable.ball_1;
	}
}
