/*
 * Holds one saved game's hero and stores it as key/value text rows in a SQLCipher table. begin
 * fills a new hero from an int array, save writes every kept value as a row, and readFrom (through
 * load) rebuilds a blank state from those rows. The basic stats come from BattleUnit; skill
 * levels, unlocked skills, condition-key states and quest stages live in private maps behind many
 * thin accessors. Several public fields are second names for one object, and text copies such as
 * displayValue and ClassSpec's goldCheck must change together with their counters, or isConsistent
 * and isValid fail.
 */
package com.valledor;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalrodex.jianrpg2.ActorStats;
import com.valledor.Counters.CounterType;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The player of a saved game: where the hero stands, the purse and inventory (classSpec), skill
 * levels, quest progress and the combat values that BattleController checks against cachedKey.
 */
public final class GameState extends BattleUnit {
    /**
     * One table holds every value as a key/value text row; save drops and recreates it, so it only
     * ever holds the latest write.
     */
    private static final String TABLE = "playerstate";

    /**
     * inventory and stock below are this same object, so items or gold changed through any of the
     * three names show through all of them.
     */
    public final ClassSpec classSpec = new ClassSpec();
    /** The inventory, as RuleRunner reads it. */
    public final ClassSpec inventory = classSpec;
    /** The belongings, under the name the hero screen's tab uses. */
    public final ClassSpec stock = classSpec;
    /**
     * classes and ruleset are this same Traits; because it is an inner class, its gold calls reach
     * this state's classSpec.
     */
    public final Traits stats = new Traits();
    /** Equipment and combat rates, as BattleController and TraitsInfoPanel read them. */
    public final Traits classes = stats;
    public final Traits ruleset = stats;

    /**
     * seed is saved and loaded; when a save has no seedHash row, readFrom fills seedHash from
     * seed's text.
     */
    public int seed = 0;
    public String hash = "";
    /**
     * Null until other code assigns it; save does not write it, so a loaded state starts with null
     * here.
     */
    public String cachedKey = null;
    /**
     * Text copy of storedCounter; begin and readFrom rewrite it, and isConsistent fails if
     * storedCounter changes without it.
     */
    public String displayValue = "0";
    public int mode = 0;
    private boolean frozen = false;

    /** Tile the hero looks at or steps to. */
    public final Point tilePos = new Point();
    /**
     * Set to the hero's tile on load, together with BattleUnit's position.
     */
    public final Point previousPos = new Point();
    public final Point pixelPos = new Point();
    public final Point origin = new Point();
    /** Where dropped items go: the hero's tile. */
    public final Point location = tilePos;
    /** Where monster placement starts from: the hero's tile. */
    public final Point startPoint = tilePos;
    public final Route route = new Route();
    /**
     * Both null until setMap or a load; save writes them even when null.
     */
    private String mapName = null;
    private String triggerKey = null;

    /**
     * Level starts at 5 here, and readFrom uses the same 5 when the row is missing, so keep the
     * two in step.
     */
    public ObfuscatedCounter level = new ObfuscatedCounter(5);
    public ObfuscatedCounter attack = new ObfuscatedCounter(0);
    public ObfuscatedCounter resistance = new ObfuscatedCounter(0);
    public ObfuscatedCounter score = new ObfuscatedCounter(0);
    public ObfuscatedCounter turns = new ObfuscatedCounter(0);
    public ObfuscatedCounter distance = new ObfuscatedCounter(0);
    public ObfuscatedCounter combo = new ObfuscatedCounter(0);
    public ObfuscatedCounter rank = new ObfuscatedCounter(0);
    public ProtectedFloat ratio = new ProtectedFloat(0);
    public ObfuscatedCounter tier = new ObfuscatedCounter(0);
    public ObfuscatedCounter counter = new ObfuscatedCounter(0);
    public ObfuscatedCounter levelCounter = new ObfuscatedCounter(0);
    public ObfuscatedCounter storedCounter = new ObfuscatedCounter(0);
    public ObfuscatedCounter bonusCounter = new ObfuscatedCounter(0);
    public StatBundle[] bundles = null;
    /** The hero's health, the same stats as hp. */
    public final ActorStats health = hp;
    /** Action points a step costs during combat. */
    public int moveCost = 6;

