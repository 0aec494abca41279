package com.valledor;

/**
 * A set of numeric stats with a weighted score.
 */
public final class CharacterStats {

	public final ObfuscatedCounter attack;
	public final ObfuscatedCounter defense;
	public final ObfuscatedCounter speed;
	public final ObfuscatedCounter luck;
	public final ObfuscatedCounter agility;
	public final ObfuscatedCounter focus;
	public final ObfuscatedCounter vitality;
	public final ObfuscatedCounter stamina;
	public final ObfuscatedCounter wisdom;
	public final ObfuscatedCounter charisma;
	public final ObfuscatedCounter intellect;
	public final ProtectedFloat weight;
	public final ObfuscatedCounter rarity;
	/** Hit points given back, current hit points and maximum hit points an item adds. */
	public final ObfuscatedCounter recovery;
	public final ObfuscatedCounter healthAmount;
	public final ObfuscatedCounter healthLimit;
	public final ObfuscatedCounter resistance;
	public final ObfuscatedCounter spirit;
	public final ObfuscatedCounter strength;
	public final ObfuscatedCounter dexterity;
	public final ObfuscatedCounter power;

	/** Key built from the stat values, leaving out speed, luck and agility. */
	public String statsKey = null;

	public CharacterStats(int attack, int defense, int speed, int luck, int agility, int focus, int vitality,
						  int stamina, int wisdom, int charisma, int intellect, float weight, int rarity,
						  int recovery, int healthAmount, int healthLimit, int resistance, int spirit, int strength,
						  int dexterity, int power)
	{
		this.attack = new ObfuscatedCounter(attack);
		this.defense = new ObfuscatedCounter(defense);
		this.speed = new ObfuscatedCounter(speed);
		this.luck = new ObfuscatedCounter(luck);
		this.agility = new ObfuscatedCounter(agility);
		this.focus = new ObfuscatedCounter(focus);
		this.vitality = new ObfuscatedCounter(vitality);
		this.stamina = new ObfuscatedCounter(stamina);
		this.wisdom = new ObfuscatedCounter(wisdom);
		this.charisma = new ObfuscatedCounter(charisma);
		this.intellect = new ObfuscatedCounter(intellect);
		this.weight = new ProtectedFloat(weight);
		this.rarity = new ObfuscatedCounter(rarity);
		this.recovery = new ObfuscatedCounter(recovery);
		this.healthAmount = new ObfuscatedCounter(healthAmount);
		this.healthLimit = new ObfuscatedCounter(healthLimit);
		this.resistance = new ObfuscatedCounter(resistance);
		this.spirit = new ObfuscatedCounter(spirit);
		this.strength = new ObfuscatedCounter(strength);
		this.dexterity = new ObfuscatedCounter(dexterity);
		this.power = new ObfuscatedCounter(power);

		// Built from the raw arguments, not the counters: the values run together as text with no
		// separator, so attack 5 and defense 12 start the key with "512", and weight appears in
		// float form, such as 1.5.
		this.statsKey = "" + attack + defense + focus + vitality + stamina + wisdom + charisma + intellect + weight + rarity;
	}

	/**
	 * Sums terms that are each truncated to int on their own, covering every stat except recovery,
	 * the three health fields, resistance, spirit, strength, dexterity and power. The magical flag
	 * only changes the focus, wisdom and charisma terms.
	 */
	public int score(boolean magical)
	{
		// Math.max(0, ...) keeps a negative base out of fractional powers, so stamina 4 adds 4^2.5
		// * 3 + 4 * 28 = 96 + 112 = 208. Speed, luck and agility score higher when lower: speed -1
		// adds 510 + 350 = 860, speed 2 adds -700. Focus 10 gives -249 when magical and -31250
		// otherwise. Intellect is cubed without a clamp, so a negative value lowers the score.
		return (int)(Math.pow(Math.max(0, this.stamina.getValue()), 2.5) * 3 + this.stamina.getValue() * 28)
				+ (int)(Math.pow(Math.max(0, this.vitality.getValue()), 2.5) * 0.4 - Math.pow(Math.abs(Math.min(0, this.vitality.getValue())), 2.7) * 6)
				+ (magical ? (int)(Math.pow(10.0f / this.focus.getValue(), 8.0) * 0.2 - this.focus.getValue() * 25) : this.focus.getValue() * -3125)
				+ (int)(this.rarity.getValue() * 1325)
				+ (int)(magical ? Math.pow(Math.max(0, this.wisdom.getValue()), 2.5) * 10 : Math.pow(Math.max(0, this.wisdom.getValue()), 3) * 10 + this.wisdom.getValue() * 80)
				+ (int)(magical ? Math.pow(Math.max(0, this.charisma.getValue()), 2.1) * 2 : Math.pow(Math.max(0, this.charisma.getValue()), 3) * 2 + this.charisma.getValue() * 20)
				+ (int)(Math.pow(this.intellect.getValue(), 3) * 2.2)
				+ (int)(Math.pow(Math.max(0, this.weight.getValue()), 2) * 50)
				+ (int)(Math.pow(Math.max(0, this.attack.getValue()), 1.2) * 30 + this.attack.getValue() * 70)
				+ (int)(Math.pow(Math.max(0, this.defense.getValue()), 3) * 50 + this.defense.getValue() * 750)
				+ (int)(Math.pow(Math.max(0, -this.speed.getValue()), 2.5) * 510 - this.speed.getValue() * 350)
				+ (int)(Math.pow(Math.max(0, -this.luck.getValue()), 3) * 915 - this.luck.getValue() * 430)
				+ (int)(Math.pow(Math.max(0, -this.agility.getValue()), 2) * 450 - this.agility.getValue() * 250);
	}
}
