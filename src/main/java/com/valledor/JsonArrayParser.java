/*
 * Subclasses supply parseEntry, and the base class walks an array and collects the parsed elements
 * in array order.
 */
package com.valledor;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the JSON parsers: turns each object of a JSON array into an element.
 */
public abstract class JsonArrayParser<T> {

    public static String decode(String s) {
        return s;
    }

    public static String unmask(String s) {
        return s;
    }

    /** Parses one JSON object into an element. */
    public abstract T parseEntry(JSONObject object) throws JSONException;

    /** Parses every object of the array and adds the results to {@code out}. */
    public void parseInto(JSONArray array, List<T> out) throws JSONException {
        // Every element must be an object, since getJSONObject throws otherwise; on any
        // JSONException the elements already added stay in out.
        for (int i = 0; i < array.length(); i++) {
            out.add(parseEntry(array.getJSONObject(i)));
        }
    }

    public void parseArray(JSONArray array, List<T> out) throws JSONException {
        parseInto(array, out);
    }
}
