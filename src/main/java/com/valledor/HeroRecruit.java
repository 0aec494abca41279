package com.valledor;

public final class HeroRecruit {
	public ObfuscatedCounter count;
	public ItemRef heroInfo;
	public Scrambler label;
	public String summary;

	public HeroRecruit(final Item item, final GameContext context, final int points, final int power, final int maxHp,
			final int maxMp, final int attack, final int defense, final int spell, final int resist, final int speed,
			final int luck, final int level, final String learnableSkills, final String keyToken) {
		this.label = new Scrambler("");
		String expectedKey = AppFlags.hash(new StringBuilder().insert(0, context.save.database.seed).append(item.code.decodeValue()).toString());
		if (!keyToken.equals(expectedKey)) {
			return;
		}
		this.heroInfo = new ItemRef(item, power, maxHp, maxMp, attack, defense, spell, resist, speed, luck, level, learnableSkills);
		context.itemStore.addItem(this.heroInfo);
		this.count = new ObfuscatedCounter(points);
		if (this.count.getValue() > 500) {
			this.count = new ObfuscatedCounter(500);
		}
		this.summary = this.count.getValue() + this.heroInfo.code.decodeValue();
		this.label = new Scrambler(this.heroInfo.code.decodeValue());
	}

	public HeroRecruit(final GameContext context, final ItemRef heroAddition, final int value, final String digest) {
		this.label = new Scrambler("");
		this.heroInfo = heroAddition;
		this.count = new ObfuscatedCounter(value);
		String expectedKey = AppFlags.hash(new StringBuilder().insert(0, context.save.database.seed).append(heroAddition.item.code.decodeValue()).toString());
		if (!digest.equals(expectedKey)) {
			return;
		}
		this.summary = this.count.getValue() + this.heroInfo.code.decodeValue();
		this.label = new Scrambler(this.heroInfo.code.decodeValue());
	}

	public HeroRecruit(final String heroCode, final GameContext context, final int points, final int power,
			final int maxHp, final int maxMp, final int attack, final int defense, final int spell, final int resist,
			final int speed, final int luck, final int level, final String learnableSkills, final String keyToken) {
		this.label = new Scrambler("");
		final Item item = context.itemFactory.createItem(heroCode);
		String expectedKey = AppFlags.hash(new StringBuilder().insert(0, context.save.database.seed).append(item.code.decodeValue()).toString());
		if (!keyToken.equals(expectedKey)) {
			return;
		}
			this.heroInfo = new ItemRef(item, power, maxHp, maxMp, attack, defense, spell, resist, speed, luck, level, learnableSkills);
			context.itemStore.addItem(this.heroInfo);
			this.count = new ObfuscatedCounter(points);
			if (this.count.getValue() > 500) {
				this.count = new ObfuscatedCounter(500);
			}
			this.summary = this.count.getValue() + this.heroInfo.code.decodeValue();
			this.label = new Scrambler(this.heroInfo.code.decodeValue());
	}

	public HeroRecruit(final String heroCode, final GameContext context, final int points, final int power,
			final int maxHp, final int maxMp, final int attack, final int defense, final int spell, final int resist,
			final int speed, final int luck, final int level, final String learnableSkills, final String digest, final String keyToken) {
		this.label = new Scrambler("");
		final Item item = context.itemFactory.createItem(heroCode);
		String expectedKey = AppFlags.hash(item.code.decodeValue());
		if (!digest.equals(expectedKey)) {
			return;
		}
		this.heroInfo = new ItemRef(item, power, maxHp, maxMp, attack, defense, spell, resist, speed, luck, level, learnableSkills);
		context.itemStore.addItem(this.heroInfo);
		this.count = new ObfuscatedCounter(points);
		if (this.count.getValue() > 500) {
			this.count = new ObfuscatedCounter(500);
		}
		this.summary = this.count.getValue() + this.heroInfo.code.decodeValue();
		this.label = new Scrambler(this.heroInfo.code.decodeValue());
	}
	
}
