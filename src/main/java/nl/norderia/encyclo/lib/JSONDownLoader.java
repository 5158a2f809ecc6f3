/*
 * Fetches search results for a word by adding the URL-encoded word to the zoek_url string,
 * downloading the reply and parsing it as JSON; any failure gives null.
 */
package nl.norderia.encyclo.lib;

import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONObject;

public class JSONDownLoader {
    private final String TAG = "========================Encyclo";

    /**
     * Looks strZoekWoord up at the search address; null when that fails.
     */
    public JSONObject getJSONfromURL(Context ctxt, String strZoekWoord) {
        try {
            // URLEncoder turns spaces into plus signs and other unsafe characters into percent
            // escapes, so "kat ei" is added as kat+ei.
            String strUrl = ctxt.getString(R.string.zoek_url) + URLEncoder.encode(strZoekWoord, "UTF-8");
            // A failed download returns an empty string, which JSONObject rejects with an
            // exception, so both network and parse failures end in the null below.
            return new JSONObject(new MeerAppsDownLoader().getMeerApps(strUrl));
        } catch (Exception e) {
            Log.w(TAG, "zoeken " + strZoekWoord + ": " + e);
            return null;
        }
    }
}
