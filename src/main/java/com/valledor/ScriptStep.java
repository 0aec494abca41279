/*
 * An immutable step whose expected text joins the kind's name, the text and the value, in the same
 * way ScriptAction builds its own.
 */
package com.valledor;

/**
 * One effect of a conversation page, run by EventChecker.runScriptFor.
 */
public final class ScriptStep {
    public enum Kind { EVENT, TASK, SCRIPT_FILE, ITEM, SET_VALUE, SET_PENDING }

    public final Kind kind;
    public final String text;
    public final int value;
    public final String expected;

    public ScriptStep(Kind kind, String text, int value) {
        this.kind = kind;
        this.text = text;
        this.value = value;
        // EVENT, "x", 0 gives "EVENTx0".
        this.expected = kind.name() + text + value;
    }
}
