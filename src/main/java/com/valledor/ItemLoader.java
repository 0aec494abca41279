package com.valledor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the item data files: a JSON array of item objects.
 */
public final class ItemLoader extends JsonMapParser<Item> {

    public void load(String json, java.util.HashMap<String, Item> out) {
        parseToSet(json, out);
    }

    @Override
    public Pair<String, Item> parseEntry(JSONObject object) throws JSONException {
        String id = object.getString("id");
        KeyValue category = new KeyValue();
        category.key = object.optString("category", "");
        category.value = category.key;
        Item item = new Item(id,
                object.optString("name", id),
                object.optInt("iconID", 0),
                Item.ItemKind.valueOf(object.optString("displaytype", Item.ItemKind.ORDINARY.name())),
                category,
                object.optInt("baseMarketCost", 0),
                object.optBoolean("unique", false),
                object.optInt("amount", 1),
                object.optString("tag", ""));
        return new Pair<String, Item>(id, item);
    }
}
