/*
 * Holds the hero's inventory state: gold with its check string, the bag, a separate store, the
 * worn item per slot and three quick slots. The bag and the store share the add and take helpers.
 * These merge entries by item key and keep each entry's summary text in step with its count. The
 * clean-up methods pick ordinary equippable items from the bag, then remove them, sell them
 * through ItemHelper, or move them away through ItemHelper.
 */
package com.valledor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;

/**
 * The hero's belongings: gold (with its check text), the bag, a second store the items can be put
 * away into, the worn item of every slot, and the quick slots.
 */
public final class ClassSpec {
    public enum ClassSlot {
        MAIN_HAND, OFF_HAND, HEAD, BODY, HANDS, FEET, WAIST, NECK, RING, MAIN, WEAPON, ARMOR, ACCESSORY, RELIC,
        SLOT_1, SLOT_2, SLOT_3, SLOT_4, RING_RIGHT, YU, HUTOU;

        /** The slot of the given name (any case), or {@code otherwise} when there is no name. */
        public static ClassSlot parse(String name, ClassSlot otherwise) {
            // valueOf throws IllegalArgumentException for a name that matches no constant.
            // Uppercasing with Locale.ROOT keeps "ring" mapping to RING whatever the device
            // locale.
            return name == null ? otherwise : valueOf(name.toUpperCase(java.util.Locale.ROOT));
        }
    }

    public ObfuscatedCounter gold = new ObfuscatedCounter(0);
    public String goldCheck;
    /**
     * Fixed at three quick slots; unused slots hold null.
     */
    public final ItemRef[] slots = new ItemRef[3];
    public final ArrayList<BagEntry> entries = new ArrayList<>();
    /** The bag (callers name it so). */
    public final ArrayList<BagEntry> items = entries;
    public final ArrayList<BagEntry> stored = new ArrayList<>();
    /**
     * Only filled slots are keys here. getPower and getTalentPoints walk the values and never meet
     * a null.
     */
    private final EnumMap<ClassSlot, ItemRef> worn = new EnumMap<>(ClassSlot.class);

    public ItemRef slotItem(ClassSlot slot) {
        return worn.get(slot);
    }

    public void setSlot(ClassSlot slot, ItemRef itemRef) {
        // Passing null removes the key instead of storing null. Otherwise getPower and
        // getTalentPoints would dereference it.
        if (itemRef == null) {
            worn.remove(slot);
        } else {
            worn.put(slot, itemRef);
        }
    }

    public ItemRef getItemIn(ClassSlot slot) {
        return slotItem(slot);
    }

    /** Sum of the power of the worn items. */
    public int getPower() {
        int power = 0;
        for (ItemRef ref : worn.values()) {
            power += ref.power.getValue();
        }
        return power;
    }

    /** Sum of the scores of the worn items. */
    public int getTalentPoints() {
        int points = 0;
        for (ItemRef ref : worn.values()) {
            points += ref.calcScore(ref.power.getValue(), ref.speed.getValue(), ref.guard.getValue(), ref.hp.getValue(),
                    ref.mp.getValue(), ref.resist.getValue(), ref.crit.getValue(), ref.item);
        }
        return points;
    }

    /** Adds (or, negative, takes) gold and renews its check text. */
    public void changeWealth(int amount) {
        gold = gold.add(amount);
        // The check text is rebuilt from the new value on every change. Example: adding -30 to 100
        // gold hashes "70".
        goldCheck = ItemHelper.hashShortWrap(gold.value() + "");
    }

    /** Nothing is worn in the slot, so there is nothing to take off. */
    public boolean isSlotEmpty(ClassSlot slot) {
        return slotItem(slot) == null;
    }

    /** Nothing is worn at all. */
    public boolean isLocked() {
        return worn.isEmpty();
    }

    private static BagEntry find(ArrayList<BagEntry> list, String key) {
        for (BagEntry entry : list) {
            // Entries without an itemRef are skipped. The first match wins, so a later entry with
            // the same key is never found.
            if (entry.itemRef != null && entry.itemRef.key.value().equals(key)) {
                return entry;
            }
        }
        return null;
    }

    private static void add(ArrayList<BagEntry> list, GameContext context, ItemRef itemRef, int count, String digest) {
        BagEntry entry = find(list, itemRef.key.value());
        // An item already present only has its count raised; the digest is used only when a new
        // entry is made.
        if (entry != null) {
            recount(entry, entry.count.add(count));
        } else {
            list.add(new BagEntry(context, itemRef, count, digest));
        }
    }

    /** A new count, and the check text that follows it as BagEntry makes it (unless the entry failed its check). */
    private static void recount(BagEntry entry, ObfuscatedCounter count) {
        entry.count = count;
        if (entry.summary != null) {
            // Example: a count of 12 gives "12" followed by the item code's decoded value.
            entry.summary = count.getValue() + entry.itemRef.code.decodeValue();
        }
    }

