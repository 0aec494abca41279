/*
 * An immutable triple whose expected text is built once, in the constructor, by joining the type's
 * name, the key and the amount.
 */
package com.valledor;

/**
 * A condition or cost of a conversation choice or map event: a type, a key and an amount. The
 * expected text is what EventChecker compares against before honouring it.
 */
public final class ScriptAction {
    public enum ActionType { NONE, COST, FLAG, HAS_AMOUNT, LEVEL, COUNTER, ITEM_COUNT, TOTAL_COUNT }

    public final ActionType type;
    public final String key;
    public final int amount;
    public final String expected;

    public ScriptAction(ActionType type, String key, int amount) {
        this.type = type;
        this.key = key;
        this.amount = amount;
        // For example COST, "gold", 5 gives "COSTgold5"; a null key appears as "null" in the
        // joined text.
        this.expected = type.name() + key + amount;
    }
}
