/*
 * Maps the skill counters to the constants by position. of subtracts SKILL_01's ordinal from the
 * counter's ordinal, so the counters from SKILL_01 onward must stay contiguous and in the same
 * order as the thirty constants.
 */
package com.valledor;

/**
 * The names the skill list (SkillListAdapter) gives the thirty skills that the skill books raise
 * (Counters.CounterType.SKILL_01 to SKILL_30, ItemHelper). The order is the one of the skill list's
 * description switch; which name belongs to which counter is not in the source beyond that order.
 */
public final class SkillCatalog {
    public enum SkillId {
        JNBHJ01, JSWUGONG02, JNJGJ01, JNZTJF01, JNDLJ01, JNDTJ01, JNCSJ01, JNJYLH01, JNYJJ01, JNJQJ01,
        JNMHHX01, JNHQJ01, JNWLTX01, JNBLXF01, JNQFJF01, JNQLJ01, JNZFHT01, JNSFHS01, JNXTJF01, JNLHJ01,
        JNLHJF01, JNLYXF01, JNXCJF01, JNDMJ01, JNSTJ01, JNSLJ01, JNSLHT01, JNSJYL01, JNZHJ01, JSWUGONG05;

        /** The skill kept in the given counter, or null if the counter is not one of the thirty skills. */
        public static SkillId of(Counters.CounterType counter) {
            // SKILL_01 gives index 0, the first constant. A counter declared before SKILL_01 gives
            // a negative index, and one past the thirtieth skill gives 30 or more; both return
            // null.
            int index = counter.ordinal() - Counters.CounterType.SKILL_01.ordinal();
            return index >= 0 && index < values().length ? values()[index] : null;
        }
    }
}
