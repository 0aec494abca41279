/*
 * Holds a named rule set of section choices and script steps. Null or empty choices become one
 * shared empty array, so choices is never null.
 */
package com.valledor;

/**
 * 行为规则集
 */
public final class RuleSet {

    private static final Section[] EMPTY = new Section[0];

    public final String name;
    public final Section[] choices;
    public final ScriptStep[] steps;

    public RuleSet(
            String name,
            Section[] choices,
            ScriptStep[] steps) {
        this.name = name;
        this.choices = choices != null && choices.length != 0
                ? choices : EMPTY;
        this.steps = steps;
    }

}
