/*
 * Decides whether a skill action may run, applies it to the session's saved state, and adds
 * equipped-slot and counter-based bonuses to a GameState. The turn resolvers first run an
 * eligibility check (canUseSkill, isActionAllowed or matchesAt). They then raise the state's
 * counter and call performAction, which updates the session database state and refreshes stats
 * through game.forces. Last, they store a six-character digest prefix of the new counter and
 * deduct the counter's tier cost as gold. The bonus methods add scaled item and companion stats to
 * attack, defense, speed, health, mp and ratio. Effects are sent by looking up a shop entry in the
 * session, wrapping it in a Slot and adding that Slot to game.forces.
 */
package com.valledor;

import android.annotation.SuppressLint;

import com.valledor.Counters.CounterType;

import java.security.MessageDigest;
import java.util.List;

public final class SkillHandler {

    /**
     * Supplies forces, which refreshes stats after each performAction and receives every Slot
     * built by sendEffect.
     */
    private final GameContext2 game;
    /**
     * Holds the saved database state that performAction and the effect methods work on, the shop
     * entries read by sendEffect and the break points read by applySetBonuses; it is also passed
     * to countOf so counts are read per session.
     */
    private final GameContext session;

    public SkillHandler(GameContext2 game, GameContext session) {
        this.game = game;
        this.session = session;
    }

    /**
     * True when the action's counter is below its limit (if it has one) and the action's check
     * passes at the next position; e.g. with a limit of 3, a count of 2 runs the check at position
     * 3, while a count of 3 returns false at once.
     */
    private static boolean canAdvance(GameState state, ActionRequest a) {
        int pos = state.countOf(a.counter);
        if (a.hasLimit() && pos >= a.limit.getValue()) return false;
        return a.checkAt(state, pos + 1);
    }

    /**
     * Raises the unit's mp limit by count and, when fillUp is set, also adds the same amount to
     * current mp; a count of zero changes nothing, and negative counts are passed through
     * unchanged.
     */
    public static void restoreHealth(BattleUnit unit, int count, boolean fillUp) {
        if (count != 0) {
            unit.mp.addLimit(count);
            if (fillUp) {
                unit.mp.addAmount(count, false);
            }
        }
    }

    private static int computeBonus(Slot slot, GameState state) {
        return 0;
    }

    private static int countItemUses(GameState state, Item item) {
        CounterType c = findRecord(item.entry);
        if (c == null) return 0;
        return state.countOf(c);
    }

    public static CounterType findRecord(ConstEntry entry) {
        String name = entry.name;
        entry.load();
        return null;
    }

    /**
     * Maps a counter to its cost in five bands: counters 01 to 04 cost 500, 05 to 10 cost 86000,
     * 11 to 16 cost 286000, 17 to 22 cost 686000, and any other counter, null included, costs
     * 880000. canUseSkill compares points against this value, and the resolvers deduct it as gold.
     */
    public static int getTierValue(CounterType record) {
        if (record == CounterType.COUNTER_01 || record == CounterType.COUNTER_02
                || record == CounterType.COUNTER_03 || record == CounterType.COUNTER_04) {
            return 500;
        }
        if (record == CounterType.COUNTER_05 || record == CounterType.COUNTER_06
                || record == CounterType.COUNTER_07 || record == CounterType.COUNTER_08
                || record == CounterType.COUNTER_09 || record == CounterType.COUNTER_10) {
            return 86000;
        }
        if (record == CounterType.COUNTER_11 || record == CounterType.COUNTER_12
                || record == CounterType.COUNTER_13 || record == CounterType.COUNTER_14
                || record == CounterType.COUNTER_15 || record == CounterType.COUNTER_16) {
            return 286000;
        }
        if (record == CounterType.COUNTER_17 || record == CounterType.COUNTER_18
                || record == CounterType.COUNTER_19 || record == CounterType.COUNTER_20
                || record == CounterType.COUNTER_21 || record == CounterType.COUNTER_22) {
            return 686000;
        }
        return 880000;
    }

    /**
     * Returns zero at once when the slot's state is ready; otherwise the result is whatever
     * computeBonus adds to a base of zero.
     */
    public static int computeExp(Slot slot, GameState state) {
        if (slot.state.isReady()) return 0;

        int base = 0;
        base += computeBonus(slot, state);
        return base;
    }