    /**
     * The EnumMap keeps skills in CounterType order; a missing entry reads as level 0 through
     * countOf.
     */
    private final EnumMap<CounterType, Integer> skillLevels = new EnumMap<CounterType, Integer>(CounterType.class);
    private final HashSet<CounterType> unlocked = new HashSet<CounterType>();
    /**
     * Stage sets per quest key. progressOrder lists each key once, in the order its first stage
     * was recorded.
     */
    private final HashMap<String, HashSet<Integer>> progress = new HashMap<String, HashSet<Integer>>();
    private final ArrayList<String> progressOrder = new ArrayList<String>();
    /** The state (KEY_SEEN...KEY_BLOCKED) in which the player knows a condition key. */
    private final HashMap<String, Integer> keyStates = new HashMap<String, Integer>();
    /**
     * These are the k: rows' values. A key holds one state at a time, so the
     * isSeen/isUnlocked/isCompleted/isBlocked checks on the map are exclusive.
     */
    public static final int KEY_SEEN = 1;
    public static final int KEY_UNLOCKED = 2;
    public static final int KEY_COMPLETED = 3;
    public static final int KEY_BLOCKED = 4;

    /** The seed's copy as text, the coins carried over from the app, and the id of the device the save belongs to ("" = any). */
    public String seedHash = "0";
    public int coins = 0;
    public String deviceHash = "";
    /** The minute (network time / 60000) the idle fight began, and of its last settlement. */
    public int lastMinute, lastSyncMinute;
    /** Appended to the hero's cloud user name; the text the cloud's flag clears. */
    public String idSuffix = "", pendingText = "";

    /**
     * The attribute counters are replaced with zeros after BattleUnit's constructor, whatever it
     * set, and the name starts empty.
     */
    public GameState() {
        super(new GridSize(1, 1), true, true);
        strength = new ObfuscatedCounter(0);
        defense = new ObfuscatedCounter(0);
        magic = new ObfuscatedCounter(0);
        speed = new ObfuscatedCounter(0);
        luck = new ObfuscatedCounter(0);
        energy = new ObfuscatedCounter(0);
        turnGauge = new ProtectedFloat(0);
        setName("");
    }

    /**
     * A new hero's values (R.array.newhero): action points, hit points, attack cost, attack chance, damage
     * from and to, block chance, critical chance (luck), defence, critical multiplier, and the attacks left
     * (storedCounter, which BattleController counts down and consumables fill up); the purse gets its check text.
     */
    public void begin(int[] v) {
        // v must hold at least 11 values, or the read of v[10] throws
        // ArrayIndexOutOfBoundsException; hp and mp get the same value for both arguments.
        hp.set(v[0], v[0]);
        mp.set(v[1], v[1]);
        speed = new ObfuscatedCounter(v[2]);
        strength = new ObfuscatedCounter(v[3]);
        // Mind the argument order: v[5] goes first and v[4] second.
        buffs.set(v[5], v[4]);
        magic = new ObfuscatedCounter(v[6]);
        luck = new ObfuscatedCounter(v[7]);
        defense = new ObfuscatedCounter(v[8]);
        turnGauge = new ProtectedFloat(v[9]);
        storedCounter = new ObfuscatedCounter(v[10]);
        displayValue = v[10] + "";
        // Adding 0 leaves the gold unchanged but writes goldCheck for the current gold, so isValid
        // checks it from now on.
        addGold(0);
    }

    /** The values BattleController compares with cachedKey. */
    public String snapshotKey() {
        // Values are joined as decimal text in this fixed order with no separators. Changing the
        // order or the set of values changes every key, so it must match the way cachedKey was
        // built.
        return "" + score.getValue() + level.getValue() + turns.getValue() + ratio.getValue() + distance.getValue()
                + combo.getValue() + rank.getValue() + getSpeed() + getMaxMp() + getBuffs().getTotal();
    }

    public boolean isFrozen() {
        return frozen;
    }

    public String getPlayerName() {
        return getName();
    }

    /** The hero's name, as the save slots' headers hold it. */
    public String getHeroName() {
        return getName();
    }

    public String getMapName() {
        return mapName;
    }