    private static boolean take(ArrayList<BagEntry> list, String key, int count) {
        BagEntry entry = find(list, key);
        // Fails without changing anything when the key is missing or too few are held: taking 3
        // from 2 returns false and leaves 2.
        if (entry == null || entry.count.getValue() < count) {
            return false;
        }
        recount(entry, entry.count.minus(count));
        // An entry that reaches zero is removed, so no list ever keeps a zero-count entry.
        if (entry.count.getValue() == 0) {
            list.remove(entry);
        }
        return true;
    }

    public BagEntry findEntry(Scrambler key) {
        return find(entries, key.value());
    }

    public boolean containsKey(String key) {
        return find(entries, key) != null;
    }

    public int countOf(String key) {
        BagEntry entry = find(entries, key);
        return entry == null ? 0 : entry.count.getValue();
    }

    public boolean hasItem(String key) {
        return containsKey(key);
    }

    public int countItems(String key) {
        return countOf(key);
    }

    public boolean consumeItems(String key, int count) {
        return consumeCount(key, count);
    }

    /** Puts the item of the key first in the bag. */
    public void moveToTop(String key) {
        BagEntry entry = find(entries, key);
        if (entry != null) {
            entries.remove(entry);
            entries.add(0, entry);
        }
    }

    /** Puts the item of the key last in the bag. */
    public void moveToBottom(String key) {
        BagEntry entry = find(entries, key);
        if (entry != null) {
            entries.remove(entry);
            entries.add(entry);
        }
    }

    /** The ordinary equipment in the bag: what the clean-up buttons deal with. */
    private ArrayList<BagEntry> ordinaryEquipment() {
        ArrayList<BagEntry> found = new ArrayList<>();
        for (BagEntry entry : entries) {
            // Entries with no itemRef or no item are never treated as equipment.
            Item item = entry.itemRef == null ? null : entry.itemRef.item;
            if (item != null && item.isEquippable()
                    && (item.kind == Item.ItemKind.ORDINARY || item.kind == Item.ItemKind.ORDINARY_01)) {
                found.add(entry);
            }
        }
        return found;
    }

    /** Throws the ordinary equipment in the bag away. */
    public void discardItems(GameState state, GameContext context) {
        // state and context are not used here. removeAll drops every matched entry whatever its
        // count.
        entries.removeAll(ordinaryEquipment());
    }

    /** Sells the ordinary equipment in the bag by the shop's rule (ItemHelper.trySell). */
    public void sellItems(GameState state, GameContext context) {
        // The loop walks the separate list made by ordinaryEquipment, not entries itself. So
        // changes trySell makes to the bag cannot upset the iteration.
        for (BagEntry entry : ordinaryEquipment()) {
            ItemHelper.trySell(state, entry.itemRef, null, entry.count.getValue(), context);
        }
    }

    /** Puts the ordinary equipment in the bag away into the store (ItemHelper.tryUseOnSlot). */
    public void dropItems(GameState state, GameContext context) {
        for (BagEntry entry : ordinaryEquipment()) {
            // The whole count of each matched entry is passed on, again over the copied list.
            ItemHelper.tryUseOnSlot(context, state, entry.itemRef, entry.count.getValue());
        }
    }

    public void addEntry(ItemRef itemRef, int count, GameContext context, String digest) {
        add(entries, context, itemRef, count, digest);
    }

    /** Adds count of a plain item, made from its catalog entry. */
    public void addDefaultEntry(Item item, int count, GameContext context, String digest) throws IOException {
        // Unlike add, this matches by Item identity rather than by key string, and it raises the
        // first entry holding that same Item.
        for (BagEntry entry : entries) {
            if (entry.itemRef != null && entry.itemRef.item == item) {
                recount(entry, entry.count.add(count));
                return;
            }
        }
        entries.add(new BagEntry(item, context, count, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "", digest));
    }

    /** Puts an item taken off a slot back into the bag. */
    public void removeEntry(GameContext context, ItemRef itemRef, String digest) {
        // Always adds exactly one of the item to the bag, merging with an entry of the same key.
        add(entries, context, itemRef, 1, digest);
    }

    public void addSecondaryFlagged(GameContext context, ItemRef itemRef, int count, String digest) {
        // This goes to the bag, the same as addEntry; only addSecondary and consumeSecondary use
        // the store.
        add(entries, context, itemRef, count, digest);
    }

    public boolean consumeCount(String key, int count) {
        return take(entries, key, count);
    }

    /** Puts count of an item away into the store. */
    public void addSecondary(GameContext context, ItemRef itemRef, int count, String digest) {
        add(stored, context, itemRef, count, digest);
    }

    public boolean consumeSecondary(String key, int count) {
        return take(stored, key, count);
    }

    /** Takes everything in the bag on the ground. */
    public void restore(RecordStore bag, GameContext context) {
        // Entries without an itemRef are skipped. Each entry's summary is passed as the digest,
        // used only when the item is new to this bag.
        for (BagEntry entry : bag.entries) {
            if (entry.itemRef != null) {
                add(entries, context, entry.itemRef, entry.count.getValue(), entry.summary);
            }
        }
    }
}