    /**
     * Works like canAdvance, but reads the count per session and also requires it to equal index,
     * so the action resolves only at the exact position the caller expects; for index 2 the count
     * must be 2, still below any limit, and the check runs at position 3.
     */
    private boolean matchesAt(GameState state, ActionRequest a, int index) {
        int pos = state.countOf(a.counter, session);
        if (pos != index) return false;
        if (a.hasLimit() && pos >= a.limit.getValue()) return false;
        return a.checkAt(state, pos + 1);
    }

    public static int clearEffects(ComboKey key, GameState state) {
        if (state == null) return 0;
        if (key.base == null) return 0;
        return 0;
    }

    /**
     * Checks run in order: the state is ready, the counter can advance, the action is not KIND_1,
     * a KIND_2 action's counter is enabled, and points reach the tier cost. The first failed check
     * returns false, and later checks are skipped.
     */
    public static boolean canUseSkill(GameState state, ActionRequest a) {
        if (!state.isReady()) return false;
        if (!canAdvance(state, a)) return false;
        if (a.kind == ActionRequest.Kind.KIND_1) return false;
        if (a.kind == ActionRequest.Kind.KIND_2 && !state.isEnabled(a.counter)) return false;
        return state.getPoints() >= getTierValue(a.counter);
    }

    /**
     * Adds 20 percent of the equipped item's speed, attack and resistance for each counted use;
     * e.g. 2 uses give 40 percent, so an attack of 55 adds floor(2200 / 100) = 22. The loss
     * percent is zero, so negative stat values add nothing, and with no equipped item nothing
     * changes.
     */
    public static void applyItemBonuses(GameState state) {
        ItemRef item = ItemHelper.findEquippedItem(state);
        if (item == null) return;

        int count = countItemUses(state, item.item);
        int percent = count * 20;

        applySpeedBonus(state, item, percent, 0);
        applyAttackBonus(state, item, percent, 0);
        applyResistanceBonus(state, item, percent, 0);
    }

