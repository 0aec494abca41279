/*
 * Holds one item type read from the data files and answers what the game may do with it. The
 * loader first calls the constructor, then fills info.slot and the three effect fields. The is/has
 * predicates read those fields, the kind and the base cost, so their answers are final only after
 * loading. getName builds a text from the id, the cost and the equip stats, and caches it on the
 * first call.
 */
package com.valledor;

/**
 * An item type as the item data files describe it.
 */
public final class Item {

    /** How an item is shown: its rarity class. */
    public enum ItemKind {
        /**
         * The constant names must match the displaytype text exactly, because ItemLoader looks
         * them up with valueOf and uses ORDINARY when the key is missing.
         */
        ORDINARY, ORDINARY_01, RARE, RARE_01, EXTRAORDINARY, EXTRAORDINARY_01, LEGENDARY, LEGENDARY_01,
        SHENJI, SHENJI_01, SHENJI_02, SHENJI_03, QUEST,
        HUNDRED, THOUSAND, TEN_THOUSAND, TWENTY_THOUSAND, HUNDRED_THOUSAND,
        TYPE_A, TYPE_B, TYPE_C, TYPE_D, TYPE_E
    }

    /** Key and tag under which an item is counted. */
    public static final class Info {
        public final String key;
        public final String tag;
        /** The slot the item is worn in (from its category); null for an item that is not worn. */
        public ClassSpec.ClassSlot slot;

        public Info(String key, String tag) {
            this.key = key;
            this.tag = tag;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * id and code are built from the same id string, and info.key and the loader's map key use
     * that string too.
     */
    public final Scrambler id;
    public final Scrambler code;
    public final String name;
    public final int iconId;
    public final ItemKind kind;
    public final KeyValue category;
    /**
     * Holds the base market cost, which isSellable and the fingerprint both read.
     */
    public final ObfuscatedCounter suffix;
    public final boolean unique;
    public final int amount;
    public final Info info;
    public final ConstEntry entry;
    /**
     * enchantment, stack and bundle stay null unless the data has an equip, use or hit effect;
     * isEquippable, isUsable and isHeavy only test these fields for null.
     */
    public StackInfo enchantment;
    public StackInfo stack;
    public StatBundle bundle;
    private String fingerprint;

    public Item(String id, String name, int iconId, ItemKind kind, KeyValue category, int baseCost,
                boolean unique, int amount, String tag) {
        this.id = new Scrambler(id);
        this.code = new Scrambler(id);
        this.name = name;
        this.iconId = iconId;
        this.kind = kind;
        this.category = category;
        this.suffix = new ObfuscatedCounter(baseCost);
        this.unique = unique;
        this.amount = amount;
        this.info = new Info(id, tag);
        this.entry = new ConstEntry(id);
    }

    /**
     * The fingerprint the item's fields must reproduce: its id and base cost, then the ten stats of its equip
     * effect (as ItemHelper checks it); made when first asked, after the loader has set the effect.
     */
    public String getName() {
        // The text is kept once built, so a call made before enchantment is set caches the text
        // without the stats.
        if (fingerprint == null) {
            StringBuilder text = new StringBuilder(id.value()).append(suffix.value());
            if (enchantment != null) {
                CharacterStats c = enchantment.inventory;
                text.append(c.spirit.value()).append(c.stamina.value()).append(c.strength.value())
                        .append(c.vitality.value()).append(c.agility.value()).append(c.dexterity.value())
                        .append(c.luck.value()).append(c.wisdom.value()).append(c.power.value()).append(c.defense.value());
            }
            fingerprint = text.toString();
        }
        return fingerprint;
    }

    public int getIconIndex() {
        return iconId;
    }

    public boolean isEquippable() {
        return enchantment != null;
    }

    /** A one-handed weapon: it can be worn in the off hand too. */
    public boolean isDualSlot() {
        // isHeavy means the item has a hit effect, so a main-hand item with a hit effect is not
        // dual-slot.
        return info.slot == ClassSpec.ClassSlot.MAIN_HAND && !isHeavy();
    }

    public boolean isConsumable() {
        return stack != null;
    }

    public boolean isUsable() {
        return stack != null;
    }

    public boolean isUnique() {
        return unique;
    }

    public boolean isSpecial() {
        return kind == ItemKind.SHENJI || kind == ItemKind.SHENJI_01 || kind == ItemKind.SHENJI_02
                || kind == ItemKind.SHENJI_03;
    }

    public boolean isSellable() {
        // A missing baseMarketCost loads as 0, which makes the item unsellable.
        return kind != ItemKind.QUEST && suffix.getValue() > 0;
    }

    public boolean isTradable() {
        return kind != ItemKind.QUEST;
    }

    public boolean isStackable() {
        return !isEquippable();
    }

    public boolean isHeavy() {
        return bundle != null;
    }

    public boolean hasLevelGate() {
        // Only ORDINARY is exempt; ORDINARY_01 and every other non-quest kind is gated when the
        // item is equippable.
        return kind != ItemKind.ORDINARY && kind != ItemKind.QUEST && isEquippable();
    }

    public boolean isReady() {
        return kind != ItemKind.QUEST;
    }

    public boolean isSelectable() {
        return isEquippable() || isUsable();
    }
}
