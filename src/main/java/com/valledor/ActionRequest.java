/*
 * Describes a skill that can be raised and checks the character level each skill level needs. The
 * requirement rises linearly: level 1 needs baseLevel, and each further level adds levelStep.
 */
package com.valledor;

import com.valledor.Counters.CounterType;

/**
 * A skill the player may raise: which counter it raises, how far, and the character level each
 * skill level asks for.
 */
public final class ActionRequest {
    /**
     * There are three constants. ALWAYS_LISTED is an alias of NORMAL, not a fourth constant, so
     * values() still returns three.
     */
    public enum Kind {
        /** Raised the normal way. */
        NORMAL,
        /** Only given by scripts, never learned. */
        KIND_1,
        /** Learned only once unlocked (GameState.isEnabled). */
        KIND_2;

        /** The skill list shows these whether the hero has them or not (SkillListAdapter): the normal ones. */
        public static final Kind ALWAYS_LISTED = NORMAL;
    }

    public final CounterType counter;
    public final Kind kind;
    /** Highest level, 0 for none. */
    public final ObfuscatedCounter limit;
    private final int baseLevel;
    private final int levelStep;

    public ActionRequest(CounterType counter, Kind kind, int limit, int baseLevel, int levelStep) {
        this.counter = counter;
        this.kind = kind;
        this.limit = new ObfuscatedCounter(limit);
        this.baseLevel = baseLevel;
        this.levelStep = levelStep;
    }

    public boolean hasLimit() {
        // A value of zero or below counts as no limit.
        return limit.getValue() > 0;
    }

    /** Whether the character is high enough to take the skill to the given level. */
    public boolean checkAt(GameState state, int level) {
        // Example: baseLevel 5, levelStep 3 and level 4 need 5 + 3 × 3 = 14. Level 0 would need
        // baseLevel − levelStep, here 2.
        return state.getLevel() >= baseLevel + levelStep * (level - 1);
    }
}
