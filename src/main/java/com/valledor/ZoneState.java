/*
 * Holds the runtime state of one map zone: fixed bounds, triggers and NPC groups, plus mutable
 * per-point encounter states, switches, an active flag and a refresh timestamp. Lookups scan
 * triggers, groups or encounters in order and return the first match or null. fireTriggers and
 * startEncounter both obtain per-point states through getOrCreateEncounter, which adds a state to
 * the list only when its point is inside the bounds. saveToDatabase writes the encounters to an
 * SQLCipher database only when hasUnsavedState says so, and loadFromDatabase rebuilds them. A zero
 * lastRefreshMillis means stale; markRefreshed sets it and clearAll zeroes it.
 */
package com.valledor;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalrodex.jianrpg2.ShusanApplication;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sqlcipher.database.SQLiteDatabase;

// 封装了一个游戏地图区域的状态，包括遭遇、触发器事件、开关等。数据表以地图名称为索引。
public final class ZoneState {
    public final int index;
    public final String zoneName;
    public final GridSize bounds;
    public final MessageEvent[] triggers;
    public final BattleGroup[] npcs;
    /**
     * The copy-on-write lists let the loops below iterate over a snapshot while other code adds or
     * removes states, without a ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList<SaveState> encounters = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Countdown> switches = new CopyOnWriteArrayList<>();
    public boolean active = false;
    /**
     * Zero means never refreshed; isStale and isRecentlyRefreshed both treat zero as having no
     * timestamp.
     */
    public long lastRefreshMillis = 0;
    public String key = "";
    /** The map file's flag (a property whose name is hidden): items are not used on such a map. */
    public final boolean locked;

    public ZoneState(int index, String zoneName, GridSize bounds, MessageEvent[] triggers, BattleGroup[] npcs, boolean locked) {
        this.index = index;
        this.zoneName = zoneName;
        this.bounds = bounds;
        this.triggers = triggers;
        this.npcs = npcs;
        this.locked = locked;
        // These checks run only when Java assertions are enabled; otherwise a zero width or height
        // is accepted and then makes every point out of bounds.
        assert bounds.width > 0;
        assert bounds.height > 0;
    }

