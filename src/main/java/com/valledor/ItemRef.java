package com.valledor;

/**
 * An item as a hero or a slot holds it: the item type with its own stats, kept in tamper-checked counters.
 */
public final class ItemRef {

    /** The upper limits of the holder. */
    public static final class Limits {
        public final ObfuscatedCounter max;
        /** The on-hit effects of the item (its hit effect), and a second set (none in the data). */
        public StatBundle primary;
        /**
         * The constructor leaves this null and sets only primary, from the item's hit effect.
         */
        public StatBundle secondary;

        public Limits(int max) {
            this.max = new ObfuscatedCounter(max);
        }
    }

    /** The key under which the holder is stored. */
    public static final class Config {
        public final Scrambler key;

        public Config(String key) {
            this.key = new Scrambler(key);
        }
    }

    public final Item item;
    /** The same item type (callers name it so). */
    public final Item data;
    public final Scrambler key;
    public final Scrambler code;
    public final Scrambler label;
    public final Scrambler classes;
    public Scrambler tags;
    public final Config config;
    public final Limits stats;
    /**
     * id and the counters from exp to checksum start at 0 here, and the constructor does not
     * change them.
     */
    public ObfuscatedCounter id = new ObfuscatedCounter(0);
    public ObfuscatedCounter power;
    public ObfuscatedCounter mp;
    public ObfuscatedCounter atk;
    public ObfuscatedCounter def;
    public ObfuscatedCounter spellPower;
    public ObfuscatedCounter guard;
    public ObfuscatedCounter speed;
    public ObfuscatedCounter luck;
    public ObfuscatedCounter level;
    /** The seven bonus values of the item: power, spellPower, guard and these four. */
    public ObfuscatedCounter stamina;
    public ObfuscatedCounter fortune;
    public ObfuscatedCounter agility;
    public ObfuscatedCounter spirit;
    public ObfuscatedCounter exp = new ObfuscatedCounter(0);
    public ObfuscatedCounter xp = new ObfuscatedCounter(0);
    public ObfuscatedCounter quality = new ObfuscatedCounter(0);
    public ObfuscatedCounter rank = new ObfuscatedCounter(0);
    public ObfuscatedCounter grade = new ObfuscatedCounter(0);
    public ObfuscatedCounter points = new ObfuscatedCounter(0);
    public ObfuscatedCounter uses = new ObfuscatedCounter(0);
    public ObfuscatedCounter value = new ObfuscatedCounter(0);
    public ObfuscatedCounter checksum = new ObfuscatedCounter(0);
    /** Hit points, resistance and critical bonus of the item, and the sum its upgrades keep. */
    public ObfuscatedCounter hp;
    public ObfuscatedCounter resist;
    public ObfuscatedCounter crit;
    public ObfuscatedCounter sum;

    public ItemRef(Item item, int power, int maxHp, int maxMp, int attack, int defense, int spell, int resist,
                   int speed, int luck, int level, String skills) {
        this.item = item;
        this.data = item;
        String itemId = item.id.decodeValue();
        // key, code, classes and config.key all come from the same decoded item id, while tags
        // takes the skills text.
        this.key = new Scrambler(itemId);
        this.code = new Scrambler(itemId);
        this.label = new Scrambler(item.name);
        this.classes = new Scrambler(itemId);
        this.tags = new Scrambler(skills);
        this.config = new Config(itemId);
        // maxHp sets stats.max, stamina and hp; maxMp sets mp and spirit; speed also sets agility;
        // luck also sets fortune and crit; defense also sets resist; resist sets guard; level also
        // sets sum.
        this.stats = new Limits(maxHp);
        this.stats.primary = item.bundle;
        this.power = new ObfuscatedCounter(power);
        this.mp = new ObfuscatedCounter(maxMp);
        this.atk = new ObfuscatedCounter(attack);
        this.def = new ObfuscatedCounter(defense);
        this.spellPower = new ObfuscatedCounter(spell);
        this.guard = new ObfuscatedCounter(resist);
        this.speed = new ObfuscatedCounter(speed);
        this.luck = new ObfuscatedCounter(luck);
        this.level = new ObfuscatedCounter(level);
        this.stamina = new ObfuscatedCounter(maxHp);
        this.spirit = new ObfuscatedCounter(maxMp);
        this.agility = new ObfuscatedCounter(speed);
        this.fortune = new ObfuscatedCounter(luck);
        this.hp = new ObfuscatedCounter(maxHp);
        this.resist = new ObfuscatedCounter(defense);
        this.crit = new ObfuscatedCounter(luck);
        this.sum = new ObfuscatedCounter(level);
    }

    /** Sum of the seven bonus values, weighted up for the rarer kinds of item. */
    public int score(int spellPower, int power, int stamina, int fortune, int guard, int agility, int spirit,
                     Item item) {
        int sum = spellPower + power + stamina + fortune + guard + agility + spirit;
        // Integer division: values summing to 95 give 104 (95 + 9) for any kind other than
        // ORDINARY, and 95 for ORDINARY or a null item.
        if (item != null && item.kind != Item.ItemKind.ORDINARY) {
            sum += sum / 10;
        }
        return sum;
    }

    /** Same measure as {@link #score}. */
    public int calcScore(int power, int speed, int guard, int hp, int mp, int resist, int crit, Item item) {
        // Arguments reach score by position, so power lands in the spellPower slot and so on.
        // Because score only adds them, the result is the plain sum with the same rarity bonus.
        return score(power, speed, guard, hp, mp, resist, crit, item);
    }

    /** Sum of the seven bonus values. */
    private int total() {
        // Reads the counters again on every call.
        return power.value() + spellPower.value() + guard.value() + stamina.value() + fortune.value()
                + agility.value() + spirit.value();
    }

    /** The given amount as a share (0..1) of the item's total bonus; 0 for an item without bonus. */
    private float share(int amount) {
        int total = total();
        // A total of zero or below returns 0 instead of dividing. The result is not clamped, so an
        // amount above the total gives more than 1; with a total of 40, an amount of 10 gives
        // 0.25.
        return total <= 0 ? 0F : (float) amount / total;
    }

    /** Share of the three bonus values together in the total bonus. */
    public float chanceOf(int first, int second, int third) {
        return share(first + second + third);
    }

    /** One bonus value against the mean of the seven: 1 is an average value, above 1 a strong one. */
    public float ratioOf(int amount) {
        // Multiplying by 7 compares the share with the mean share of one seventh: with a total of
        // 40, an amount of 10 gives 1.75.
        return share(amount) * 7;
    }

    /** Share of one bonus value in the total bonus. */
    public float rateOf(int amount) {
        return share(amount);
    }

    /** Share of one bonus value in the total bonus, in thousandths. */
    public int tierOf(int amount) {
        // The cast truncates toward zero: with a total of 40, an amount of 10 gives 250, and a
        // share of 0.2499 gives 249.
        return (int) (share(amount) * 1000);
    }

    /** Product of the shares of two bonus values: high only when both are strong. */
    public float bonusFloat(int first, int second) {
        // With a total of 40, amounts of 10 and 20 give 0.25 times 0.5, which is 0.125.
        return share(first) * share(second);
    }

    /** Same measure as {@link #bonusFloat}: both bonus values strong together. */
    public float chanceBonus(int first, int second) {
        return bonusFloat(first, second);
    }
}
