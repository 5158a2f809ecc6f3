/*
 * Reads the whole body at a URL into memory and decodes it as UTF-8 text, giving an empty string
 * and a log warning on any failure.
 */
package nl.norderia.encyclo.lib;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class MeerAppsDownLoader {
    private final String TAG = "========================Encyclo";

    /**
     * Returns the text at strUrl, or "" when it can't be had.
     */
    public String getMeerApps(String strUrl) {
        try {
            InputStream in = new URL(strUrl).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, and it returns 0 only for an empty buffer, so with
            // this 4096-byte buffer the loop ends only at end of stream.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decoding runs once on all the bytes joined together, so a multibyte character split
            // across two reads still comes out whole.
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.w(TAG, "download " + strUrl + ": " + e);
            return "";
        }
    }
}
