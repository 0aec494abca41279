/*
 * Applies the game's stat rules to battle units and the hero's GameState, writing through each
 * unit's hp (action points), mp (hit points), stat values and condition list. Each round, fight or
 * item event arrives as its own call. select and reset fill action points and isAllowed spends
 * them. adjust and restore move hit points, and applyEffect and add put conditions on units.
 * Methods that change the hero's stats end with refreshStats, which clamps current points to their
 * maxima and rebuilds the cached key; applyStats and applyForce leave that call to whoever invokes
 * them.
 */
package com.valledor;

/**
 * The rules that change the fighters' values: action points (hp) spent and given back each round, hit
 * points (mp) lost and restored, experience gained.
 */
public final class Rules {
    private final GameContext2 controllers;
    private final GameContext context;

    public Rules(GameContext2 controllers, GameContext context) {
        this.controllers = controllers;
        this.context = context;
    }

    /** Spends the action points if the unit has enough of them. */
    public boolean isAllowed(BattleUnit unit, int cost) {
        // The check comes before spending, so a refused action leaves the points untouched: cost 4
        // with 3 left returns false and spends nothing.
        if (!unit.canAfford(cost)) {
            return false;
        }
        unit.hp.addAmount(-cost, false);
        return true;
    }

    /** Takes hit points away. */
    public void adjust(BattleUnit unit, int amount) {
        unit.mp.addAmount(-amount, false);
    }

    /** Gives hit points back, up to the maximum. */
    public void restore(BattleUnit unit, int amount) {
        unit.mp.addAmount(amount, true);
    }

    /** A new round: the unit's action points are filled up. */
    public void select(BattleUnit unit) {
        unit.hp.refresh();
    }

    /** The unit's turn is over: no action points are left. */
    public void resetUnit(BattleUnit unit) {
        unit.hp.set(unit.hp.max.getValue(), 0);
    }

    /** After a combat the player gets its action points back. */
    public void refresh(BattleUnit unit) {
        unit.hp.refresh();
    }

    /** After a combat a monster loses the conditions of the fight. */
    public void dispose(BattleUnit unit) {
        unit.effects.clear();
    }

    /** What a level-up boost raises (LevelUpActivity). */
    public enum Stat { health, attackChance, attackDamage, blockChance, damageResistance }

    /**
     * Spends one level on a boost: hit points (mp) +LARGE_ROLL, attack chance (strength) +PERCENT_ROLL,
     * attack damage (buffs) +DAMAGE_ROLL, block chance (magic) +BLOCK_ROLL, damage resistance (luck)
     * +RESIST_ROLL, the values the hero screen's traits table shows. Nothing when no level is left to spend.
     */
    public void applyBoost(GameState player, Stat stat) {
        // Returns before any change, so no boost is counted either.
        if (!player.canLevelUp()) {
            return;
        }
        switch (stat) {
            case health:
                // The limit is raised first, then the current value with the clamp flag; with a
                // roll of 5, 20 of 30 becomes 25 of 35.
                player.mp.addLimit(Chance.LARGE_ROLL.getValue());
                player.mp.addAmount(Chance.LARGE_ROLL.getValue(), true);
                break;
            case attackChance:
                player.strength = player.strength.add(Chance.PERCENT_ROLL.getValue());
                break;
            case attackDamage:
                player.buffs.addLimit(Chance.DAMAGE_ROLL.getValue());
                // Attack damage raises both the limit and the current value, the latter without
                // the clamp flag.
                player.buffs.addAmount(Chance.DAMAGE_ROLL.getValue(), false);
                break;
            case blockChance:
                player.magic = player.magic.add(Chance.BLOCK_ROLL.getValue());
                break;
            case damageResistance:
                player.luck = player.luck.add(Chance.RESIST_ROLL.getValue());
                break;
        }
        // Each call counts one boost, whatever the stat, and refreshStats then rebuilds the key
        // over the new values.
        player.boosts = player.boosts.add(1);
        refreshStats(player);
    }

    /** Experience is the player's energy, from which its level is worked out. */
    public void grantExp(int exp) {
        GameState player = context.save.database;
        player.energy = player.energy.add(exp);
    }

    public void applyCount(int exp) {
        grantExp(exp);
    }

    /**
     * An on-hit or on-use effect of owner: owner's hit points and action points change by the
     * effect's amounts, its basic conditions go to owner and its extra conditions to other.
     */
    public void applyEffect(BattleUnit owner, BattleUnit other, StatBundle effect) {
        if (effect == null) {
            return;
        }
        if (effect.stats != null) {
            // A positive value heals, a negative one hurts by its size (-4 becomes adjust by 4),
            // and zero leaves hit points alone.
            int health = effect.stats.getLevel();
            if (health > 0) {
                restore(owner, health);
            } else if (health < 0) {
                adjust(owner, -health);
            }
            // Action points change by getSpeed even when the health part was zero.
            owner.hp.addAmount(effect.stats.getSpeed(), true);
        }
        addAll(owner, effect.basics);
        // syncState passes no other unit, so the extra conditions of kill effects go to no one.
        if (other != null) {
            addAll(other, effect.extras);
        }
    }

