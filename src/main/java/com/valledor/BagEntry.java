/*
 * Builds a bag entry only when a supplied token matches AppFlags.hash of the save's seed followed
 * by the item's code. On a match the first, third and fourth constructors store a new ItemRef,
 * register it with context.itemStore, cap the count at 500, and set summary and label from count
 * and code. On a mismatch the constructor returns early, leaving label empty and the other fields
 * as far as they were set. Every constructor reads context.save, so a save must be loaded.
 */
package com.valledor;

public final class BagEntry {
	public ObfuscatedCounter count;
	public ItemRef itemRef;
	public Scrambler label;
	public String summary;

	public BagEntry(final Item item, final GameContext context, final int points, final int power, final int maxHp,
			final int maxMp, final int attack, final int defense, final int spell, final int resist, final int speed,
			final int luck, final int level, final String learnableSkills, final String keyToken) {
		// Set before the check so that a rejected entry still has a non-null, empty label.
		this.label = new Scrambler("");
		// The key input is the seed as text with the item code appended; for example, seed 42 and
		// code abc give 42abc, which is then hashed.
		String expectedKey = AppFlags.hash(new StringBuilder().insert(0, context.save.database.seed).append(item.code.decodeValue()).toString());
		if (!keyToken.equals(expectedKey)) {
			return;
		}
		this.itemRef = new ItemRef(item, power, maxHp, maxMp, attack, defense, spell, resist, speed, luck, level, learnableSkills);
		context.itemStore.addItem(this.itemRef);
		this.count = new ObfuscatedCounter(points);
		// Caps the count at 500: 700 becomes 500, while 300 stays as it is.
		if (this.count.getValue() > 500) {
			this.count = new ObfuscatedCounter(500);
		}
		// summary joins the count and the code as text, so count 12 and code abc give 12abc.
		this.summary = this.count.getValue() + this.itemRef.code.decodeValue();
		this.label = new Scrambler(this.itemRef.code.decodeValue());
	}

	/**
	 * Wraps an existing ItemRef. itemRef and count are set before the check, so they stay even on
	 * a mismatch. The count is not capped here and nothing is added to itemStore.
	 */
	public BagEntry(final GameContext context, final ItemRef itemRef, final int value, final String digest) {
		this.label = new Scrambler("");
		this.itemRef = itemRef;
		this.count = new ObfuscatedCounter(value);
		// The key is built from itemRef.item's code, while summary and label below use
		// itemRef.code.
		String expectedKey = AppFlags.hash(new StringBuilder().insert(0, context.save.database.seed).append(itemRef.item.code.decodeValue()).toString());
		if (!digest.equals(expectedKey)) {
			return;
		}
		this.summary = this.count.getValue() + this.itemRef.code.decodeValue();
		this.label = new Scrambler(this.itemRef.code.decodeValue());
	}

	public BagEntry(final String itemId, final GameContext context, final int points, final int power,
			final int maxHp, final int maxMp, final int attack, final int defense, final int spell, final int resist,
			final int speed, final int luck, final int level, final String learnableSkills, final String keyToken) {
		this.label = new Scrambler("");
		// The factory creates the Item from its id before the check, so it is made even when the
		// token is rejected.
		final Item item = context.itemFactory.createItem(itemId);
		String expectedKey = AppFlags.hash(new StringBuilder().insert(0, context.save.database.seed).append(item.code.decodeValue()).toString());
		if (!keyToken.equals(expectedKey)) {
			return;
		}
			this.itemRef = new ItemRef(item, power, maxHp, maxMp, attack, defense, spell, resist, speed, luck, level, learnableSkills);
			context.itemStore.addItem(this.itemRef);
			this.count = new ObfuscatedCounter(points);
			if (this.count.getValue() > 500) {
				this.count = new ObfuscatedCounter(500);
			}
			this.summary = this.count.getValue() + this.itemRef.code.decodeValue();
			this.label = new Scrambler(this.itemRef.code.decodeValue());
	}

	public BagEntry(final String itemId, final GameContext context, final int points, final int power,
			final int maxHp, final int maxMp, final int attack, final int defense, final int spell, final int resist,
			final int speed, final int luck, final int level, final String learnableSkills, final String digest, final String keyToken) {
		this.label = new Scrambler("");
		final Item item = context.itemFactory.createItem(itemId);
		// Unlike the other constructors, the expected key is the hash of the item code alone, and
		// it is compared with digest.
		String expectedKey = AppFlags.hash(item.code.decodeValue());
		if (!digest.equals(expectedKey)) {
			return;
		}
		this.itemRef = new ItemRef(item, power, maxHp, maxMp, attack, defense, spell, resist, speed, luck, level, learnableSkills);
		context.itemStore.addItem(this.itemRef);
		this.count = new ObfuscatedCounter(points);
		if (this.count.getValue() > 500) {
			this.count = new ObfuscatedCounter(500);
		}
		this.summary = this.count.getValue() + this.itemRef.code.decodeValue();
		this.label = new Scrambler(this.itemRef.code.decodeValue());
	}
	
}
