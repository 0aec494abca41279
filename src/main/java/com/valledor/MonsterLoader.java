package com.valledor;

import com.dalrodex.jianrpg2.JsonValueParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the monster data files: a JSON array of monster objects. Icons are written "sheet:cell";
 * a monster's droplist and the conditions of its hit effect must be loaded before it.
 */
public final class MonsterLoader extends JsonMapParser<BreakPoint> {
    private final NamedRegistry droplists;
    private final TemplateRegistry conditions;
    private final SpriteIdRegistry sprites;
    private final AssetResolver resolver;

    public MonsterLoader(NamedRegistry droplists, TemplateRegistry conditions, SpriteIdRegistry sprites,
                         AssetResolver resolver) {
        this.droplists = droplists;
        this.conditions = conditions;
        this.sprites = sprites;
        this.resolver = resolver;
    }

    public void load(String json, HashMap<String, BreakPoint> out) {
        parseToSet(json, out);
    }

    @Override
    public Pair<String, BreakPoint> parseEntry(JSONObject o) throws JSONException {
        String id = o.getString("id");
        // Size is written "WxH": "2x3" gives a 2 by 3 grid and a missing size gives 1 by 1. Text
        // without an x fails on size[1], and a non-number makes parseInt throw
        // NumberFormatException.
        String[] size = o.optString("size", "1x1").split("x");
        JSONObject modifier = o.optJSONObject("modifier");
        JSONArray hitEffects = o.optJSONArray("hitEffects");
        // Without hitEffects, skills is an empty array rather than null.
        StatBundle[] skills = new StatBundle[hitEffects == null ? 0 : hitEffects.length()];
        for (int i = 0; i < skills.length; i++) {
            skills[i] = ItemLoader.parseHitEffect(hitEffects.getJSONObject(i), conditions);
        }
        JSONArray itemArray = o.optJSONArray("items");
        ArrayList<String> items = new ArrayList<>();
        // The null check in the loop condition leaves items empty when the key is absent; entries
        // are read as plain id strings.
        for (int i = 0; itemArray != null && i < itemArray.length(); i++) {
            items.add(itemArray.getString(i));
        }
        // iconID, experience, cap and hitPoints are required, and a missing one throws
        // JSONException. Otherwise level defaults to 1, actionPoints to 10, partyIndex to -1,
        // enabled to false, type to ITEM, trigger to none and name to the id. droplistID is looked
        // up only when present, else null, and modifier is parsed only when its object exists.
        BreakPoint monster = new BreakPoint(id,
                sprites.getIdByIcon(o.getString("iconID")),
                new GridSize(Integer.parseInt(size[0].trim()), Integer.parseInt(size[1].trim())),
                o.optBoolean("immuneToCrits", false),
                o.optInt("level", 1),
                o.getInt("experience"),
                o.getInt("cap"),
                o.optInt("actionPoints", 10),
                o.getInt("hitPoints"),
                o.optInt("defense", 0),
                o.optInt("speed", 0),
                o.optInt("strength", 0),
                o.optInt("energy", 0),
                (float) o.optDouble("gauge", 0),
                o.optInt("magic", 0),
                o.optInt("luck", 0),
                modifier == null ? null : JsonValueParser.parseQuantity(modifier),
                resolver.resolve(o.optString("name", id)),
                skills,
                o.optInt("difficulty", 0),
                o.optString("seed", ""),
                o.has("droplistID") ? droplists.get(o.getString("droplistID")) : null,
                BreakPoint.SkillType.valueOf(o.optString("type", BreakPoint.SkillType.ITEM.name())),
                BreakPoint.SkillTrigger.valueOf(o.optString("trigger", BreakPoint.SkillTrigger.none.name())),
                resolver.resolve(o.optString("title", "")),
                o.optString("basePath", ""),
                items,
                o.optBoolean("enabled", false),
                o.optInt("minStat", 0),
                o.optInt("maxStat", 0),
                o.optInt("partyIndex", -1));
        return new Pair<String, BreakPoint>(id, monster);
    }
}