    @SuppressLint("SuspiciousIndentation")
    public static void applySetBonuses(GameState state, GameContext session) {
        ItemRef firstslot = state.stats.getSlot(ClassSpec.ClassSlot.SLOT_1);
        state.stats.getSlot(ClassSpec.ClassSlot.SLOT_2);
        ItemRef thirdslot = state.stats.getSlot(ClassSpec.ClassSlot.SLOT_3);
        ItemRef fourthslot = state.stats.getSlot(ClassSpec.ClassSlot.SLOT_4);

        // Every failed check in this block and the slot 3 block returns before any bonus is
        // applied, so a single mismatch cancels all the set bonuses below.
        if (fourthslot != null) {
            // Slot data must match its stored checksum
            int checksum = fourthslot.exp.getValue() + fourthslot.id.getValue() % 111 +
                    fourthslot.quality.getValue() % 95 +
                    fourthslot.level.getValue() / 3 +
                    fourthslot.rank.getValue() % 77 +
                    fourthslot.grade.getValue() * 3 +
                    fourthslot.power.getValue() * 2 + 128;

            // Modulo and division bind tighter than addition, so exp is added whole. E.g. exp 300,
            // id 102, quality 50, level 9, rank 10, grade 1 and power 5 give 300 + 102 + 50 + 3 +
            // 10 + 3 + 10 + 128 = 606, which the stored checksum must equal.
            if (checksum != fourthslot.checksum.getValue()) return;

            // When exp or id is positive, the key must contain both as decimal substrings
            // anywhere; e.g. exp 300 and id 102 pass if "300" and "102" both occur in the key.
            if ((fourthslot.exp.getValue() > 0) ||
                    (fourthslot.id.getValue() > 0)) {
                if (!fourthslot.key.getValue().contains(Integer.toString(fourthslot.exp.getValue()))) {
                    return;
                }
                if (!fourthslot.key.getValue().contains(Integer.toString(fourthslot.id.getValue()))) {
                    return;
                }
            }

            // Exp per id uses integer division, and a zero or negative id gives 0 so no division
            // happens; e.g. exp 6000 and id 102 give 58, which exceeds 56 and returns early.
            int readposition = fourthslot.id.getValue() > 0 ? fourthslot.exp.getValue() / fourthslot.id.getValue() : 0;

            if (readposition > 56) {
                return;
            }
        }

        if (thirdslot != null) {
            // If any of the five fields is positive, every one of them, zero fields included, must
            // appear as a decimal substring of the key.
            if ((thirdslot.exp.getValue() > 0) ||
                    (thirdslot.id.getValue() > 0) ||
                    (thirdslot.quality.getValue() > 0) ||
                    (thirdslot.level.getValue() > 0) ||
                    (thirdslot.rank.getValue() > 0)) {

                if (!thirdslot.key.getValue().contains(Integer.toString(thirdslot.exp.getValue()))) {
                    return;
                }
                if (!thirdslot.key.getValue().contains(Integer.toString(thirdslot.id.getValue()))) {
                    return;
                }
                if (!thirdslot.key.getValue().contains(Integer.toString(thirdslot.quality.getValue()))) {
                    return;
                }
                if (!thirdslot.key.getValue().contains(Integer.toString(thirdslot.level.getValue()))) {
                    return;
                }
                if (!thirdslot.key.getValue().contains(Integer.toString(thirdslot.rank.getValue()))) {
                    return;
                }
            }
        }

        if (fourthslot != null) {
            // substring(0, 10) throws when the key has fewer than ten characters, so a slot 4 key
            // reaching this point must hold at least ten.
            String first = fourthslot.key.getValue().substring(0, 10);
            // The prefix is one character longer when the 11th character is a marker
            String prefix = fourthslot.key.getValue().length() > 10
                    && (fourthslot.key.getValue().substring(10, 11).equals(Text.get(""))
                    || fourthslot.key.getValue().substring(10, 11).equals(ButtonLabels.label("")))
                    ? fourthslot.key.getValue().substring(0, 11) : first;

            // The prefix selects the break point from which the companion encounter is built at
            // the slot's exp.
            BreakPoint type = session.breakPoints.get(prefix);
            Encounter companion = new Encounter(type, fourthslot.exp.getValue());

            float fhp;
            // fhp is count over cap, times a band factor, plus a base: caps above 99999 use 0.005
            // and 0.1, counts above 220000 use 0.001 and 0.06, and all others use 0.0025 and 0.05.
            // E.g. count 40 over cap 100 gives 0.4 * 0.0025 + 0.05 = 0.051.
            if (companion.getConfig().cap.getValue() > 99999) {
                fhp = (float) companion.count.getValue() / companion.getConfig().cap.getValue() * 0.005F + 0.1F;
            } else if (companion.count.getValue() > 220000) {
                fhp = (float) companion.count.getValue() / companion.getConfig().cap.getValue() * 0.001F + 0.06F;
            } else {
                fhp = (float) companion.count.getValue() / companion.getConfig().cap.getValue() * 0.0025F + 0.05F;
            }

            // Ids above 19999, 9999 and 999 add 0.03, 0.02 and 0.01; ids of 999 or less take
            // idBonus, which is -0.01 for them.
            float idBonus = fourthslot.id.getValue() != 100002 ? -0.01F : 0.06F;
            fhp += fourthslot.id.getValue() > 19999 ? 0.03F
                    : fourthslot.id.getValue() > 9999 ? 0.02F
                    : fourthslot.id.getValue() > 999 ? 0.01F : idBonus;

            // A selectable item with power above 200000 gets 0.02 more, and below its cap is
            // raised from 0.16 to 0.18.
            if (fourthslot.item.isSelectable() && fourthslot.power.getValue() > 200000) {
                fhp += 0.02F;
            }

            if (fourthslot.item.isSelectable() && fourthslot.power.getValue() > 200000) {
                if (fhp > 0.18) {
                    fhp = 0.18F;
                }
            } else if (fhp > 0.16) {
                fhp = 0.16F;
            }

            double bonus = fhp;
            // Stats are added only when fhp lies strictly between 0.005 and 0.2, so a negative or
            // near-zero ratio adds nothing. Each companion stat is multiplied by fhp and
            // truncated; e.g. strength 2000 at 0.125 adds 250 attack.
            if (bonus < 0.2 && bonus > 0.005) {
                state.attack = state.attack.add((int) (companion.getStrength() * fhp));
                state.defense = state.defense.add((int) (companion.defense.getValue() * fhp));
                state.speed = state.speed.add((int) (companion.speed.getValue() * fhp));
                state.buffs.addAmount((int) (companion.getHealth() * fhp), false);

                // Both the mp limit and the current mp grow by fhp shares, of the companion's max
                // mp and current mp respectively.
                state.mp.addLimit((int) (companion.getMaxMp() * fhp));

                state.mp.addAmount((int) (companion.getMp() * fhp), false);
            }

            // stacks is exp per id divided by 3, with negatives raised to 0. Results above 20 keep
            // the default of 20, and a non-positive id gives 0; e.g. exp 3000 and id 102 give 3000
            // / 102 = 29, then 29 / 3 = 9 stacks.
            int id = fourthslot.id.getValue();
            int stacks = 20;
            if (id > 0) {
                int perId = fourthslot.exp.getValue() / fourthslot.id.getValue() / 3;
                if (perId < 0) {
                    perId = 0;
                }
                if (perId <= 20) {
                    stacks = perId;
                }
            } else {
                stacks = 0;
            }

            // Only ids 102, 1002, 10002 and 20002 add to ratio, each with its own exp divisor and
            // per-stack rate; e.g. id 102 with exp 3000 and 9 stacks adds 3000 / 3000 + 9 * 0.08 =
            // 1.72. Other ids add nothing.
            if (fourthslot.id.getValue() == 102) {
                state.ratio = state.ratio.add(fourthslot.exp.getValue() / 3000.0F + stacks * 0.08F);
            } else if (fourthslot.id.getValue() == 1002) {
                state.ratio = state.ratio.add(fourthslot.exp.getValue() / 21500.0F + stacks * 0.12F);
            } else if (fourthslot.id.getValue() != 10002) {
                if (fourthslot.id.getValue() == 20002) {
                    state.ratio = state.ratio.add(fourthslot.exp.getValue() / 430000.0F + stacks * 0.16F);
                }
            } else {
                state.ratio = state.ratio.add(fourthslot.exp.getValue() / 180000.0F + stacks * 0.14F);
            }
        }

        // For each listed counter the session has counted at least once, slot 1's item adds a
        // share of its inventory stats: 5, 8, 12, 15 and 20 percent for counters 07, 13, 17, 23
        // and 24. The shares stack, up to 60 percent with all five; e.g. attack 500 with counters
        // 07 and 13 adds 25 + 40 = 65.
        if (firstslot != null) {
            if (state.countOf(CounterType.COUNTER_07, session) > 0) {
                // Recovery goes through restoreHealth with fillUp false, so it raises only the mp
                // limit, not current mp.
                restoreHealth(state, (int) (firstslot.item.stack.inventory.recovery.getValue() * 0.05), false);
                state.speed = state.speed.add((int) (firstslot.item.stack.inventory.speed.getValue() * 0.05));
                state.health.addAmount((int) (firstslot.item.stack.inventory.healthAmount.getValue() * 0.05), true);
                state.health.addLimit((int) (firstslot.item.stack.inventory.healthLimit.getValue() * 0.05));
                state.attack = state.attack.add((int) (firstslot.item.stack.inventory.attack.getValue() * 0.05));
                state.defense = state.defense.add((int) (firstslot.item.stack.inventory.defense.getValue() * 0.05));
            }

            if (state.countOf(CounterType.COUNTER_13, session) > 0) {
                restoreHealth(state, (int) (firstslot.item.stack.inventory.recovery.getValue() * 0.08), false);
                state.speed = state.speed.add((int) (firstslot.item.stack.inventory.speed.getValue() * 0.08));
                state.health.addAmount((int) (firstslot.item.stack.inventory.healthAmount.getValue() * 0.08), true);
                state.health.addLimit((int) (firstslot.item.stack.inventory.healthLimit.getValue() * 0.08));
                state.attack = state.attack.add((int) (firstslot.item.stack.inventory.attack.getValue() * 0.08));
                state.defense = state.defense.add((int) (firstslot.item.stack.inventory.defense.getValue() * 0.08));
            }
            if (state.countOf(CounterType.COUNTER_17, session) > 0) {
                restoreHealth(state, (int) (firstslot.item.stack.inventory.recovery.getValue() * 0.12), false);
                state.speed = state.speed.add((int) (firstslot.item.stack.inventory.speed.getValue() * 0.12));
                state.health.addAmount((int) (firstslot.item.stack.inventory.healthAmount.getValue() * 0.12), true);
                state.health.addLimit((int) (firstslot.item.stack.inventory.healthLimit.getValue() * 0.12));
                state.attack = state.attack.add((int) (firstslot.item.stack.inventory.attack.getValue() * 0.12));
                state.defense = state.defense.add((int) (firstslot.item.stack.inventory.defense.getValue() * 0.12));
            }

            if (state.countOf(CounterType.COUNTER_23, session) > 0) {
                restoreHealth(state, (int) (firstslot.item.stack.inventory.recovery.getValue() * 0.15), false);
                state.speed = state.speed.add((int) (firstslot.item.stack.inventory.speed.getValue() * 0.15));
                state.health.addAmount((int) (firstslot.item.stack.inventory.healthAmount.getValue() * 0.15), true);
                state.health.addLimit((int) (firstslot.item.stack.inventory.healthLimit.getValue() * 0.15));
                state.attack = state.attack.add((int) (firstslot.item.stack.inventory.attack.getValue() * 0.15));
                state.defense = state.defense.add((int) (firstslot.item.stack.inventory.defense.getValue() * 0.15));
            }
            if (state.countOf(CounterType.COUNTER_24, session) > 0) {
                restoreHealth(state, (int) (firstslot.item.stack.inventory.recovery.getValue() * 0.2), false);
                state.speed = state.speed.add((int) (firstslot.item.stack.inventory.speed.getValue() * 0.2));
                state.health.addAmount((int) (firstslot.item.stack.inventory.healthAmount.getValue() * 0.2), true);
                state.health.addLimit((int) (firstslot.item.stack.inventory.healthLimit.getValue() * 0.2));
                state.attack = state.attack.add((int) (firstslot.item.stack.inventory.attack.getValue() * 0.2));
                state.defense = state.defense.add((int) (firstslot.item.stack.inventory.defense.getValue() * 0.2));
            }
        }

        // Applies the same five counter shares to slot 3's item, so these gains add on top of slot
        // 1's.
        if (thirdslot != null) {
            if (state.countOf(CounterType.COUNTER_07, session) > 0) {
                restoreHealth(state, (int) (thirdslot.item.stack.inventory.recovery.getValue() * 0.05), false);
                state.speed = state.speed.add((int) (thirdslot.item.stack.inventory.speed.getValue() * 0.05));
                state.health.addAmount((int) (thirdslot.item.stack.inventory.healthAmount.getValue() * 0.05), true);
                state.health.addLimit((int) (thirdslot.item.stack.inventory.healthLimit.getValue() * 0.05));
                state.attack = state.attack.add((int) (thirdslot.item.stack.inventory.attack.getValue() * 0.05));
                state.defense = state.defense.add((int) (thirdslot.item.stack.inventory.defense.getValue() * 0.05));
            }
            if (state.countOf(CounterType.COUNTER_13, session) > 0) {
                restoreHealth(state, (int) (thirdslot.item.stack.inventory.recovery.getValue() * 0.08), false);
                state.speed = state.speed.add((int) (thirdslot.item.stack.inventory.speed.getValue() * 0.08));
                state.health.addAmount((int) (thirdslot.item.stack.inventory.healthAmount.getValue() * 0.08), true);
                state.health.addLimit((int) (thirdslot.item.stack.inventory.healthLimit.getValue() * 0.08));
                state.attack = state.attack.add((int) (thirdslot.item.stack.inventory.attack.getValue() * 0.08));
                state.defense = state.defense.add((int) (thirdslot.item.stack.inventory.defense.getValue() * 0.08));
            }
            if (state.countOf(CounterType.COUNTER_17, session) > 0) {
                restoreHealth(state, (int) (thirdslot.item.stack.inventory.recovery.getValue() * 0.12), false);
                state.speed = state.speed.add((int) (thirdslot.item.stack.inventory.speed.getValue() * 0.12));
                state.health.addAmount((int) (thirdslot.item.stack.inventory.healthAmount.getValue() * 0.12), true);
                state.health.addLimit((int) (thirdslot.item.stack.inventory.healthLimit.getValue() * 0.12));
                state.attack = state.attack.add((int) (thirdslot.item.stack.inventory.attack.getValue() * 0.12));
                state.defense = state.defense.add((int) (thirdslot.item.stack.inventory.defense.getValue() * 0.12));
            }
            if (state.countOf(CounterType.COUNTER_23, session) > 0) {
                restoreHealth(state, (int) (thirdslot.item.stack.inventory.recovery.getValue() * 0.15), false);
                state.speed = state.speed.add((int) (thirdslot.item.stack.inventory.speed.getValue() * 0.15));
                state.health.addAmount((int) (thirdslot.item.stack.inventory.healthAmount.getValue() * 0.15), true);
                state.health.addLimit((int) (thirdslot.item.stack.inventory.healthLimit.getValue() * 0.15));
                state.attack = state.attack.add((int) (thirdslot.item.stack.inventory.attack.getValue() * 0.15));
                state.defense = state.defense.add((int) (thirdslot.item.stack.inventory.defense.getValue() * 0.15));
            }
            if (state.countOf(CounterType.COUNTER_24, session) > 0) {
                restoreHealth(state, (int) (thirdslot.item.stack.inventory.recovery.getValue() * 0.2), false);
                state.speed = state.speed.add((int) (thirdslot.item.stack.inventory.speed.getValue() * 0.2));
                state.health.addAmount((int) (thirdslot.item.stack.inventory.healthAmount.getValue() * 0.2), true);
                state.health.addLimit((int) (thirdslot.item.stack.inventory.healthLimit.getValue() * 0.2));
                state.attack = state.attack.add((int) (thirdslot.item.stack.inventory.attack.getValue() * 0.2));
                state.defense = state.defense.add((int) (thirdslot.item.stack.inventory.defense.getValue() * 0.2));
            }
        }
    }

