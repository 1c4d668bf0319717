package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the games' score server, which can't be had. It keeps in memory, per game and
 * tab (classic = best score, total = total score), the last record each player sent:
 * - GET /scores/submit?game=G&amp;tab=T&amp;id=ID&amp;name=N&amp;score=S answers the record's zero-based place;
 * - GET /scores/top?game=G&amp;tab=T&amp;id=ID answers the best 100, one "name TAB score TAB mine" line
 *   each, best first, mine being 1 on the asking player's record.
 */
class ScoreHandler implements HttpHandler
{
	/** game/tab -> records {id, name, score}, best first. */
	final Map<String, List<String[]>> tables = new HashMap<>();

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for(String pair : raw == null ? new String[0] : raw.split("&"))
		{
			int eq = pair.indexOf('=');
			if(eq > 0)
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		List<String[]> table = tables.computeIfAbsent(query.get("game") + "/" + query.get("tab"), key -> new ArrayList<>());
		String id = query.get("id");
		String path = exchange.getRequestURI().getPath();
		if(path.equals("/scores/submit") && id != null && query.containsKey("score"))
		{
			int score;
			try
			{
				score = Integer.parseInt(query.get("score"));
			}
			catch(NumberFormatException e)
			{
				StandInServer.reply(exchange, 400, "");
				return;
			}
			table.removeIf(record -> record[0].equals(id));
			int place = 0;
			while(place < table.size() && Integer.parseInt(table.get(place)[2]) >= score)
				place++;
			String name = query.getOrDefault("name", "").replaceAll("[\t\r\n]", " ");
			table.add(place, new String[] {id, name, score + ""});
			StandInServer.reply(exchange, 200, place + "");
		}
		else if(path.equals("/scores/top"))
		{
			StringBuilder body = new StringBuilder();
			for(String[] record : table.subList(0, Math.min(100, table.size())))
				body.append(record[1]).append('\t').append(record[2]).append('\t').append(record[0].equals(id) ? 1 : 0).append('\n');
			StandInServer.reply(exchange, 200, body.toString());
		}
		else
			StandInServer.reply(exchange, 404, "");
	}
}