    public void fireTriggers(GameContext context) {
        // fire event triggers for ALL ON_ENTER events.
        for (MessageEvent trigger : triggers) {
            if (trigger.type == MessageEvent.Type.ON_ENTER) {
                // The state is keyed by the trigger area's point and is created on first use. An
                // IOException from one handler is printed and the loop goes on to the next
                // trigger.
                SaveState state = getOrCreateEncounter(trigger.area.point);
                try {
                    trigger.handler.apply(state, null, context);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Encounter findNpcAt(Point point) {
        for (BattleGroup zoneEncounter : npcs) {
            // Groups are asked in array order, so when two groups report an NPC at the same point
            // the earlier group wins.
            Encounter encounter = zoneEncounter.findNpc(point);
            if (encounter != null) {
                return encounter;
            }
        }
        return null;
    }

    public boolean isEncounterSuppressed(Point point) {
        // the first ON_ENTER trigger with a period that covers the point decides, based on the step counters
        for (MessageEvent trigger : triggers) {
            // The trigger must contain the point, be ON_ENTER and have both periods positive; a
            // trigger with either period at zero is skipped, which also keeps the modulo below
            // from dividing by zero.
            if (trigger.area.contains(point) && trigger.type == MessageEvent.Type.ON_ENTER && trigger.xPeriod > 0 && trigger.yPeriod > 0) {
                // At the very start, with both step counters at zero, the covered point is always
                // suppressed.
                if (ShusanApplication.getStepCountX() == 0 && ShusanApplication.getStepCountY() == 0) {
                    return true;
                }
                // Suppressed only when the X remainder is neither 0 nor 1 and the Y remainder is
                // not 0, 1 or 2. For example, with xPeriod 4 and yPeriod 5, steps (6, 8) give
                // remainders 2 and 3, so the point is suppressed; steps (5, 8) give an X remainder
                // of 1, so it is not. With xPeriod 1 the X remainder is always 0, so the point is
                // never suppressed after the start.
                return ShusanApplication.getStepCountX() % trigger.xPeriod != 0 && ShusanApplication.getStepCountX() % trigger.xPeriod != 1
                        && ShusanApplication.getStepCountY() % trigger.yPeriod != 0 && ShusanApplication.getStepCountY() % trigger.yPeriod != 1
                        && ShusanApplication.getStepCountY() % trigger.yPeriod != 2;
            }
        }
        return false;
    }


    public Encounter findEntityFor(Animator animator) {
        for (BattleGroup zoneEncounter : npcs) {
            // Same first-match order as findNpcAt, but the match is made against an animator
            // instead of a point.
            Encounter encounter = zoneEncounter.findFor(animator);
            if (encounter != null) {
                return encounter;
            }
        }
        return null;
    }

    public MessageEvent findTrigger(EventKind kind, String key) {
        for (MessageEvent trigger : triggers) {
            // The search key must not be null, because equals is called on it; a trigger whose own
            // key is null simply fails to match.
            if (trigger.kind == kind && key.equals(trigger.key)) {
                return trigger;
            }
        }
        return null;
    }

    public MessageEvent findTriggerAt(Point point) {
        for (MessageEvent trigger : triggers) {
            // Any trigger type matches here, unlike isTriggerAt, which only counts ON_ENTER
            // triggers.
            if (trigger.area.contains(point)) {
                return trigger;
            }
        }
        return null;
    }

    public boolean hasUnsavedState(GameContext context) {
        // The zone counts as having state to save once it has been refreshed, when it is the
        // object held in context.save.player, when it has any encounter, or when any NPC group is
        // engaged.
        if (!isStale()) {
            return true;
        }
        if (this == context.save.player) {
            return true;
        }
        if (!encounters.isEmpty()) {
            return true;
        }
        for (BattleGroup zoneEncounter : npcs) {
            if (zoneEncounter.engaged) {
                return true;
            }
        }
        return false;
    }

    public final boolean wouldExceedBounds(Animator animator) {
        if (isOutOfBounds(animator.position)) return true;
        Point point = animator.position;
        // The far edge is exclusive: with a bounds width of 20, an animator at x 18 with width 3
        // reaches 21 and exceeds the bounds, while a width of 2 reaches exactly 20 and fits.
        if (point.x + animator.size.width > bounds.width) return true;
        if (point.y + animator.size.height > bounds.height) return true;
        return false;
    }

    public void startEncounter(ItemRef item, int row, Point point, GameContext gameContext) {
        SaveState state = getOrCreateEncounter(point);
        // The entry key is the save database's seed joined with the item's config key value and
        // passed through AppFlags.formatKey.
        String key = AppFlags.formatKey(gameContext.save.database.seed + item.config.key.value());
        state.database.addEntry(gameContext, item, row, key);
    }

    public void saveToDatabase(SQLiteDatabase database, GameContext gameContext, int slot, String key) {
        // Nothing is written for a zone that hasUnsavedState rejects. Otherwise four statement
        // pairs run first, the second of each pair bound to the key, and then rows are inserted.
        if (hasUnsavedState(gameContext)) {
            database.execSQL(ButtonLabels.column(""));
            database.execSQL(DecodeHex.decode(""), new String[]{key});
            ContentValues values = new ContentValues();
            database.execSQL(ButtonLabels.column(""));
            database.execSQL(DecodeHex.decode(""), new String[]{key});
            values = new ContentValues();
            database.execSQL(ButtonLabels.column(""));
            database.execSQL(DecodeHex.decode(""), new String[]{key});
            database.execSQL(ButtonLabels.column(""));
            database.execSQL(DecodeHex.decode(""), new String[]{key});
            values = new ContentValues();
            // save every encounter and the heroes it holds:
            for (SaveState encounter : encounters) {
                values = new ContentValues();
                values.put(ButtonLabels.column(""), key);
                values.put(DecodeHex.decode(""), encounter.primaryCounter.value());
                values.put("", encounter.secondaryCounter.value());
                values.put(ButtonLabels.column(""), encounter.tracker.x);
                values.put(DecodeHex.decode(""), encounter.tracker.y);
                values.put(ButtonLabels.column(""), encounter.enabled);
                // CONFLICT_REPLACE makes SQLite delete any row that clashes on a unique constraint
                // and insert this one, so saving the same encounter twice replaces it instead of
                // failing.
                database.insertWithOnConflict(DecodeHex.decode(""), null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // The same ContentValues is reused for the entry rows below, so it is cleared to
                // keep encounter columns from being carried into the first entry's insert.
                values.clear();
                // One row is written per bag entry of the encounter, each carrying the encounter's
                // tracker coordinates and the zone key so it can be tied back.
                for (BagEntry recruit : encounter.database.entries) {
                    values.put(ButtonLabels.column(""), Integer.valueOf(encounter.tracker.x));
                    values.put(DecodeHex.decode(""), Integer.valueOf(encounter.tracker.y));
                    values.put(ButtonLabels.column(""), recruit.itemRef.id.value());
                    values.put(DecodeHex.decode(""), recruit.itemRef.xp.value());
                    values.put("", Integer.valueOf(recruit.count.value()));
                    values.put(ButtonLabels.column(""), recruit.itemRef.stats.max.value());
                    values.put(DecodeHex.decode(""), Integer.valueOf(recruit.itemRef.mp.value()));
                    values.put(ButtonLabels.column(""), Integer.valueOf(recruit.itemRef.atk.value()));
                    values.put(DecodeHex.decode(""), Integer.valueOf(recruit.itemRef.def.value()));
                    values.put(ButtonLabels.column(""), Integer.valueOf(recruit.itemRef.speed.value()));
                    values.put(DecodeHex.decode(""), Integer.valueOf(recruit.itemRef.luck.value()));
                    values.put(ButtonLabels.column(""), Integer.valueOf(recruit.itemRef.mp.value()));
                    values.put(DecodeHex.decode(""), Integer.valueOf(recruit.itemRef.atk.value()));
                    values.put(ButtonLabels.column(""), Integer.valueOf(recruit.itemRef.def.value()));
                    values.put(DecodeHex.decode(""), Integer.valueOf(recruit.itemRef.speed.value()));
                    values.put(ButtonLabels.column(""), Integer.valueOf(recruit.itemRef.luck.value()));
                    values.put(DecodeHex.decode(""), key);
                    database.insertWithOnConflict(ButtonLabels.column(""), null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    values.clear();
                }
            }
        }
    }

    public boolean isStale() {
        return lastRefreshMillis == 0;
    }

    public void markRefreshed() {
        lastRefreshMillis = System.currentTimeMillis();
    }

    public boolean isRecentlyRefreshed() {
        if (lastRefreshMillis == 0) return false;
        // The window is 3 × 60 × 1000 = 180000 ms: refreshed at time t, the zone reads as recent
        // at t + 179999 and no longer at t + 180000.
        return (System.currentTimeMillis() - lastRefreshMillis) < (3 * 60 * 1000);
    }

    public void loadFromDatabase(SQLiteDatabase database, GameContext gameContext, GameContext2 gameContext2, int slot) {
        String zoneName = this.zoneName;
        // Encounters are cleared before the query, so loading replaces the list instead of merging
        // into it.
        encounters.clear();
        Cursor resultSet = database.rawQuery(DecodeHex.decode(""), new String[]{zoneName});
        SaveState encounter = null;

        // create a state for every encounter found.
        if (resultSet != null) {
            while (resultSet.moveToNext()) {
                // Each row's columns 2 through 6 supply the encounter's values, and the zone name
                // is passed along with the slot.
                encounter = new SaveState(database, gameContext, slot, resultSet.getInt(2), resultSet.getInt(3), resultSet.getInt(4), resultSet.getInt(5), resultSet.getInt(6), zoneName);
                encounters.add(encounter);
            }
        }

        resultSet.close();
        for (int i = 0; i < npcs.length; i++) {
            BattleGroup group = npcs[i];
            // An engaged group in an active zone is handed to placeRepeatedly; every other group,
            // including an engaged one in an inactive zone, is reset.
            if (group.engaged && active) {
                gameContext2.audio.placeRepeatedly(this, null, group, true);
            } else {
                group.reset();
            }
        }
    }

    public void clearAll() {
        for (BattleGroup zoneEncounter : npcs) {
            // Engaged groups are disengaged rather than reset here; reset below resets all of them
            // afterwards.
            if (zoneEncounter.engaged) {
                zoneEncounter.disengage();
            } else {
                zoneEncounter.reset();
            }
        }

        // Encounters are left untouched here; only reset clears them.
        switches.clear();

        // clear freshness data
        lastRefreshMillis = 0;
    }

    public void removeEncounter(SaveState encounter) {
        // This removes the first element equal to the given state; if none matches, the list is
        // unchanged.
        encounters.remove(encounter);
    }


    public Encounter getNpcAt(int x, int y) {
        for (BattleGroup zoneEncounter : npcs) {
            Encounter encounter = zoneEncounter.findNpc(x, y);
            if (encounter != null) {
                return encounter;
            }
        }
        return null;
    }

    public Encounter getNpcAt(Point point) {
        return getNpcAt(point.x, point.y);
    }

    public final boolean isOutOfBounds(Point point) {
        return isOutOfBounds(point.x, point.y);
    }

    /**
     * The valid range is half-open on each axis: with a width of 10, x 9 is inside and x 10 is
     * out.
     */
    public final boolean isOutOfBounds(int x, int y) {
        if (x < 0) return true;
        if (y < 0) return true;
        if (x >= bounds.width) return true;
        if (y >= bounds.height) return true;
        return false;
    }

    public boolean isTriggerAt(Point point) {
        for (MessageEvent trigger : triggers) {
            if (trigger.type == MessageEvent.Type.ON_ENTER && trigger.area.contains(point)) {
                return true;
            }
        }
        return false;
    }

    public SaveState findEncounterAt(Point point) {
        // Suppression is checked at the query point first, so a suppressed point yields null even
        // when a state exists there.
        if (isEncounterSuppressed(point)) return null;
        for (SaveState encounter : encounters) {
            if (encounter.tracker.equalsPoint(point)) {
                return encounter;
            }
        }
        return null;
    }

    public SaveState findNearbyEncounter(Point point) {
        for (SaveState encounter : encounters) {
            // A match lies within two tiles on both axes, a 5×5 square: from (5, 5), an encounter
            // at (7, 3) matches, while one at (8, 5) does not, since dx is 3.
            final int dx = Math.abs(point.x - encounter.tracker.x);
            final int dy = Math.abs(point.y - encounter.tracker.y);
            // Suppression is checked at the encounter's own point, not at the query point, and the
            // first match in list order is returned.
            if (dx <= 2 && dy <= 2 && !isEncounterSuppressed(encounter.tracker)) {
                return encounter;
            }
        }
        return null;
    }

    public SaveState getOrCreateEncounter(Point point) {
        for (SaveState existing : encounters) {
            if (existing.tracker.equalsPoint(point)) {
                return existing;
            }
        }
        // A state created where an ON_ENTER trigger sits is marked not removable.
        boolean removable = !isTriggerAt(point); // is NOT a trigger
        SaveState encounter = new SaveState(removable);
        encounter.tracker.copyFrom(point);
        // An out-of-bounds state is logged and returned but never added to the list, so a later
        // call for the same point builds a fresh object.
        if (isOutOfBounds(point)) {
            DebugLog.debug(DecodeHex.decode("") + bounds.toString() + ButtonLabels.column("") + point.toString());
            return encounter;
        }
        encounters.add(encounter);
        return encounter;
    }

    public boolean hasUnsavedActiveState(GameContext context) {
        if (!isStale()) {
            return true;
        }
        if (this == context.save.player) {
            return true;
        }

        if (!encounters.isEmpty()) {
            return true;
        }

        for (BattleGroup zoneEncounter : npcs) {
            // Unlike hasUnsavedState, an engaged group counts only while the zone is active; for
            // an inactive zone this loop never returns true.
            if (active && zoneEncounter.engaged) {
                return true;
            }
        }
        return false;
    }

    public void reset() {
        // clearAll only disengages engaged groups, so every group is then reset explicitly before
        // the encounters, active flag and key are cleared.
        clearAll();
        for (BattleGroup encounter : npcs) {
            encounter.reset();
        }
        encounters.clear();
        active = false;
        key = "";
    }
}