    public String getTriggerKey() {
        return triggerKey;
    }

    public void setMap(String mapName, String triggerKey) {
        this.mapName = mapName;
        this.triggerKey = triggerKey;
    }

    // ---- action points ----

    /** Action points a step costs. */
    public int getMaxCost() {
        // Always the moveCost field (6 unless changed), not a derived value.
        return moveCost;
    }

    /** Action points an attack costs: the speed (the traits table's attack cost). */
    public int getCost() {
        return getSpeed();
    }

    /** Whether the hero has the action points (hp) for the cost. */
    public boolean canPay(int cost) {
        return canAfford(cost);
    }

    /**
     * Tests hp, while isAlive below tests mp.
     */
    public boolean isReady() {
        return getHp() > 0;
    }

    // ---- purse and inventory ----

    public int getPoints() {
        return classSpec.gold.getValue();
    }

    /** The gold the hero has (the belongings hold all of it). */
    public int getTotalGold() {
        return getPoints();
    }

    /**
     * gold is replaced by the counter that add returns, and goldCheck is rehashed from the new
     * value; changing gold any other way leaves the check stale and makes isValid false.
     */
    public void addGold(int amount) {
        classSpec.gold = classSpec.gold.add(amount);
        classSpec.goldCheck = ItemHelper.hashShortWrap(classSpec.gold.getValue() + "");
    }

    public boolean hasItem(String key, int amount) {
        return classSpec.countOf(key) >= amount;
    }

    public boolean takeItem(String key, int amount) {
        return classSpec.consumeCount(key, amount);
    }

    /** Records a quest stage (the stack's name and quantity); false when there is none or it was recorded before. */
    public boolean canAdd(ItemStack stack) {
        return stack != null && setCounter(stack.name, stack.value);
    }

    /** Gives the player the gold and items collected in the given loot. */
    public void applyRoot(SaveState loot, GameContext context) {
        // Gold goes through addGold so goldCheck follows; the items then come from the loot's
        // database via ClassSpec.restore.
        addGold(loot.secondaryCounter.getValue());
        classSpec.restore(loot.database, context);
    }

    // ---- skills ----

    public int getSkillLevel(CounterType type) {
        return countOf(type);
    }

    /** The hero has the skill. */
    public boolean isSkillUsable(CounterType type) {
        return countOf(type) > 0;
    }

    /** The hero may learn a skill now (the skill list then enables what can be learned). */
    public boolean isAutoBattle() {
        return hasNewSkillPoint();
    }

    /**
     * Absent skills read as 0, so isSkillUsable is false for them and update starts them at 1.
     */
    public int countOf(CounterType type) {
        Integer level = skillLevels.get(type);
        return level == null ? 0 : level;
    }

    /**
     * The context is not consulted; this is plain countOf.
     */
    public int countOf(CounterType type, GameContext context) {
        return countOf(type);
    }

    /**
     * countAction and countActions both end in countOf, and the context plays no part.
     */
    public int countAction(CounterType type, GameContext context) {
        return countActions(type, context);
    }

    public int countActions(CounterType type, GameContext context) {
        return countOf(type);
    }

    /** Raises the given skill by one level. */
    public void update(CounterType type, GameContext context) {
        // One level per call, with no upper bound.
        skillLevels.put(type, countOf(type) + 1);
    }

    /**
     * Only the unlocked set decides this, independent of the skill's level.
     */
    public boolean isEnabled(CounterType type) {
        return unlocked.contains(type);
    }

    /** Whether the skill with the given index has reached the given level. */
    public boolean checkLevel(int index, int level) {
        // Indexes by enum ordinal, so reordering CounterType changes which skill an index names,
        // while saves keep names. An index outside 0..length-1 gives false.
        CounterType[] types = CounterType.values();
        return index >= 0 && index < types.length && countOf(types[index]) >= level;
    }

    public boolean canUse(int index, int level) {
        return checkLevel(index, level);
    }

    // ---- quest progress ----

    public boolean checkCounter(String key, int stage) {
        return checkFlag(key, stage);
    }

    public boolean checkFlag(String key, int stage) {
        // Unknown quest keys give false rather than creating an entry.
        HashSet<Integer> stages = progress.get(key);
        return stages != null && stages.contains(stage);
    }

