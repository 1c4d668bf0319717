package com.obbevel.common.duel;

import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.util.Point;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Vector;

/**
 * The player's current duel, kept in saves: the moves and figures of the own game and, once the
 * server has it, the opponent's result. Every change is saved at once.
 */
public class DuelManager
{
	/** How many moves one duel game counts down from. */
	public static final int MOVES_PER_DUEL = 20;
	private static final String DUEL_SAVE = "CurrentDuel";
	SavesHandler saves;
	String duelID;
	Vector<DuelMove> moves = new Vector<>();
	Vector<Integer> figures = new Vector<>();
	Duel duel = new Duel();

	/**
	 * Starts a new duel with this id; it replaces the duel kept in saves.
	 */
	public DuelManager(SavesHandler saves, String duelID)
	{
		this(saves, duelID, true);
	}

	private DuelManager(SavesHandler saves, String duelID, boolean isNew)
	{
		this.saves = saves;
		this.duelID = duelID;
		if(isNew)
			save();
	}

	/**
	 * The duel kept in saves, or null when there is none.
	 */
	public static DuelManager populate(SavesHandler saves)
	{
		String text = saves.getStringParam(DUEL_SAVE, null);
		if(text == null)
			return null;
		try
		{
			JSONObject json = new JSONObject(text);
			DuelManager manager = new DuelManager(saves, json.getString("id"), false);
			manager.moves = DuelMove.movesOf(json.getString("moves"));
			manager.figures = DuelMove.figuresOf(json.getString("figures"));
			Duel duel = manager.duel;
			duel.finalScore = json.getInt("final");
			duel.opponentReady = json.getBoolean("ready");
			duel.opponentMoves = DuelMove.movesOf(json.getString("oppMoves"));
			duel.opponentFigures = DuelMove.figuresOf(json.getString("oppFigures"));
			duel.opponentPoints = json.getInt("oppScore");
			duel.cupsDuel = json.getInt("cups");
			duel.cupsYou = json.getInt("cupsYou");
			duel.cupsOpp = json.getInt("cupsOpp");
			duel.oppName = json.getString("oppName");
			duel.oppID = json.getString("oppID");
			return manager;
		}
		catch(JSONException | RuntimeException e)
		{
			return null;
		}
	}

	private void save()
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put("id", duelID);
			json.put("moves", DuelMove.movesToText(moves));
			json.put("figures", DuelMove.figuresToText(figures));
			json.put("final", duel.finalScore);
			json.put("ready", duel.opponentReady);
			json.put("oppMoves", DuelMove.movesToText(duel.opponentMoves));
			json.put("oppFigures", DuelMove.figuresToText(duel.opponentFigures));
			json.put("oppScore", duel.opponentPoints);
			json.put("cups", duel.cupsDuel);
			json.put("cupsYou", duel.cupsYou);
			json.put("cupsOpp", duel.cupsOpp);
			json.put("oppName", duel.oppName);
			json.put("oppID", duel.oppID);
			saves.setStringParam(DUEL_SAVE, json.toString());
		}
		catch(JSONException e)
		{
			// put throws only for non-finite numbers; there are none here.
		}
	}

	public Duel getDuel()
	{
		return duel;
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

	public int getFinalScore()
	{
		return duel.finalScore;
	}

	public int getMovesLeft()
	{
		return Math.max(0, MOVES_PER_DUEL - moves.size());
	}

	public boolean isOpponentResultReady()
	{
		return duel.opponentReady;
	}

	/**
	 * The own result is in and the opponent's is still to be asked for.
	 */
	public boolean isOpponentToLoad()
	{
		return duel.finalScore >= 0 && !duel.opponentReady;
	}

	public void registerFigure(int figureIndex)
	{
		figures.add(figureIndex);
		save();
	}

	public void registerMove(int figureIndex, int rotation, Point place)
	{
		moves.add(new DuelMove(figureIndex, place));
		save();
	}

	public void finalizeDuel(int score)
	{
		duel.finalScore = score;
		save();
	}

	public void setOpponentResult(Vector<DuelMove> moves, Vector<Integer> figures, int score, int cups, int cupsYou,
			int cupsOpp, String name, String oppID)
	{
		duel.opponentMoves = moves;
		duel.opponentFigures = figures;
		duel.opponentPoints = score;
		duel.cupsDuel = cups;
		duel.cupsYou = cupsYou;
		duel.cupsOpp = cupsOpp;
		duel.oppName = name == null ? "" : name;
		duel.oppID = oppID == null ? "" : oppID;
		duel.opponentReady = true;
		save();
	}
}
