package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plain stand-in for the game's duel server (at <server_url>/duel), which can't be had. State is
 * kept in memory for the life of one server. A request is a form with action (START_DUEL,
 * DUEL_RESULT, DUEL_REQUEST_INFO), game, id, name, duel, score, moves and figures; the reply is
 * lines "key=value". A start joins the open duel of another player, or opens a new one, and
 * answers result=ok with the duel id. A submitted result, or a request for the state, answers
 * result=wait until both players' results are in, then win / loose / draw with the other player's
 * score, name, id (opp), moves and figures, and the cups: this duel's change, the player's total
 * (cupsyou) and the opponent's total (cupsopp). A win gives 2 cups, a draw 1, a loss none.
 */
class DuelHandler implements HttpHandler
{
	static class Side
	{
		String id, name, moves, figures;
		Integer score;
		int cups;
	}

	final Map<String, Side[]> duels = new LinkedHashMap<>();
	final Map<String, Integer> cups = new HashMap<>();
	int lastDuel = 0;

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = new HashMap<>();
		for(String pair : read(exchange.getRequestBody()).split("&"))
		{
			int split = pair.indexOf('=');
			if(split > 0)
				form.put(pair.substring(0, split), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
		}
		String answer;
		synchronized(this)
		{
			answer = answer(form);
		}
		StandInServer.reply(exchange, 200, answer);
	}

	String answer(Map<String, String> form)
	{
		String id = form.get("id");
		if("START_DUEL".equals(form.get("action")))
		{
			String duelId = null;
			for(Map.Entry<String, Side[]> duel : duels.entrySet())
				if(duel.getValue()[1] == null && !duel.getValue()[0].id.equals(id))
					duelId = duel.getKey();
			if(duelId == null)
			{
				duelId = "" + (++lastDuel);
				duels.put(duelId, new Side[2]);
			}
			Side[] duel = duels.get(duelId);
			Side side = new Side();
			side.id = id;
			side.name = form.get("name");
			duel[duel[0] == null ? 0 : 1] = side;
			return "result=ok\nduel=" + duelId + "\n";
		}
		Side[] duel = duels.get(form.get("duel"));
		if(duel == null || id == null || (!id.equals(duel[0].id) && (duel[1] == null || !id.equals(duel[1].id))))
			return "result=ERROR\n";
		Side me = id.equals(duel[0].id) ? duel[0] : duel[1];
		Side opp = me == duel[0] ? duel[1] : duel[0];
		if("DUEL_RESULT".equals(form.get("action")) && me.score == null)
		{
			me.score = Integer.parseInt(form.getOrDefault("score", "0"));
			me.moves = form.getOrDefault("moves", "");
			me.figures = form.getOrDefault("figures", "");
			if(opp != null && opp.score != null)
			{
				// Both results are in: the cups are counted once, now.
				me.cups = me.score > opp.score ? 2 : me.score.equals(opp.score) ? 1 : 0;
				opp.cups = opp.score > me.score ? 2 : me.score.equals(opp.score) ? 1 : 0;
				cups.put(me.id, cups.getOrDefault(me.id, 0) + me.cups);
				cups.put(opp.id, cups.getOrDefault(opp.id, 0) + opp.cups);
			}
		}
		if(opp == null || opp.score == null || me.score == null)
			return "result=wait\nduel=" + form.get("duel") + "\n";
		return "result=" + (me.score > opp.score ? "win" : me.score.equals(opp.score) ? "draw" : "loose")
				+ "\nduel=" + form.get("duel") + "\nscore=" + opp.score + "\ncups=" + me.cups
				+ "\ncupsyou=" + cups.get(me.id) + "\ncupsopp=" + cups.get(opp.id) + "\nname=" + opp.name
				+ "\nopp=" + opp.id + "\nmoves=" + opp.moves + "\nfigures=" + opp.figures + "\n";
	}

	static String read(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for(int n = in.read(buffer); n > 0; n = in.read(buffer))
			bytes.write(buffer, 0, n);
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}
}
