/*
 * Applies an array of ComboKey rules to a save and game state; the modes differ in how they raise
 * a dice-check bonus and in which database grant they call. Each mode rebuilds a signature from
 * the rule's decoded code and range bounds and skips any rule whose buildKey differs. It then
 * passes Chance.rollDiceCheck with a bonus counter and derives an amount from
 * SkillHandler.clearEffects and Chance.rollDiceWithBonus. Gold codes add that amount to the save's
 * secondaryCounter, and other codes go to the database. The public run methods are thin entry
 * points onto the private modes.
 */
package com.valledor;

import android.annotation.SuppressLint;

import java.util.Random;

public final class RuleRunner {
    /**
     * The array passed to the constructor is kept as is, so getRules returns that same array and
     * any later change by the caller shows up in every run.
     */
    private final ComboKey[] rules;

    public RuleRunner(ComboKey[] combos) {
        rules = combos;
    }

    private void applyRules(SaveState save, GameState state, GameContext context) {
        for (ComboKey combo : rules) {
            // The signature joins the decoded code, the first range's minimum and maximum and the
            // second range's maximum; a rule whose buildKey differs gets no roll and no grant.
            String sig = combo.base.code.decodeValue() + combo.first.minimum
                    .getValue() + combo.first.maximum.getValue() + combo.second.maximum.getValue();
            if (!combo.buildKey().equals(sig)) {
                continue;
            }

            // The bonus is 1 only for a first-range maximum above 100 while the tier is positive;
            // for example maximum 150 with tier 2 gives 1, and tier 0 gives 0.
            ObfuscatedCounter counter = new ObfuscatedCounter(0);
            if (combo.first.maximum.getValue() > 100 && state.tier.getValue() > 0)
                counter = counter.add(1);

            if (!Chance.rollDiceCheck(combo.first, counter.getValue()))
                continue;

            // The amount is computed only after the check passes, and a result of 0 grants
            // nothing.
            int base = SkillHandler.clearEffects(combo, state);
            int result = Chance.rollDiceWithBonus(combo.second, base);
            if (result != 0) {
                if (ResourceRegistry.isGold(combo.base.code.decodeValue())) {
                    save.secondaryCounter = save.secondaryCounter.add(result);
                } else {
                    // The label is a short hash of the state seed joined with the item code.
                    String label = EventChecker.md5Short(state.seed + combo.base.code.decodeValue());
                    save.database.grantItem(combo.base, result, context, label);
                }
            }
        }
    }

    private void applyRandomRules(SaveState save, GameState state, int currentTime, GameContext context) {
        // One draw per call, shared by all rules: v lies in 0 to tier*5+1, so tier 3 gives 0..16,
        // which never exceeds 25, while tier 5 gives 0..26. A tier below 0 makes the range
        // non-positive, and nextInt rejects that with IllegalArgumentException.
        int range = (state.tier.getValue() * 5 + 2);
        Random random = new Random();
        int v = random.nextInt(range);

        for (ComboKey combo : rules) {

            String sig = combo.base.code.decodeValue() + combo.first.minimum
                    .getValue() + combo.first.maximum.getValue() + combo.second.maximum.getValue();
            if (!combo.buildKey().equals(sig)) {
                continue;
            }

            ObfuscatedCounter counter = new ObfuscatedCounter(0);
            // Only rules whose first range spans more than 10 get a bonus of up to 2: one point
            // for v above 4 with tier at least 1, and one for v above 25.
            if (combo.first.maximum.getValue() > combo.first.minimum.getValue() + 10) {
                if (state.tier.getValue() >= 1 && v > 4)
                    counter = counter.add(1);
                if (v > 25)
                    counter = counter.add(1);
            }

            if (!Chance.rollDiceCheck(combo.first, counter.getValue()))
                continue;

            int base = SkillHandler.clearEffects(combo, state);
            int result = Chance.rollDiceWithBonus(combo.second, base);
            if (result == 0)
                continue;

            if (ResourceRegistry.isGold(combo.base.code.decodeValue())) {
                save.secondaryCounter = save.secondaryCounter.add(result);
            } else {
                String label = EventChecker.md5Short(state.seed + combo.base.code.decodeValue());
                save.database.grantItemRandom(combo.base, result, context, label);
            }
        }
    }

    @SuppressLint("SuspiciousIndentation")
    private void applyBonusRules(SaveState save, GameState state, int currentTime, GameContext context) {
        // Same single draw as the random mode, and the same exception for a negative tier.
        int range = (state.tier.getValue() * 5 + 2);
        Random random = new Random();
        int v = random.nextInt(range);

        for (ComboKey combo : rules) 
        {
            ObfuscatedCounter counter = new ObfuscatedCounter(0);
            String sig = combo.base.code.decodeValue() + combo.first.minimum
                    .getValue() + combo.first.maximum.getValue() + combo.second.maximum.getValue();
            if (!combo.buildKey().equals(sig)) { 
                continue;
            }
            // Up to 3 points, with no tier condition: v above 4, v above 25 and currentTime above
            // 10; for example v 7 with currentTime 12 gives 2.
            if (combo.first.maximum.getValue() > combo.first.minimum.getValue() + 10) {
                if (v > 4)
                    counter = counter.add(1);
                if (v > 25)
                    counter = counter.add(1);
                if (currentTime > 10)
                    counter = counter.add(1);
            }

            if (!Chance.rollDiceCheck(combo.first, counter.getValue()))
                continue;

            int base = SkillHandler.clearEffects(combo, state);
            int result = Chance.rollDiceWithBonus(combo.second, base);
            if (result == 0) {
                continue;
            }

            if (ResourceRegistry.isGold(combo.base.code.decodeValue()))
                save.secondaryCounter = save.secondaryCounter.add(result);
            else {

                // Each unit is granted on its own with count 1, and the unique rule is checked
                // again before every unit.
                for (int k = 0; k < result; k++) {
                    if (!combo.base.unique || !(state.inventory.countOf(combo.base.code.decodeValue()) > 0)) {
                        String label = EventChecker.md5Short(state.seed + combo.base.code.decodeValue());
                        save.database.grantItems(combo.base, 1, context, label);
                    }
                } 
            } 
        }
    }