    public boolean checkStat(String key, int stage) {
        return checkFlag(key, stage);
    }

    /** Records a stage of the given quest; false if it was already recorded. */
    public boolean setCounter(String key, int stage) {
        // The first stage of a new quest creates its set and appends the key to progressOrder,
        // which fixes its indexOf position; later stages only add to the set.
        HashSet<Integer> stages = progress.get(key);
        if (stages == null) {
            stages = new HashSet<Integer>();
            progress.put(key, stages);
            progressOrder.add(key);
        }
        // HashSet.add is false for a repeat: recording stage 10 twice returns true, then false.
        return stages.add(stage);
    }

    public boolean checkRoll(NamedNumber stage) {
        // This records rather than tests: the stage becomes part of progress.
        return setCounter(stage.name, stage.value);
    }

    public boolean hasFlag(String key, int stage) {
        return checkFlag(key, stage);
    }

    /** Records the stage the stack names (the hero tab's hushi switch turns it on so). */
    public boolean take(ItemStack stage) {
        return setCounter(stage.name, stage.value);
    }

    /** Clears the stage the stack names again; false if it was not recorded. */
    public boolean give(ItemStack stage) {
        // Only the stage is removed; the quest keeps its set, even when empty, and its
        // progressOrder place, so indexOf and isSeen still report it.
        HashSet<Integer> stages = progress.get(stage.name);
        return stages != null && stages.remove(stage.value);
    }

    /** Position of the quest among those the player has started, -1 if not started. */
    public int indexOf(String key) {
        // Linear search of progressOrder; 0 is the first quest recorded.
        return progressOrder.indexOf(key);
    }

    // ---- condition keys ----

    private boolean hasKeyState(String key, int state) {
        // Unboxes only after the null check; a key never set matches no state.
        Integer known = keyStates.get(key);
        return known != null && known == state;
    }

    /** Seen: marked so, or a quest of that name has been started. */
    public boolean isSeen(String key) {
        // A started quest counts as seen even without a k: row for the key.
        return hasKeyState(key, KEY_SEEN) || indexOf(key) >= 0;
    }

    public boolean isUnlocked(String key) {
        return hasKeyState(key, KEY_UNLOCKED);
    }

    public boolean isCompleted(String key) {
        return hasKeyState(key, KEY_COMPLETED);
    }

    public boolean isBlocked(String key) {
        return hasKeyState(key, KEY_BLOCKED);
    }

    // ---- storage ----

    public void save(SQLiteDatabase db, int id) {
        // Dropping and recreating the table removes rows for skills, keys or quests no longer
        // held, so each save is complete on its own.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, value TEXT)");
        // Rows are collected in a map first, so each key is written once. The prefixes s:, u:, k:
        // and q: keep map-derived keys apart from the fixed rows.
        HashMap<String, String> rows = new HashMap<String, String>();
        rows.put("name", getName());
        rows.put("seed", seed + "");
        rows.put("seedHash", seedHash);
        rows.put("hash", hash);
        rows.put("coins", coins + "");
        // Two values share one row, e.g. "120,118" for lastMinute 120 and lastSyncMinute 118;
        // readFrom splits on the comma.
        rows.put("lastMinute", lastMinute + "," + lastSyncMinute);
        rows.put("deviceHash", deviceHash);
        rows.put("gold", classSpec.gold.getValue() + "");
        rows.put("map", mapName);
        rows.put("trigger", triggerKey);
        rows.put("x", tilePos.x + "");
        rows.put("y", tilePos.y + "");
        rows.put("level", level.getValue() + "");
        rows.put("tier", tier.getValue() + "");
        rows.put("levelCounter", levelCounter.getValue() + "");
        rows.put("storedCounter", storedCounter.getValue() + "");
        // Written as max then current, e.g. "100,40"; readFrom passes them to set in that order.
        rows.put("hp", hp.max.getValue() + "," + hp.value.getValue());
        rows.put("mp", mp.max.getValue() + "," + mp.value.getValue());
        // The order is strength, defense, magic, speed, luck, energy, and readFrom's
        // attributes[0..5] must follow it.
        rows.put("attributes", strength.getValue() + "," + defense.getValue() + "," + magic.getValue() + ","
                + speed.getValue() + "," + luck.getValue() + "," + energy.getValue());
        rows.put("gems", stats.gems.getValue() + "");
        // capacity, boosts, exp and lastTick are read back as hero[0..3]. Every value that should
        // survive a save needs a row here and a read in readFrom.
        rows.put("hero", capacity.getValue() + "," + boosts.getValue() + "," + exp.getValue() + "," + lastTick.getValue());
        rows.put("lastTickHash", lastTickHash);
        for (Map.Entry<CounterType, Integer> skill : skillLevels.entrySet()) {
            rows.put("s:" + skill.getKey().name(), skill.getValue() + "");
        }
        for (CounterType type : unlocked) {
            rows.put("u:" + type.name(), "1");
        }
        for (Map.Entry<String, Integer> known : keyStates.entrySet()) {
            rows.put("k:" + known.getKey(), known.getValue() + "");
        }
        // Stages are joined by commas in the set's iteration order, e.g. "1,3"; a quest whose
        // stages were all removed by give writes an empty value.
        for (String key : progressOrder) {
            StringBuilder stages = new StringBuilder();
            for (Integer stage : progress.get(key)) {
                stages.append(stages.length() == 0 ? "" : ",").append(stage);
            }
            rows.put("q:" + key, stages.toString());
        }
        // One ContentValues is reused for every row and cleared after each insert;
        // CONFLICT_REPLACE keeps the primary key unique.
        ContentValues values = new ContentValues();
        for (Map.Entry<String, String> row : rows.entrySet()) {
            values.put("key", row.getKey());
            values.put("value", row.getValue());
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            values.clear();
        }
    }

