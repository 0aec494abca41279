/*
 * Parses a JSON array text into key/value pairs through the inherited parseArray, then copies each
 * pair into the caller's map and returns the set of keys seen. A JSON syntax error is logged with
 * its stack trace and the input text, and any pairs parsed before the failure are still copied.
 */
package com.valledor;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class JsonMapParser<T> extends JsonArrayParser<Pair<String, T>> {

    public HashSet<String> parseToSet(String json, HashMap<String, T> out) {
        HashSet<String> set = new HashSet<>();
        ArrayList<Pair<String, T>> arr = new ArrayList<>();
        try {
            parseArray(new JSONArray(json), arr);
        } catch (JSONException e) {
            String str = ParseErrorText.decode("");
            DebugLog.debug(str + e.toString());
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.close();
            sw.flush();
            DebugLog.debug(sw.toString());
            DebugLog.debug((ParseDetailText.decode("") + json));
        }

        // Null or empty keys and keys already present in out are only logged; the pair is still
        // stored, so a later duplicate replaces the earlier value.
        for (Pair<String, T> pair : arr) {
            String key = pair.first;
            if (key == null || key.length() <= 0) {
                DebugLog.debug((ParseErrorText.decode("") + pair.second.toString() + ParseDetailText.decode("")));
            } else if (out.containsKey(key)) {
                DebugLog.debug((ParseErrorText.decode("") + key + ParseDetailText.decode("")));
            }
            out.put(key, pair.second);
            set.add(key);
        }
        return set;
    }
}