    private void addAll(BattleUnit unit, Slot[] slots) {
        if (slots == null) {
            return;
        }
        for (Slot slot : slots) {
            add(unit, slot);
        }
    }

    /**
     * The condition takes hold on the unit unless its chance roll fails. A condition of a type the
     * unit already carries keeps the larger magnitude and the longer duration.
     */
    public void add(BattleUnit unit, Slot slot) {
        if (slot == null || slot.state == null) {
            return;
        }
        // A slot without a chance always applies.
        if (slot.chance != null && !Chance.rollDiceCheck(slot.chance, 0)) {
            return;
        }
        // Matching is by the same state object, and each field keeps its own maximum: an existing
        // (2, 5) met by a slot (4, 3) becomes (4, 5).
        for (ActorCondition effect : unit.effects) {
            if (effect.state == slot.state) {
                effect.magnitude = Math.max(effect.magnitude, slot.magnitude);
                effect.duration = Math.max(effect.duration, slot.duration);
                return;
            }
        }
        unit.effects.add(new ActorCondition(slot.state, slot.magnitude, slot.duration));
    }

    public void addSlot(GameState player, Slot slot) {
        add(player, slot);
    }

    /** A monster was killed: the hero's kill effects (its bundles) take place. */
    public void syncState(GameState player) {
        if (player.bundles != null) {
            for (StatBundle bundle : player.bundles) {
                applyEffect(player, null, bundle);
            }
        }
        refreshStats(player);
    }

    /** A fight begins: every monster of the current map gets its action points. */
    public void reset() {
        ZoneState zone = context.save.player;
        // Without a current zone there are no monsters to prepare.
        if (zone == null) {
            return;
        }
        for (BattleGroup group : zone.npcs) {
            for (Encounter unit : group.members) {
                select(unit);
            }
        }
    }

    /** A fight begins: the hero gets its action points. */
    public void resetState(GameState player) {
        select(player);
        refreshStats(player);
    }

    /** The monsters of an area that has just been filled get their hit points back. */
    public void remove(BattleGroup group) {
        for (Encounter unit : group.members) {
            unit.mp.refresh();
        }
    }

    /**
     * The hero's stats changed by the rules: the current hit and action points stay within their
     * maxima, and the key that BattleController checks the stats against is made anew.
     */
    public void refreshStats(GameState player) {
        if (player.getMp() > player.getMaxMp()) {
            // Adding zero with the clamp flag pulls the current value back to the maximum.
            player.mp.addAmount(0, true);
        }
        if (player.getHp() > player.getMaxHp()) {
            player.hp.addAmount(0, true);
        }
        // Made last, so the key covers every change made above.
        player.cachedKey = player.snapshotKey();
    }

    /** An item's stats are added to (sign 1) or taken from (sign -1) the unit. */
    private static void addStats(BattleUnit unit, CharacterStats stats, int sign) {
        if (stats == null) {
            return;
        }
        // Example: attack 3 with sign -1 lowers strength by 3; agility feeds magic.
        unit.strength = unit.strength.add(sign * stats.attack.getValue());
        unit.defense = unit.defense.add(sign * stats.defense.getValue());
        unit.speed = unit.speed.add(sign * stats.speed.getValue());
        unit.luck = unit.luck.add(sign * stats.luck.getValue());
        unit.magic = unit.magic.add(sign * stats.agility.getValue());
    }

    /** The enchantment of an equipped item adds its stats to the hero. */
    public void applyStats(GameState player, CharacterStats stats, ItemRef item) {
        addStats(player, stats, 1);
    }

    /** An item was equipped: its stats are added and its conditions put on the hero. */
    public void applyForce(GameState player, Item item) {
        // An item without a stack changes nothing; its conditions go through add, so each one may
        // still fail its chance roll.
        if (item.stack != null) {
            addStats(player, item.stack.inventory, 1);
            addAll(player, item.stack.slots);
        }
    }

    /** An item was taken off: its stats are taken away and its conditions removed. */
    public void clearItemEffects(GameState player, Item item) {
        if (item.stack == null) {
            return;
        }
        addStats(player, item.stack.inventory, -1);
        if (item.stack.slots != null) {
            for (Slot slot : item.stack.slots) {
                for (ActorCondition effect : player.effects) {
                    if (effect.state == slot.state) {
                        player.effects.remove(effect);
                    }
                }
            }
        }
        refreshStats(player);
    }

    /** A consumable was used: it gives the hero back its amount of hit points. */
    public void applyItemEffects(GameState player, BattleUnit target, int amount) {
        restore(player, amount);
    }

    /** During a fight, changing equipment costs the hero the action points of an attack. */
    public boolean isSessionOk(GameState player, String name) {
        return isAllowed(player, player.getCost());
    }

    public static String text(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }

    public static String get(String s) {
        return s;
    }
}
