/*
 * Turns each JSON quest object into an id and QuestEntry pair; parseToSet from the parser base
 * walks the array and fills the given map. Each parsed quest takes the next value of the order
 * counter, so quests sort in the sequence they were read. Quest names and stage log texts pass
 * through the resolver before they are stored.
 */
package com.valledor;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the quest data files: a JSON array of quest objects, each with its stages.
 */
public final class QuestLoader extends JsonMapParser<QuestEntry> {
    private final AssetResolver resolver;
    /**
     * Never reset, so a second file loaded with the same loader continues numbering after the
     * first.
     */
    private int order = 0;

    public QuestLoader(AssetResolver resolver) {
        this.resolver = resolver;
    }

    public void loadInto(String json, HashMap<String, QuestEntry> out) {
        parseToSet(json, out);
    }

    @Override
    public Pair<String, QuestEntry> parseEntry(JSONObject object) throws JSONException {
        // The id is required; getString throws JSONException when it is absent.
        String id = object.getString("id");
        JSONArray array = object.optJSONArray("stages");
        // A missing stages array gives zero stages, so getOutcome finds nothing for such a quest.
        Outcome[] stages = new Outcome[array == null ? 0 : array.length()];
        for (int i = 0; i < stages.length; i++) {
            JSONObject stage = array.getJSONObject(i);
            // Only progress is required; otherwise the defaults are an empty log text, no
            // experience and a stage that does not finish the quest.
            stages[i] = new Outcome(stage.getInt("progress"), resolver.resolve(stage.optString("logText", "")),
                    stage.optInt("rewardExperience", 0), stage.optBoolean("finishesQuest", false));
        }
        // The name falls back to the id before resolving; order++ hands out the current value, so
        // the first quest gets 0.
        return new Pair<String, QuestEntry>(id, new QuestEntry(id, resolver.resolve(object.optString("name", id)), order++, stages));
    }
}
