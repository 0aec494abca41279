/*
 * Holds one combatant's battle state: stats in counter wrappers, hp, mp and buff stat objects,
 * status effects, skills, position and a turn gauge. The getters only unwrap these holders, so
 * each holder must be assigned before its getter runs or the getter throws NullPointerException.
 * Level is derived from energy through levelForExp, and canAct combines energy with the turn
 * gauge.
 */
package com.valledor;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BattleUnit {
	public final GridSize config;
	/**
	 * size and config hold the same GridSize, and animator is the same object as ai, so each pair
	 * never differs.
	 */
	public final GridSize size;
	public final boolean player;
	private final boolean visible;
	public int level = 0;
	public ObfuscatedCounter strength;
	public ObfuscatedCounter defense;
	public ObfuscatedCounter magic;
	public ObfuscatedCounter speed;
	public ObfuscatedCounter luck;
	public final com.dalrodex.jianrpg2.ActorStats hp=new com.dalrodex.jianrpg2.ActorStats();
	public final com.dalrodex.jianrpg2.ActorStats mp=new com.dalrodex.jianrpg2.ActorStats();
	/**
	 * Copy-on-write list: hasActiveEffects iterates a snapshot, so effects added or removed during
	 * the loop do not throw.
	 */
	public final CopyOnWriteArrayList<ActorCondition> effects = new CopyOnWriteArrayList<>();
	public final com.dalrodex.jianrpg2.ActorStats buffs=new com.dalrodex.jianrpg2.ActorStats();
	public StatBundle[] skills;
	public ObfuscatedCounter health = new ObfuscatedCounter(30);
	public ObfuscatedCounter energy;
	public final Point position = new Point();
	/**
	 * target is the same Point object as position, so moving one moves the other.
	 */
	public final Point target = position;
	public final Animator ai;
	public final Animator animator;
	public ProtectedFloat turnGauge;
	public Scrambler name;
	
	public BattleUnit(GridSize config, boolean player, boolean visible) {
		hashPrefix(TextCodec.decode(""));
		this.config=config;
		ai=new Animator(position,config);
		animator=ai;
		size=config;
		this.player=player;
		this.visible=visible;
	}
	
	/**
	 * Computes sqrt(3*exp)/2 - 3, truncated and clamped at 0: exp 48 gives 12/2-3 = 3, exp 22
	 * gives about 1.06 so 1, and exp 21 or less gives 0.
	 */
	public static int levelForExp(int exp) {
	    if (exp <= 0) {
	        return 0;
	    }
	    double level = (Math.sqrt(3 * exp) / 2.0) + -3;
	    return ((level < 0) ? 0 : (int) level);
}

	public int getStrength() {
		return strength.getValue();
	}

	public int getLevel() {
		return levelForExp(getEnergy());
	}
	
	public int getHealth() {
		return health.getValue();
	}
	
	/**
	 * True when the gauge is neither exactly 0 nor exactly 1, so values outside that range also
	 * count as in progress.
	 */
	public boolean isInProgress() {
        float gauge = getTurnGauge();
        return gauge != 0 && gauge!= 1;
    }
	
	public com.dalrodex.jianrpg2.ActorStats getBuffs() {
		return buffs;
	}
	
	public int getHp() {
		return hp.value.getValue();
	}

	public String getName() {
		return name.decodeValue();
	}
	
	public int getMaxMp() {
		return mp.max.getValue();
	}
	
	/**
	 * Both operands are int, so the division truncates before floor runs: max hp 25 and speed 4
	 * give 6, and a speed of 0 throws ArithmeticException.
	 */
	public int getRatio() {
		return (int) Math.floor(getMaxHp()/getSpeed());
	}
	
	public boolean hasEnergy() {
        return getEnergy() != 0;
    }
	
	public int getSpeed() {
		return speed.getValue();
	}
	
	public boolean isExhausted(){
	    String current = this.mp.value.getValue()+"";
	    return this.mp.key.equals(current) && this.mp.value.getValue()<=0;
	}
	
	public int getLuck() {
		return luck.getValue();
	}
	
	public boolean hasActiveEffects() {
		if (effects.size() < 1) {
			return false;
		}
		for (ActorCondition effect : effects) {
			if (effect.state.kind != IconRef.Kind.NONE) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Compares the cost with current hp, not mp, and an equal value passes.
	 */
	public boolean canAfford(int cost) {
		return hp.value.getValue() >= cost;
	}
	
	public int getEnergy() {
		return energy.getValue();
	}

	public StatBundle[] getSkills() {
		return skills;
	}

	public int getDefense() {
		return defense.getValue();
	}
	
	public int getMp() {
		return mp.value.getValue();
	}
	
	public int getMagic() {
		return magic.getValue();
	}
	
	public float getTurnGauge() {
		return turnGauge.getValue();
	}
	
	public boolean canAct() {
        return hasEnergy() && isInProgress();
    }
	
	public int getMaxHp() {
		return hp.max.getValue();
	}
	
	/**
	 * Digests the input with MessageDigest and returns the first six hex characters. If the
	 * algorithm cannot be obtained, it prints the stack trace and returns an empty string.
	 */
	public static String hashPrefix(String input) {
		final StringBuffer hexString = new StringBuffer();
		final MessageDigest md;
		try {
			md = MessageDigest.getInstance(HiddenText.decode(""));
		} catch (final Exception e) {
			e.printStackTrace();
			return "";
		}

		final char[] inArray = input.toCharArray();
		final byte[] hash = new byte[inArray.length];
		// Each char is narrowed to its low 8 bits, so characters above 255 lose their high byte.
		for (int i = 0; i < inArray.length; i++) {
			hash[i] = (byte) inArray[i];
		}

		final byte[] dig = md.digest(hash);

		for (int i = 0; i < dig.length; i++) {
			String s = Integer.toHexString(0xFF & dig[i]);
			if (s.length() < 2) {
				hexString.append("");
			}
			hexString.append(s);
		}
		final String digest = hexString.toString();
		return digest.substring(0, 6);
	}
	
	public void setName(String value) {
		name = new Scrambler(value);
	}
	
	/**
	 * Returns null when skills is unset; otherwise it returns a fixed-size list backed by the
	 * array, so set() writes into skills.
	 */
	public List<StatBundle> getSkillList() {
		return skills == null ? null : Arrays.asList(skills);
	}
	
}
