/*
 * Turns one JSON object into an id paired with an ItemDef. The name goes through the
 * AssetResolver, and each optional field falls back to its parser's default when missing.
 */
package com.valledor;

import org.json.JSONException;
import org.json.JSONObject;

public final class ItemParser extends JsonMapParser<ItemDef> {
  private final AssetResolver resolver;

  public ItemParser(AssetResolver r) {
    resolver = r;
  }

  @Override
  public Pair<String, ItemDef> parseEntry(JSONObject obj) throws
      JSONException {
    // getString throws JSONException when the key is absent, so the whole entry fails rather than
    // getting a default id.
    String id = obj.getString("");
    ItemDef item = new ItemDef(
        id,
        resolver.resolve(obj.getString("name")),
        ItemDef.ActionTypeParser.parse(
            obj.optString("actionType", null),
            ItemDef.ActionTypeParser.none),

        ClassSpec.ClassSlot.parse(
            obj.optString("inventorySlot", null),
            null),

        ItemDef.SizeParser.parse(
            obj.optString("size", null),
            ItemDef.SizeParser.none));

    return new Pair<>(id, item);
  }
}