    public static GameState load(SQLiteDatabase db, GameContext context, GameContext2 controllers, int id) {
        // Builds a blank state and fills it with readFrom.
        GameState state = new GameState();
        state.readFrom(db);
        return state;
    }

    /** Fills this (new) state with the rows save() wrote. */
    public void readFrom(SQLiteDatabase db) {
        GameState state = this;
        HashMap<String, String> rows = new HashMap<String, String>();
        // The whole table is read into a map and the cursor closed before any parsing, so a parse
        // failure cannot leave the cursor open.
        Cursor c = db.rawQuery("SELECT key, value FROM " + TABLE, null);
        while (c.moveToNext()) {
            rows.put(c.getString(0), c.getString(1));
        }
        c.close();
        for (Map.Entry<String, String> row : rows.entrySet()) {
            String key = row.getKey();
            if (key.startsWith("s:")) {
                // valueOf throws IllegalArgumentException for a skill name that is no longer a
                // CounterType constant, and parseInt throws on non-numeric text.
                state.skillLevels.put(CounterType.valueOf(key.substring(2)), Integer.parseInt(row.getValue()));
            } else if (key.startsWith("u:")) {
                state.unlocked.add(CounterType.valueOf(key.substring(2)));
            } else if (key.startsWith("k:")) {
                state.keyStates.put(key.substring(2), Integer.parseInt(row.getValue()));
            } else if (key.startsWith("q:")) {
                // Splitting an empty value gives one empty part, which this check skips instead of
                // handing it to parseInt.
                for (String stage : row.getValue().split(",")) {
                    if (stage.length() > 0) {
                        state.setCounter(key.substring(2), Integer.parseInt(stage));
                    }
                }
            }
        }
        // Missing fixed rows fall back through orEmpty and number; only lastMinute and hero are
        // skipped whole when absent.
        state.setName(orEmpty(rows.get("name")));
        state.seed = number(rows.get("seed"));
        // A save without seedHash gets the seed's own text, e.g. seed 42 gives "42".
        state.seedHash = rows.containsKey("seedHash") ? rows.get("seedHash") : state.seed + "";
        state.hash = orEmpty(rows.get("hash"));
        state.coins = number(rows.get("coins"));
        if (rows.containsKey("lastMinute")) {
            // Expects the comma that save always writes; a value without one would make minutes[1]
            // throw ArrayIndexOutOfBoundsException.
            String[] minutes = rows.get("lastMinute").split(",");
            state.lastMinute = number(minutes[0]);
            state.lastSyncMinute = number(minutes[1]);
        }
        state.deviceHash = orEmpty(rows.get("deviceHash"));
        // Gold is added, not set, which is why this is meant for a new state; addGold also
        // rewrites goldCheck.
        state.addGold(number(rows.get("gold")));
        state.setMap(rows.get("map"), rows.get("trigger"));
        state.tilePos.set(number(rows.get("x")), number(rows.get("y")));
        // position and previousPos start at the loaded tile too.
        state.position.copyFrom(state.tilePos);
        state.previousPos.copyFrom(state.tilePos);
        // The default of 5 matches the field's initial level.
        state.level = new ObfuscatedCounter(rows.containsKey("level") ? number(rows.get("level")) : 5);
        state.tier = new ObfuscatedCounter(number(rows.get("tier")));
        state.levelCounter = new ObfuscatedCounter(number(rows.get("levelCounter")));
        state.storedCounter = new ObfuscatedCounter(number(rows.get("storedCounter")));
        // Rebuilt from the loaded counter, so isConsistent holds right after a load.
        state.displayValue = state.storedCounter.getValue() + "";
        // Missing rows give zeros, e.g. no hp row means max 0 and current 0.
        int[] hp = numbers(rows.get("hp"), 2);
        state.hp.set(hp[0], hp[1]);
        int[] mp = numbers(rows.get("mp"), 2);
        state.mp.set(mp[0], mp[1]);
        int[] attributes = numbers(rows.get("attributes"), 6);
        state.strength = new ObfuscatedCounter(attributes[0]);
        state.defense = new ObfuscatedCounter(attributes[1]);
        state.magic = new ObfuscatedCounter(attributes[2]);
        state.speed = new ObfuscatedCounter(attributes[3]);
        state.luck = new ObfuscatedCounter(attributes[4]);
        state.energy = new ObfuscatedCounter(attributes[5]);
        state.stats.gems = new ObfuscatedCounter(number(rows.get("gems")));
        // Saves without a hero row keep the field defaults for these four values.
        if (rows.containsKey("hero")) {
            int[] hero = numbers(rows.get("hero"), 4);
            state.capacity = new ObfuscatedCounter(hero[0]);
            // Text copies are rebuilt from the counters, except lastTickHash, which comes from its
            // own row.
            state.capacityText = hero[0] + "";
            state.boosts = new ObfuscatedCounter(hero[1]);
            state.exp = new ObfuscatedCounter(hero[2]);
            state.expHash = hero[2] + "";
            state.lastTick = new ObfuscatedCounter(hero[3]);
            state.lastTickHash = orEmpty(rows.get("lastTickHash"));
        }
    }

