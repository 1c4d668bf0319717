package com.obbevel.common.duel.service;

import com.obbevel.common.duel.DuelMove;

import java.util.Vector;

/**
 * The outcome of one duel request, filled from the server's reply.
 */
public class ResponseInfo
{
	ServiceAction action;
	ResponseResult result;
	String duelID;
	Vector<DuelMove> moves = new Vector<>();
	Vector<Integer> figures = new Vector<>();
	int score;
	int cups;
	int cupsyou;
	int cupsopp;
	String name;
	String oppID;

	public ResponseInfo(ServiceAction action, ResponseResult result)
	{
		this.action = action;
		this.result = result;
	}

	public void parseResponse(String response)
	{
	}

	public ServiceAction getAction()
	{
		return action;
	}

	public ResponseResult getResult()
	{
		return result;
	}

	public String getDuelID()
	{
		return duelID;
	}

	public Vector<DuelMove> getMoves()
	{
		return moves;
	}

	public Vector<Integer> getFigures()
	{
		return figures;
	}

	public int getScore()
	{
		return score;
	}

	public int getCups()
	{
		return cups;
	}

	public int getCupsyou()
	{
		return cupsyou;
	}

	public int getCupsopp()
	{
		return cupsopp;
	}

	public String getName()
	{
		return name;
	}

	public String getOppID()
	{
		return oppID;
	}
}
