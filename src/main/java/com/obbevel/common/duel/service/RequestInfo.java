/*
 * Holds the fields of one duel request and writes them as an application/x-www-form-urlencoded
 * body for DuelServiceThread. The short constructor leaves duelId null. Moves, figures and score
 * are set through the setters before toForm is called.
 */
package com.obbevel.common.duel.service;

import com.obbevel.common.duel.DuelMove;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
	/**
	 * Never null, so it is always sent, and it is 0 when not set.
	 */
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

	/**
	 * The request as a form body: action, game, id, name, duel, score, moves, figures (fields not
	 * set are left out).
	 */
	String toForm() throws UnsupportedEncodingException
	{
		StringBuilder form = new StringBuilder();
		add(form, "action", action.name());
		add(form, "game", game);
		add(form, "id", id);
		add(form, "name", name);
		add(form, "duel", duelId);
		// score + "" cannot be null, so the form holds a score pair even when none was set, as
		// "score=0".
		add(form, "score", score + "");
		if(moves != null)
			add(form, "moves", DuelMove.movesToText(moves));
		if(figures != null)
			add(form, "figures", DuelMove.figuresToText(figures));
		return form.toString();
	}

	/**
	 * Null values are skipped and the first pair gets no leading '&': with only action START_DUEL
	 * and name "a b" set, the body is "action=START_DUEL&name=a+b&score=0".
	 */
	private static void add(StringBuilder form, String key, String value) throws UnsupportedEncodingException
	{
		if(value == null)
			return;
		if(form.length() > 0)
			form.append('&');
		form.append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}
}