    /** The count numbers of a comma-separated row; missing ones are 0. */
    private static int[] numbers(String s, int count) {
        // For example, ("7,3", 4) gives [7, 3, 0, 0], ("1,2,3", 2) gives [1, 2] and (null, 2)
        // gives [0, 0].
        int[] values = new int[count];
        String[] parts = s == null ? new String[0] : s.split(",");
        for (int i = 0; i < count && i < parts.length; i++) {
            values[i] = number(parts[i]);
        }
        return values;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static int number(String s) {
        // null or empty text gives 0; other non-numeric text throws NumberFormatException.
        return s == null || s.length() == 0 ? 0 : Integer.parseInt(s);
    }

    /** Where the hero walks to by itself. */
    /** How the hero looks on the map: the weapon in its hand (null with none). */
    public Object getSprite() {
        return classSpec.slotItem(ClassSpec.ClassSlot.MAIN_HAND);
    }

    // ---- hero screen ----

    /** Bag capacity and its copy as text. */
    public ObfuscatedCounter capacity = new ObfuscatedCounter(0);
    /**
     * Text copy of capacity, rebuilt on load from the hero row.
     */
    public String capacityText = "0";
    /** Level-up boosts already taken: a level above them can still be spent. */
    public ObfuscatedCounter boosts = new ObfuscatedCounter(0);
    /** Qihai experience and its copy as text; the tick it was last taken at (888888 = never) and that tick's copy. */
    public ObfuscatedCounter exp = new ObfuscatedCounter(0);
    /**
     * expHash follows exp on load, while lastTickHash is stored separately and not derived.
     */
    public String expHash = "0";
    public ObfuscatedCounter lastTick = new ObfuscatedCounter(888888);
    public String lastTickHash = "";

    public boolean canLevelUp() {
        // Compares getLevel with the boosts taken, e.g. level 6 after 5 boosts gives true, and
        // after 6 boosts false.
        return getLevel() > boosts.getValue();
    }

    /** The hero still has hit points (mp). */
    public boolean isAlive() {
        return getMp() > 0;
    }

    /** The level spent next also gives a skill point: every fourth level does. */
    public boolean hasNewSkillPoint() {
        // boosts 3 gives (3 + 1) % 4 = 0, true, and boosts 4 gives 5 % 4 = 1, false; so the 4th,
        // 8th, 12th and later levels spent qualify.
        return (boosts.getValue() + 1) % 4 == 0;
    }

    /** Experience gained within the current level. */
    public int getCurrentExp() {
        // getEnergy serves as the total experience; the result subtracts the current level's
        // threshold.
        return getEnergy() - expForLevel(getLevel());
    }

    /** Experience the current level takes from its start to the next one. */
    public int getMaxExp() {
        // The difference of consecutive thresholds; together with getCurrentExp it gives progress
        // within the level.
        return expForLevel(getLevel() + 1) - expForLevel(getLevel());
    }

    /** The least experience at which levelForExp gives the level. */
    public static int expForLevel(int level) {
        // Levels 0 and below cost nothing.
        if (level <= 0) {
            return 0;
        }
        // Starting estimate, e.g. level 1 gives (4*16 + 2)/3 = 22 and level 2 gives 102/3 = 34;
        // 4*(level+3)^2 overflows int from level 23168.
        int exp = (4 * (level + 3) * (level + 3) + 2) / 3;
        // Walks down while one less still reaches the level, then up until it does. The result r
        // therefore has levelForExp(r) >= level and levelForExp(r - 1) < level.
        while (levelForExp(exp - 1) >= level) {
            exp--;
        }
        while (levelForExp(exp) < level) {
            exp++;
        }
        return exp;
    }

    /** The title line of the hero screen: the hero's name. */
    public String getTitle() {
        return getHeroName();
    }

    /** The hero's attack damage range (buffs), as the inventory tab shows it. */
    public static final class Status {
        public final ObfuscatedCounter attack;
        public final ObfuscatedCounter defense;

        public Status(ObfuscatedCounter attack, ObfuscatedCounter defense) {
            this.attack = attack;
            this.defense = defense;
        }
    }

    public Status getStatus() {
        // attack gets buffs.max and defense gets buffs.value, the counter objects current at this
        // call.
        return new Status(buffs.max, buffs.value);
    }

    /** Attack chance, as the traits table shows it. */
    public int getAttack() {
        return getStrength();
    }

    /** The hero's hit points (mp): current and maximum. */
    public int getMinValue() {
        return getMp();
    }

    public int getMaxValue() {
        return getMaxMp();
    }

    /** Action points (hp) that equipping or taking off an item costs. */
    public int getActionPoints() {
        return getCost();
    }

    /** Action points that using an item costs. */
    public int getUseCost() {
        return getCost();
    }

    /** Spends the action points if the hero has enough of them. */
    public boolean spendAp(int cost) {
        // When canAfford refuses, hp is untouched and false is returned; otherwise cost is taken
        // from hp.
        if (!canAfford(cost)) {
            return false;
        }
        hp.addAmount(-cost, false);
        return true;
    }

    /** Whether the given stage of the given quest is recorded. */
    public boolean tryRoll(String key, int stage) {
        // Read-only, unlike checkRoll, which records the stage.
        return checkFlag(key, stage);
    }

    /** The quests the hero has started, first started first. */
    public List<String> getStartedQuests() {
        // A read-only view: it follows later setCounter calls, and add or remove throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(progressOrder);
    }

    /** What the hero wears, as the map view reads it. */
    public final Equipment equipment = new Equipment();

    /**
     * Inner class, so each call reads this state's current classSpec.
     */
    public final class Equipment {
        /** The id of the item in the hero's main hand, null with none. */
        public String getEquippedId() {
            ItemRef ref = classSpec.slotItem(ClassSpec.ClassSlot.MAIN_HAND);
            return ref == null ? null : ref.item.id.value();
        }

        public ItemRef getSlot(ClassSpec.ClassSlot slot) {
            return classSpec.slotItem(slot);
        }
    }

    /** A flag gate holds: no gate (flag < 0), or the hero's skill number flag is at least value. */
    public boolean meetsCondition(int flag, int value) {
        // e.g. flag -1 always passes; flag 2 with value 3 passes when the third CounterType
        // constant is at level 3 or more; a flag past the last constant fails.
        return flag < 0 || checkLevel(flag, value);
    }

    /** A negated flag gate holds: no gate (flag < 0), or the hero's skill number flag is below value. */
    public boolean meetsNegatedCondition(int flag, int value) {
        // A flag past the last constant passes here, since checkLevel is false for it.
        return flag < 0 || !checkLevel(flag, value);
    }

    /** The counter copies held as text still match their counters. */
    public boolean isConsistent() {
        // Compares text, so "5" against storedCounter 5 passes; updating storedCounter without
        // displayValue fails it.
        return displayValue.equals(storedCounter.getValue() + "");
    }

    /** The gold still matches the check text written with it (a hero that never got gold has none). */
    public boolean isValid() {
        // Rehashes the current gold and compares it with goldCheck; addGold keeps the two
        // matching.
        return classSpec.goldCheck == null
                || ItemHelper.hashShortWrap(classSpec.gold.getValue() + "").equals(classSpec.goldCheck);
    }

    /** This state is no longer the hero of the game being played. */
    public boolean isBlocked(GameContext context) {
        // Compares by identity: an equal but different GameState object still counts as blocked.
        return context.save == null || context.save.database != this;
    }

    /**
     * A walk target: setTarget puts the point into the final target and sets active, and nothing
     * in Route clears active again.
     */
    public static final class Route {
        public final Point target = new Point();
        public boolean active = false;

        public void setTarget(Point p) {
            target.copyFrom(p);
            active = true;
        }
    }

    /** Equipment slots, combat rates and the secondary currency. */
    public final class Traits {
        /**
         * Of these, only gems has a row in save; the others start at 0 in every new or loaded
         * state.
         */
        public ObfuscatedCounter chanceMax = new ObfuscatedCounter(0);
        public ObfuscatedCounter blockMax = new ObfuscatedCounter(0);
        public ObfuscatedCounter resistMax = new ObfuscatedCounter(0);
        public final ActorStats secondary = new ActorStats();
        public ObfuscatedCounter gems = new ObfuscatedCounter(0);
        public ProtectedFloat critRate = new ProtectedFloat(0);
        public ProtectedFloat blockRate = new ProtectedFloat(0);
        public ProtectedFloat evadeRate = new ProtectedFloat(0);
        public ProtectedFloat hitRate = new ProtectedFloat(0);
        /** Share of the target's defence that attacks ignore. */
        public ProtectedFloat penalty = new ProtectedFloat(0);
        /** Share of damage taken that is taken off. */
        public ProtectedFloat bonus = new ProtectedFloat(0);

        /**
         * getSlot and findItemRef both read the same classSpec slot.
         */
        public ItemRef getSlot(ClassSpec.ClassSlot slot) {
            return classSpec.slotItem(slot);
        }

        public ItemRef findItemRef(ClassSpec.ClassSlot slot) {
            return classSpec.slotItem(slot);
        }

        /**
         * Goes through the outer addGold, so goldCheck is rewritten along with the gold.
         */
        public void addGold(int amount) {
            GameState.this.addGold(amount);
        }

        /**
         * The same value as GameState.getPoints, read directly.
         */
        public int getGold() {
            return classSpec.gold.getValue();
        }

        public int getGems() {
            return gems.getValue();
        }

        public float getPenalty() {
            return penalty.getValue();
        }

        public float getBonus() {
            return bonus.getValue();
        }

        public float getCritRate() {
            return critRate.getValue();
        }

        public float getBlockRate() {
            return blockRate.getValue();
        }

        public float getEvadeRate() {
            return evadeRate.getValue();
        }

        public float getHitRate() {
            return hitRate.getValue();
        }
    }
}
