package com.obbevel.common.duel.service;

import com.obbevel.common.duel.DuelMove;

import java.util.Vector;

/**
 * What one duel request sends to the server.
 */
class RequestInfo
{
	ServiceAction action;
	String game;
	String id;
	String name;
	String duelId;
	Vector<DuelMove> moves;
	Vector<Integer> figures;
	int score;

	RequestInfo(ServiceAction action, String game, String id, String name)
	{
		this(action, game, id, name, null);
	}

	RequestInfo(ServiceAction action, String game, String id, String name, String duelId)
	{
		this.action = action;
		this.game = game;
		this.id = id;
		this.name = name;
		this.duelId = duelId;
	}

	void setMoves(Vector<DuelMove> moves)
	{
		this.moves = moves;
	}

	void setFigures(Vector<Integer> figures)
	{
		this.figures = figures;
	}

	void setScore(int score)
	{
		this.score = score;
	}
}
