package com.obbevel.common.ui;

/**
 * The look of a full cell: BALL_0 is the plain board cell, BALL_1 to BALL_7 the figures' colours.
 */
public enum Type
{
	BALL_0, BALL_1, BALL_2, BALL_3, BALL_4, BALL_5, BALL_6, BALL_7
}
