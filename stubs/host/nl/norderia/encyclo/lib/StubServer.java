// Stand-in for the encyclopedia web service, which can't be had here: a small server on this machine, at the
// addresses that the app's strings name. A search is answered from stubs/data/woorden.txt (a line a meaning:
// word, thumb address, link, meaning as HTML, split by tabs); the more-apps list is stubs/data/meerapps.txt.
package nl.norderia.encyclo.lib;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class StubServer {

    public static HttpServer start(Context ctxt) throws IOException {
        URI zoekUrl = URI.create(ctxt.getString(R.string.zoek_url));
        HttpServer server = HttpServer.create(new InetSocketAddress(zoekUrl.getHost(), zoekUrl.getPort()), 0);
        server.createContext(zoekUrl.getPath(), exchange -> answer(exchange,
                zoek(URLDecoder.decode(exchange.getRequestURI().getRawQuery().split("=", 2)[1], "UTF-8"))));
        server.createContext(URI.create(ctxt.getString(R.string.meerapps_url)).getPath(), exchange -> answer(exchange,
                new String(Files.readAllBytes(Paths.get("stubs/data/meerapps.txt")), StandardCharsets.UTF_8)));
        server.start();
        return server;
    }

    /**
     * The meanings of strWoord; where there are none, the words that start with its first two letters.
     */
    static String zoek(String strWoord) throws IOException {
        String strBegin = strWoord.substring(0, Math.min(2, strWoord.length())).toLowerCase();
        List<Object> resultaten = new ArrayList<>();
        Set<String> wel = new LinkedHashSet<>();
        for (String strRegel : Files.readAllLines(Paths.get("stubs/data/woorden.txt"))) {
            String[] velden = strRegel.split("\t");
            if (velden[0].equalsIgnoreCase(strWoord)) {
                resultaten.add(Map.of("thumb", velden[1], "link", velden[2], "betekenis", velden[3]));
            } else if (velden[0].startsWith(strBegin)) {
                wel.add(velden[0]);
            }
        }
        String strWel = resultaten.isEmpty() ? String.join("|", wel) : "";
        return new JSONObject(Map.of("resultaten", resultaten, "welindedatabase", strWel)).toString();
    }

    private static void answer(HttpExchange exchange, String strBody) throws IOException {
        byte[] body = strBody.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
