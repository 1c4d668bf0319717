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

	/**
	 * Reads the server's reply: lines "key=value" with the keys result (a ResponseResult name),
	 * duel, score, cups, cupsyou, cupsopp, name, opp, moves and figures (as DuelMove writes them).
	 * A reply without a known result, or with a malformed value, gives ERROR.
	 */
	public void parseResponse(String response)
	{
		result = ResponseResult.ERROR;
		try
		{
			for(String line : response.split("\n"))
			{
				int split = line.indexOf('=');
				if(split < 0)
					continue;
				String value = line.substring(split + 1).trim();
				switch(line.substring(0, split).trim())
				{
					case "result": result = ResponseResult.valueOf(value); break;
					case "duel": duelID = value; break;
					case "score": score = Integer.parseInt(value); break;
					case "cups": cups = Integer.parseInt(value); break;
					case "cupsyou": cupsyou = Integer.parseInt(value); break;
					case "cupsopp": cupsopp = Integer.parseInt(value); break;
					case "name": name = value; break;
					case "opp": oppID = value; break;
					case "moves": moves = DuelMove.movesOf(value); break;
					case "figures": figures = DuelMove.figuresOf(value); break;
				}
			}
		}
		catch(RuntimeException e)
		{
			result = ResponseResult.ERROR;
		}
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
