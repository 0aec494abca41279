/*
 * Turns each object in a condition data file into an IconRef keyed by its id, through
 * JsonMapParser's parseToSet. name falls back to the id and goes through the AssetResolver, iconID
 * is required, and category defaults to NONE.
 */
package com.valledor;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the actor condition data files: a JSON array of condition objects. Icons are written
 * "sheet:cell" and get their sprite ids from the SpriteIdRegistry.
 */
public final class ActorConditionContext extends JsonMapParser<IconRef> {
    private final SpriteIdRegistry sprites;
    private final AssetResolver resolver;

    public ActorConditionContext(SpriteIdRegistry sprites, AssetResolver resolver) {
        this.sprites = sprites;
        this.resolver = resolver;
    }

    public void applyTemplates(String json, HashMap<String, IconRef> out) {
        parseToSet(json, out);
    }

    @Override
    public Pair<String, IconRef> parseEntry(JSONObject object) throws JSONException {
        String id = object.getString("id");
        // valueOf throws IllegalArgumentException when category is not the exact, case-matching
        // name of a Kind constant.
        IconRef condition = new IconRef(id,
                resolver.resolve(object.optString("name", id)),
                sprites.getIdByIcon(object.getString("iconID")),
                IconRef.Kind.valueOf(object.optString("category", IconRef.Kind.NONE.name())));
        return new Pair<String, IconRef>(id, condition);
    }
}