    /**
     * Walks back from the last character, XORing it and every second character before it with 0x1f
     * and the characters between with 0x63. For length 4, indexes 3 and 1 use 0x1f and indexes 2
     * and 0 use 0x63. An empty input returns an empty string.
     */
    public static String xorDecode(String s) {
        int length = s.length();
        char[] out = new char[length];

        // Alternating XOR keys, starting from the last character
        int i = length - 1;
        while (i >= 0) {
            out[i] = (char) (s.charAt(i) ^ 0x1f);
            int prev = i - 1;
            if (prev < 0) {
                break;
            }
            out[prev] = (char) (s.charAt(prev) ^ 0x63);
            i = prev - 1;
        }

        return new String(out);
    }



    private void applyPlainRules(SaveState save, GameState state, GameContext context) {

        for (ComboKey combo : rules) {
            String sig = combo.base.code.decodeValue() + combo.first.minimum
                    .getValue() + combo.first.maximum.getValue() + combo.second.maximum.getValue();
            if (!combo.buildKey().equals(sig)) {
                continue;
            }

            ObfuscatedCounter counter = new ObfuscatedCounter(0);
            // Same bias as applyRules, but the whole amount goes to grantItems in one call, and a
            // unique item is granted only while none is held.
            if (combo.first.maximum.getValue() > 100) {
                if (state.tier.getValue() > 0)
                    counter = counter.add(1);
            }

            if (!Chance.rollDiceCheck(combo.first, counter.getValue()))
                continue;

            int base = SkillHandler.clearEffects(combo, state);
            int result = Chance.rollDiceWithBonus(combo.second, base);
            if (result != 0) {
                if (ResourceRegistry.isGold(combo.base.code.decodeValue())) {
                    save.secondaryCounter = save.secondaryCounter.add(result);
                } else {
                    // A unique item is only granted while none is held
                    if (!combo.base.unique || !(state.inventory.countOf(combo.base.code.decodeValue()) > 0)) {
                        String label = EventChecker.md5Short(state.seed + combo.base.code.decodeValue());
                        save.database.grantItems(combo.base, result, context, label);
                    }
                }
            }
        }
    }

    /**
     * No bonus: the check always runs with 0, and grants go through grantItemScaled together with
     * currentTime.
     */
    private void applyOnceRules(SaveState save, GameState state, int currentTime, GameContext context) {
        for (ComboKey combo : this.rules) {
            String sig = combo.base.code.decodeValue() + combo.first.minimum
                    .getValue() + combo.first.maximum.getValue() + combo.second.maximum.getValue();
            if (!combo.buildKey().equals(sig))
                continue; 
            if (!Chance.rollDiceCheck(combo.first, 0))
                continue;
            int base = SkillHandler.clearEffects(combo, state);
            int result = Chance.rollDiceWithBonus(combo.second, base);
            if (result != 0) {
                if (ResourceRegistry.isGold(combo.base.code.decodeValue())) {
                    save.secondaryCounter = save.secondaryCounter.add(result);
                } else {
                    if (!combo.base.unique || !(state.inventory.countOf(combo.base.code.decodeValue()) > 0)) {
                        String label = EventChecker.md5Short(state.seed + combo.base.code.decodeValue());
                        save.database.grantItemScaled(combo.base, result, currentTime, context, label);
                    }
                }
            }
        }
    }

    public void runRandomRules(SaveState save, GameState state, int currentTime, GameContext context) {
        applyRandomRules(save, state, currentTime, context);
    }

    public void runRules(SaveState save, GameState state, GameContext context) {
        applyRules(save, state, context);
    }

    /** runRules under the name the cloud shop's gift packs use (they catch an IOException around it). */
    public void applyTo(SaveState save, GameState state, GameContext context) throws java.io.IOException { runRules(save, state, context); }

    public ComboKey[] getRules() {
        return this.rules;
    }

    public void runPlainRules(SaveState save, GameState state, GameContext context) {
        applyPlainRules(save, state, context);
    }

    public void runBonusRules(SaveState save, GameState state, int currentTime, GameContext context) {
        applyBonusRules(save, state, currentTime, context);
    }

    public void runOnceRules(SaveState save, GameState state, int currentTime, GameContext context) {
        applyOnceRules(save, state, currentTime, context);
    }

    /**
     * Concatenates every rule's code and first-range bounds, then appends c.second by string
     * conversion rather than its maximum; with no rules it returns an empty string.
     */
    public String signature() {
        String out = "";
        for (ComboKey c : rules) {
            out = out + c.base.code.decodeValue() + c.first.minimum.getValue() + c.first.maximum.getValue() + c.second;
        }
        return out;
    }

    public static String decode(String s) { return xorDecode(s); }
}
