/*
 * Turns each JSON item object into an Item keyed by its id. Names, icons, categories and
 * conditions are resolved through the registries handed to the constructor. parseEntry builds the
 * item first and attaches the slot and effects afterwards, so an Item's predicates and fingerprint
 * rely on parseEntry running to the end. MonsterLoader also reuses the static effect parsers for
 * monster hit effects.
 */
package com.valledor;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the item data files: a JSON array of item objects. Icons are written "sheet:cell" and get
 * their sprite ids from the SpriteIdRegistry; the category must be one of the loaded categories; the
 * effects name loaded actor conditions.
 */
public final class ItemLoader extends JsonMapParser<Item> {
    private final SpriteIdRegistry sprites;
    private final TemplateRegistry conditions;
    private final ConstantTable categories;
    private final AssetResolver resolver;

    public ItemLoader(SpriteIdRegistry sprites, TemplateRegistry conditions, ConstantTable categories,
                      AssetResolver resolver) {
        this.sprites = sprites;
        this.conditions = conditions;
        this.categories = categories;
        this.resolver = resolver;
    }

    public void load(String json, HashMap<String, Item> out) {
        parseToSet(json, out);
    }

    @Override
    public Pair<String, Item> parseEntry(JSONObject object) throws JSONException {
        String id = object.getString("id");
        KeyValue category = new KeyValue();
        // The category's key and value are both the raw category text from the file.
        category.key = object.getString("category");
        category.value = category.key;
        ItemDef def = categories.get(category.key); // logs a category that no category file defines
        // Defaults: name falls back to the id before it is resolved, cost is 0, unique is false,
        // amount is 1 and tag is empty. id and iconID are required, and a displaytype with the
        // wrong case or an unknown name makes valueOf throw.
        Item item = new Item(id,
                resolver.resolve(object.optString("name", id)),
                sprites.getIdByIcon(object.getString("iconID")),
                Item.ItemKind.valueOf(object.optString("displaytype", Item.ItemKind.ORDINARY.name())),
                category,
                object.optInt("baseMarketCost", 0),
                object.optBoolean("unique", false),
                object.optInt("amount", 1),
                object.optString("tag", ""));
        // An unknown category leaves slot null, so isDualSlot is false for the item.
        item.info.slot = def == null ? null : def.inventorySlot;
        // Each effect stays null when its object is absent, and isEquippable, isUsable and isHeavy
        // test exactly that.
        item.enchantment = parseEffect(object.optJSONObject("equipEffect"), conditions);
        item.stack = parseEffect(object.optJSONObject("useEffect"), conditions);
        item.bundle = parseHitEffect(object.optJSONObject("hitEffect"), conditions);
        return new Pair<String, Item>(id, item);
    }

    /** Stats and conditions an item gives when worn or used; null when the object is absent. */
    static StackInfo parseEffect(JSONObject o, TemplateRegistry conditions) throws JSONException {
        if (o == null) {
            return null;
        }
        // Every stat missing from the object reads as 0 through optInt, and weight defaults to 0.
        CharacterStats stats = new CharacterStats(o.optInt("attack"), o.optInt("defense"), o.optInt("speed"),
                o.optInt("luck"), o.optInt("agility"), o.optInt("focus"), o.optInt("vitality"),
                o.optInt("stamina"), o.optInt("wisdom"), o.optInt("charisma"), o.optInt("intellect"),
                (float) o.optDouble("weight", 0), o.optInt("rarity"), o.optInt("recovery"),
                o.optInt("healthAmount"), o.optInt("healthLimit"), o.optInt("resistance"), o.optInt("spirit"),
                o.optInt("strength"), o.optInt("dexterity"), o.optInt("power"));
        return new StackInfo(stats, parseSlots(o.optJSONArray("conditions"), conditions));
    }

    /** What a hit does: level, speed and defense, conditions on the hitter and on the one hit. */
    static StatBundle parseHitEffect(JSONObject o, TemplateRegistry conditions) throws JSONException {
        if (o == null) {
            return null;
        }
        return new StatBundle(new StatSet(o.optInt("level"), o.optInt("speed"), o.optInt("defense")),
                parseSlots(o.optJSONArray("conditionsSource"), conditions),
                parseSlots(o.optJSONArray("conditionsTarget"), conditions));
    }

    /** Actor conditions [{"condition", "magnitude", "duration", "chance"}]; null when absent or empty. */
    static Slot[] parseSlots(JSONArray array, TemplateRegistry conditions) throws JSONException {
        // An empty array is returned as null, so callers never get a zero-length condition list.
        if (array == null || array.length() == 0) {
            return null;
        }
        Slot[] slots = new Slot[array.length()];
        for (int i = 0; i < slots.length; i++) {
            JSONObject o = array.getJSONObject(i);
            // For each condition, magnitude defaults to 1, duration to 0, and chance to the text
            // "100" before parseChance reads it.
            slots[i] = new Slot(conditions.get(o.getString("condition")), o.optInt("magnitude", 1),
                    o.optInt("duration", 0), com.dalrodex.jianrpg2.JsonValueParser.parseChance(o.optString("chance", "100")));
        }
        return slots;
    }
}
