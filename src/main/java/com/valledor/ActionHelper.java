/*
 * Groups two stat-refresh steps: refreshSkills applies item bonuses before set bonuses, and
 * finishRefresh stores a snapshot key. Call finishRefresh last, after every value is recalculated.
 */
package com.valledor;

/**
 * Steps of ItemHelper.refreshAllSlots that are about skills rather than equipment.
 */
public final class ActionHelper {
    private ActionHelper() {
    }

    /** Adds the bonuses of the player's skills and item sets. */
    public static void refreshSkills(GameState state, GameContext context) {
        SkillHandler.applyItemBonuses(state);
        SkillHandler.applySetBonuses(state, context);
    }

    /** Records the recalculated values, which BattleController later checks against. */
    public static void finishRefresh(GameState state) {
        state.cachedKey = state.snapshotKey();
    }
}
