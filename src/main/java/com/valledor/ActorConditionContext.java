package com.valledor;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the actor condition data files: a JSON array of condition objects.
 */
public final class ActorConditionContext extends JsonMapParser<IconRef> {

    public void applyTemplates(String json, HashMap<String, IconRef> out) {
        parseToSet(json, out);
    }

    @Override
    public Pair<String, IconRef> parseEntry(JSONObject object) throws JSONException {
        String id = object.getString("id");
        IconRef condition = new IconRef(id,
                object.optString("name", id),
                object.optInt("iconID", 0),
                IconRef.Kind.valueOf(object.optString("category", IconRef.Kind.NONE.name())));
        return new Pair<String, IconRef>(id, condition);
    }
}
