/*
 * Holds one search result (thumbnail URL, link and meaning text) and parses an array of them from
 * a JSON object's "resultaten" array. ReadBetekenissen creates one instance per array element and
 * fills all three fields through the setters. The setters replace null with an empty string, so
 * the getters return non-null values once a setter has run. A null return from ReadBetekenissen
 * tells the caller there were no results.
 */
package nl.norderia.encyclo.lib;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class clsBetekenis {
    public static final String TAG = "clsBetekenis";
    private String _thumb;
    private String _link;
    private String _betekenis;

    /**
     * Constructs a new <code>clsBetekenis</code> instance.
     */
    public clsBetekenis() {
    }


    public String get_thumb() {
        return _thumb;
    }

    public String get_link() {
        return _link;
    }

    public String get_betekenis() {
        return _betekenis;
    }

    public void set_thumb(String strThumb) {
        _thumb = notNull(strThumb);
    }

    public void set_link(String strLink) {
        _link = notNull(strLink);
    }

    public void set_betekenis(String strBetekenis) {
        _betekenis = notNull(strBetekenis);
    }


        /*=============================================================================
                 -- Public Entry Points --
        =============================================================================*/

    public static clsBetekenis[] ReadBetekenissen(Context ctxt, JSONObject pJson) {

        // Stays null when the key is missing, is not an array, or holds zero elements, and that
        // null is what the caller treats as no results.
        clsBetekenis[] betekenisArray = null;

        try {
            int count = 0;
            JSONArray jsonArray = null;
            try {
                // A missing or non-array "resultaten" is only logged as a warning; count stays 0
                // and the method returns null.
                jsonArray = pJson.getJSONArray("resultaten");
                count = jsonArray.length();
            } catch (org.json.JSONException e) {
                Log.w(TAG, "geen resultaten " + e.getMessage());
            }

            if (count == 0 || jsonArray == null) {
                betekenisArray = null;
            } else {
                betekenisArray = new clsBetekenis[count];

                for (int i = 0; i < count; i++) {
                    betekenisArray[i] = new clsBetekenis();

                    JSONObject jsonResultaat = jsonArray.getJSONObject(i);

                    // Each field is read on its own and falls back to an empty string when its key
                    // is missing, so one missing field does not drop the whole result.
                    String strValue = "";
                    try {
                        strValue = jsonResultaat.getString("thumb");
                    } catch (JSONException e) {
                        Log.w(TAG, e.getMessage());
                    }
                    betekenisArray[i].set_thumb(strValue);

                    strValue = "";
                    try {
                        strValue = jsonResultaat.getString("link");
                    } catch (JSONException e) {
                        Log.w(TAG, e.getMessage());
                    }
                    betekenisArray[i].set_link(strValue);

                    strValue = "";
                    try {
                        strValue = jsonResultaat.getString("betekenis");
                    } catch (JSONException e) {
                        Log.w(TAG, e.getMessage());
                    }
                    betekenisArray[i].set_betekenis(strValue);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Error parsing JSON  : " + e.getMessage());
        }
        return betekenisArray;
    }


    /**
     * notNull
     * <p/>
     * Returns an empty string for null.
     */

    private String notNull(String pString) {
        // Used by each setter, so a stored field is an empty string rather than null.
        return null == pString ? "" : pString;
    }

}
