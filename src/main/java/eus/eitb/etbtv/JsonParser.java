/*
 * Fetches a URL, decodes its body as UTF-8 and parses it as one JSON object; readAll drains the
 * reader into a string first, and the finally block closes the stream whether reading or parsing
 * succeeds or throws.
 */
package eus.eitb.etbtv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    public static JSONObject readJsonFromUrl(String url) throws IOException, JSONException {
        InputStream is = new URL(url).openStream();
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            String jsonText = readAll(rd);
            JSONObject json = new JSONObject(jsonText);
            return json;
        } finally {
            is.close();
        }
    }

    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            // The cast loses nothing: read() returns one UTF-16 unit from 0 to 65535, or -1 at
            // end, so surrogate pairs are appended intact and in order.
            sb.append((char) cp);
        }
        return sb.toString();
    }
}
