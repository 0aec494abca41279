package com.valledor;

import java.util.List;

/**
 * A kind of monster as the monster list describes it: its base stats, how its strength scales
 * with its count (experience up to cap), its loot rules and when it attacks on its own.
 */
public final class BreakPoint {
    /**
     * getName returns the constant's declared name unchanged, e.g. SKILL_2 gives "SKILL_2".
     */
    public enum SkillType {
        ITEM, SKILL, SKILL_2, MAGIC, ABILITY, PASSIVE,
        /** Shown on the map as a named picture instead of a sprite. */
        LABEL;

        public String getName() {
            return name();
        }
    }

    /** When a monster moves towards the player on its own. */
    public enum SkillTrigger { none, ON_TARGET, ON_NEARBY, ALWAYS }

    /** The monster's id, as the monster list and the kill counters name it. */
    public static final class Key {
        /**
         * Two accessors, text and getText, return this same id.
         */
        private final String id;

        public Key(String id) {
            this.id = id;
        }

        public String text() {
            return id;
        }

        public String getText() {
            return id;
        }
    }

    public final Key label;
    public final Key condition;
    /** Sprite id of the monster's icon. */
    public final int id;
    public final GridSize context;
    public final GridSize size;
    private final boolean immuneToCrits;
    public final int baseLevel;
    public final ObfuscatedCounter experience;
    public final ObfuscatedCounter cap;
    public final ObfuscatedCounter config;
    public final ObfuscatedCounter baseMp;
    public final ObfuscatedCounter baseDefense;
    public final ObfuscatedCounter baseSpeed;
    public final ObfuscatedCounter baseStrength;
    public final ObfuscatedCounter baseEnergy;
    public final ProtectedFloat baseGauge;
    public final ObfuscatedCounter baseMagic;
    public final ObfuscatedCounter baseLuck;
    public final Modifier modifier;
    public final Scrambler namePrefix;
    public final StatBundle[] skillList;
    public final ObfuscatedCounter difficulty;
    public final Scrambler seed;
    public final String expectedSignature;
    public final RuleRunner ruleRunner;
    public final SkillType type;
    public final SkillTrigger trigger;
    public final String title;
    public final String basePath;
    public final List<String> items;
    public final boolean enabled;
    /** A unique monster: once killed it is not placed again. */
    public final boolean strict;
    /** Quest gates checked before the player may attack: a quest stage (0 = none) that stops the
     * attack once reached, one that must be reached, and a skill index (-1 = none) whose level must
     * reach minStat. */
    public final int minStat;
    public final int maxStat;
    public final int partyIndex;
    /** Map gate: with requiredFlag >= 0 the monster is shown only while the hero's flag meets
     * flagValue, with forbiddenFlag >= 0 only while it does not; -1 = no gate. */
    public int requiredFlag = -1;
    /**
     * Both flag gates default to -1, so a monster with no gate set is always shown.
     */
    public int forbiddenFlag = -1;
    public int flagValue = 0;

    public BreakPoint(String id, int iconId, GridSize context, boolean immuneToCrits, int baseLevel, int experience, int cap,
                      int actionPoints, int hitPoints, int defense, int speed, int strength, int energy,
                      float gauge, int magic, int luck, Modifier modifier, String name, StatBundle[] skillList,
                      int difficulty, String seed, RuleRunner ruleRunner, SkillType type, SkillTrigger trigger,
                      String title, String basePath, List<String> items, boolean enabled,
                      int minStat, int maxStat, int partyIndex) {
        this.label = new Key(id);
        // condition is the same Key object as label, not a copy, so both always carry the same id.
        this.condition = label;
        this.id = iconId;
        this.context = context;
        // size and context hold the same GridSize reference.
        this.size = context;
        this.immuneToCrits = immuneToCrits;
        this.baseLevel = baseLevel;
        this.experience = new ObfuscatedCounter(experience);
        this.cap = new ObfuscatedCounter(cap);
        // Some parameters are stored under other names: actionPoints goes into config and
        // hitPoints into baseMp.
        this.config = new ObfuscatedCounter(actionPoints);
        this.baseMp = new ObfuscatedCounter(hitPoints);
        this.baseDefense = new ObfuscatedCounter(defense);
        this.baseSpeed = new ObfuscatedCounter(speed);
        this.baseStrength = new ObfuscatedCounter(strength);
        this.baseEnergy = new ObfuscatedCounter(energy);
        this.baseGauge = new ProtectedFloat(gauge);
        this.baseMagic = new ObfuscatedCounter(magic);
        this.baseLuck = new ObfuscatedCounter(luck);
        this.modifier = modifier;
        // The name parameter is kept in namePrefix.
        this.namePrefix = new Scrambler(name);
        this.skillList = skillList;
        this.difficulty = new ObfuscatedCounter(difficulty);
        this.seed = new Scrambler(seed);
        // the loot rules are only run while the runner's signature plus the seed still match this
        this.expectedSignature = ruleRunner == null ? null : ruleRunner.signature() + seed;
        this.ruleRunner = ruleRunner;
        this.type = type;
        this.trigger = trigger;
        this.title = title;
        this.basePath = basePath;
        this.items = items;
        this.enabled = enabled;
        // strict is set from the same argument as enabled, so the two always agree.
        this.strict = enabled;
        this.minStat = minStat;
        this.maxStat = maxStat;
        this.partyIndex = partyIndex;
    }

    /** True when critical hits cannot hurt this monster. */
    public boolean getStats() {
        return immuneToCrits;
    }
}