    /**
     * A null stack definition adds nothing; otherwise the inventory attack, scaled by
     * scaleByPercent, is added to state.attack.
     */
    private static void applyAttackBonus(GameState state, ItemRef item, int gainPercent, int lossPercent) {
        StackInfo def = item.item.stack;
        if (def == null) return;
        state.attack = state.attack.add(scaleByPercent(def.inventory.attack.getValue(), gainPercent, lossPercent));
    }

    /**
     * False when either ref is null; otherwise true only if both items report ready.
     */
    public static boolean areBothReady(ItemRef a, ItemRef b) {
        if (a == null) return false;
        if (b == null) return false;
        return a.item.isReady() && b.item.isReady();
    }

    /**
     * Same rule as the attack bonus, applied to inventory resistance.
     */
    private static void applyResistanceBonus(GameState state, ItemRef item, int gainPercent, int lossPercent) {
        StackInfo def = item.item.stack;
        if (def == null) return;
        state.resistance = state.resistance.add(scaleByPercent(def.inventory.resistance.getValue(), gainPercent, lossPercent));
    }

    /**
     * Multiplies a positive value by the gain percent or a negative one by the loss percent,
     * divides by 100 and floors. Flooring rounds negatives down: -57 at 20 percent gives
     * floor(-11.4) = -12, while 57 gives 11. The int product wraps around for very large inputs.
     */
    private static int scaleByPercent(int value, int gainPercent, int lossPercent) {
        if (value == 0) return 0;

        int percent = value > 0 ? value * gainPercent : value * lossPercent;
        float fPercent = (float) percent;
        float fResult = (fPercent / 100.0f);
        float fFloored = (float) Math.floor(fResult);

        return (int) fFloored;
    }

