/*
 * Parses one JSON map entry into a name paired with a RuleRunner built from an array of item
 * entries. The constructor builds an array parser once, and parseEntry reuses it for every entry.
 */
package com.valledor;

import com.dalrodex.jianrpg2.JsonValueParser;

import org.json.JSONException;
import org.json.JSONObject;

public final class ItemListParser extends JsonMapParser<RuleRunner> {
   private final ArrayParser<ComboKey> itemParser;

   public ItemListParser(final ResourceRegistry registry) {
      // Each array element becomes a ComboKey from three values: the registry entry for its
      // "itemID", the parsed "chance" string and the parsed "quantity" object. A missing key makes
      // org.json throw JSONException, which propagates to the caller.
      this.itemParser = new ArrayParser<ComboKey>(ComboKey.class) {
         @Override
         public ComboKey parseEntry(JSONObject entry) throws JSONException {
            return new ComboKey(
               registry.getEntry(entry.getString("itemID")),
               JsonValueParser.parseChance(entry.getString("chance")),
               JsonValueParser.parseQuantity(entry.getJSONObject("quantity"))
            );
         }
      };
   }

   @Override
   public Pair<String, RuleRunner> parseEntry(JSONObject object) throws JSONException {
      String name = object.getString("");
      ComboKey[] items = this.itemParser.parseArray(object.getJSONArray("items"));
      // A null array only writes a debug message containing the name. Parsing then goes on, and
      // the runner is built with null.
      if (items == null) {
         DebugLog.debug(new StringBuilder().insert(0, MapEntity.decrypt("")).append(name).append(XorText.unscrambleText("")).toString());
      }

      return new Pair<String, RuleRunner>(name, new RuleRunner(items));
   }
}
