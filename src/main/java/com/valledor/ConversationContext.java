/*
 * Turns each page object of a conversation file into an (id, RuleSet) pair for JsonMapParser.
 * parseEntry reads the page's id and optional name, then hands its choices to choiceParser and its
 * steps to stepParser; choiceParser in turn passes each choice's fragments to actionParser. Only
 * page names and choice keys go through the resolver, while titles, step texts and action keys
 * stay as written.
 */
package com.valledor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the conversation data files: a JSON array of pages, each with its text, its choices (each
 * with the conditions it needs) and the steps it runs. Texts go through the resolver.
 */
public final class ConversationContext extends JsonMapParser<RuleSet> {
    private final AssetResolver resolver;

    /**
     * type must name an ActionType constant: a missing field throws JSONException, and an unknown
     * name makes valueOf throw IllegalArgumentException.
     */
    private final ArrayParser<ScriptAction> actionParser = new ArrayParser<ScriptAction>(ScriptAction.class) {
        @Override
        public ScriptAction parseEntry(JSONObject o) throws JSONException {
            return new ScriptAction(ScriptAction.ActionType.valueOf(o.getString("type")), o.optString("key", ""),
                    o.optInt("amount", 0));
        }
    };

    private final ArrayParser<Section> choiceParser = new ArrayParser<Section>(Section.class) {
        @Override
        public Section parseEntry(JSONObject o) throws JSONException {
            return new Section(resolver.resolve(o.optString("key", "")), o.optString("title", ""),
                    actionParser.parseArray(o.optJSONArray("fragments")));
        }
    };

    private final ArrayParser<ScriptStep> stepParser = new ArrayParser<ScriptStep>(ScriptStep.class) {
        @Override
        public ScriptStep parseEntry(JSONObject o) throws JSONException {
            return new ScriptStep(ScriptStep.Kind.valueOf(o.getString("kind")), o.optString("text", ""),
                    o.optInt("value", 0));
        }
    };

    /**
     * The anonymous parsers read resolver only while parsing, after this assignment, so their
     * field initialisers may run before it.
     */
    public ConversationContext(AssetResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public Pair<String, RuleSet> parseEntry(JSONObject o) throws JSONException {
        // id is required; getString throws JSONException when it is absent.
        String id = o.getString("id");
        // A page without a name gets null rather than a resolved default.
        String name = o.has("name") ? resolver.resolve(o.getString("name")) : null;
        JSONArray choices = o.optJSONArray("choices");
        return new Pair<String, RuleSet>(id, new RuleSet(name, choiceParser.parseArray(choices),
                stepParser.parseArray(o.optJSONArray("steps"))));
    }
}