    /**
     * Checks only the limit: with no limit the action is allowed; otherwise the count must be
     * below the limit. Readiness, kind, the action check and points are not tested here.
     */
    private static boolean isActionAllowed(GameState state, ActionRequest a) {
        int pos = state.countOf(a.counter);
        if (!a.hasLimit()) return true;
        return pos < a.limit.getValue();
    }

    /**
     * Digests the input with the algorithm named by the label and returns the first six hex
     * characters; if the algorithm cannot be obtained, it prints the stack trace and returns an
     * empty string.
     */
    public static String md5Prefix(String input) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(ButtonLabels.label(""));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // Each char is narrowed to its low 8 bits, so characters above 255 lose their high byte;
        // the decimal counter strings passed by the resolvers are unaffected.
        char[] chars = input.toCharArray();
        byte[] data = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            data[i] = (byte) chars[i];
        }

        byte[] hash = digest.digest(data);
        StringBuffer hexString = new StringBuffer();
        // Integer.toHexString gives one character for bytes under 16 and two otherwise, so the
        // six-character prefix depends on how many small bytes lead the digest.
        for (int i = 0; i < hash.length; i++) {
            int b = hash[i] & 0xFF;
            if (b < 16) hexString.append("");
            hexString.append(Integer.toHexString(b));
        }

        return hexString.toString().substring(0, 6);
    }

    private static void applySpeedBonus(GameState state, ItemRef item, int gainPercent, int lossPercent) {
        StackInfo def = item.item.stack;
        if (def == null) return;
        state.speed = state.speed.add(scaleByPercent(def.inventory.speed.getValue(), gainPercent, lossPercent));
    }

    /**
     * Does nothing unless canUseSkill passes. The counter is raised before performAction and
     * hashing, so state.hash reflects the new counter value; the tier cost is deducted last.
     */
    public void resolveTurn(GameState state, ActionRequest a) {
        if (!canUseSkill(state, a)) return;

        state.counter = state.counter.increase(1);

        performAction(a.counter);

        String hash = md5Prefix(state.counter.getValue() + "");
        state.hash = hash;

        // Uses the same tier as the points check in canUseSkill; e.g. a COUNTER_05 action deducts
        // 86000 gold.
        int cost = getTierValue(a.counter);

        state.stats.addGold(-cost);
    }

    /**
     * Works on the session's saved database state, not on the state the callers were given, and
     * refreshes stats through game.forces only after the update so they reflect it.
     */
    public void performAction(CounterType action) {
        final GameState state = session.save.database;

        state.update(action, session);

        game.forces.refreshStats(state);
    }

    /**
     * Follows the same steps as resolveTurn, but is gated only by isActionAllowed, so it proceeds
     * without the readiness, kind or points checks; returns whether the action ran.
     */
    public boolean tryResolveTurn(GameState state, ActionRequest a) {
        if (!isActionAllowed(state, a)) return false;

        state.counter = state.counter.increase(1);

        performAction(a.counter);

        String hash = md5Prefix(state.counter.getValue() + "");
        state.hash = hash;

        int cost = getTierValue(a.counter);

        state.stats.addGold(-cost);
        return true;
    }

    /**
     * Runs the action only when matchesAt confirms the position; unlike the other resolvers, it
     * leaves the counter, hash and gold unchanged.
     */
    public boolean resolveTurnAt(GameState state, ActionRequest a, int index) {
        if (!matchesAt(state, a, index)) return false;
        performAction(a.counter);
        return true;
    }

    public void handleUpdate(BattleUnit updating, BattleUnit recording, List tokens) {
        GameState state = session.save.database;

        // tokens must hold at least nine entries, and the ninth must parse as a float, or this
        // throws.
        float value = Float.parseFloat(tokens.get(8).toString());

        boolean isupdate = updating.player;
    }

    @SuppressLint("SuspiciousIndentation")
    public void applyTimedEffects(Encounter attacker, Encounter target, List list) {
        GameState state = session.save.database;

        float factor = Float.parseFloat(list.get(6).toString());

        int buffPercent = (int) Float.parseFloat(list.get(8).toString());
        int debuffPercent = (int) Float.parseFloat(list.get(9).toString());

        if (target.getConfig().type == BreakPoint.SkillType.SKILL_2) {
            if (buffPercent > 0) {
                int buffStacks;
                if (attacker != null) {
                    float delay = attacker.getTurnGauge();
                    // Stacks are the attacker's turn gauge over 1300, rounded up, with a minimum
                    // of 1; e.g. a gauge of 2700 gives ceil(2.08) = 3, and a null attacker gives
                    // 1.
                    int ceilResult = (int) Math.ceil(delay / 1300);
                    if (ceilResult >= 1) {
                        buffStacks = ceilResult;
                    } else {
                        buffStacks = 1;
                    }
                } else {
                    buffStacks = 1;
                }

                // The buff percent is passed as the duration argument of sendEffect, and the stack
                // count as its magnitude.
                if (target != null) sendEffect(target, Text.get(""), buffStacks, buffPercent);
                sendEffect(attacker, ButtonLabels.label(""), buffStacks, buffPercent);
            }
            if (debuffPercent > 0) {
                int debuffStacks;
                if (attacker != null) {
                    float delay = attacker.getTurnGauge();
                    // Debuff stacks follow the same gauge rule as buff stacks.
                    int ceilResult = (int) Math.ceil(delay / 1300);
                    if (ceilResult >= 1) {
                        debuffStacks = ceilResult;
                    } else {
                        debuffStacks = 1;
                    }
                } else {
                    debuffStacks = 1;
                }

                if (target != null) sendEffect(target, Text.get(""), debuffStacks, debuffPercent);

                sendEffect(attacker, ButtonLabels.label(""), debuffStacks, debuffPercent);
            }
        }
    }

    public void onFinish(BattleUnit attacker, BattleUnit target) {
        GameState state = session.save.database;
    }

    /**
     * Sends effects to the target, each with a duration of 3. Positive gold and gems amounts are
     * sent first as magnitudes, then one effect for each listed counter whose session count is
     * positive, with that count as its magnitude.
     */
    public void sendInitialEffects(BattleUnit attacker, BattleUnit target) {
        GameState state = session.save.database;

        int buffStacks = state.stats.getGold();
        int debuffStacks = state.stats.getGems();

        if (buffStacks > 0) sendEffect(target, Text.get(""), buffStacks, 3);
        if (debuffStacks > 0) sendEffect(target, ButtonLabels.label(""), debuffStacks, 3);

        // Counters 02, 11 and 06 send the Text condition, and counters 05, 04 and 12 send the
        // ButtonLabels condition.
        CounterType buffRecord = CounterType.COUNTER_02;
        if (state.countOf(buffRecord, session) > 0) {
            sendEffect(target, Text.get(""), state.countOf(buffRecord, session), 3);
        }

        CounterType debuffRecord = CounterType.COUNTER_05;
        if (state.countOf(debuffRecord, session) > 0) {
            sendEffect(target, ButtonLabels.label(""), state.countOf(debuffRecord, session), 3);
        }

        CounterType buffRecord2 = CounterType.COUNTER_11;
        if (state.countOf(buffRecord2, session) > 0) {
            sendEffect(target, Text.get(""), state.countOf(buffRecord2, session), 3);
        }

        CounterType debuffRecord2 = CounterType.COUNTER_04;
        if (state.countOf(debuffRecord2, session) > 0) {
            sendEffect(target, ButtonLabels.label(""), state.countOf(debuffRecord2, session), 3);
        }

        CounterType buffRecord3 = CounterType.COUNTER_06;
        if (state.countOf(buffRecord3, session) > 0) {
            sendEffect(target, Text.get(""), state.countOf(buffRecord3, session), 3);
        }

        CounterType debuffRecord3 = CounterType.COUNTER_12;
        if (state.countOf(debuffRecord3, session) > 0) {
            sendEffect(target, ButtonLabels.label(""), state.countOf(debuffRecord3, session), 3);
        }
    }

    /**
     * Looks up the condition in the session shop by id, wraps it with magnitude and duration in a
     * new Slot, and adds that Slot to the target through game.forces.
     */
    public void sendEffect(BattleUnit target, String conditionId, int magnitude, int duration) {
        ShopEntry condition = session.shop.get(conditionId);
        Slot slot = new Slot(condition, magnitude, duration, null);
        game.forces.add(target, slot);
    }

    public void onRoundStart(ActionResult a, Encounter encounter) {}

    public void onTick(GameState state) {}
}
