/*
 * Builds a monster from a BreakPoint config and scales its stats by a count. Each constructor sets
 * the count in its own way: randomly from the config's experience and cap, from a requested
 * target, or exactly as given. Each then calls updateValues, which derives the name, stats and
 * cacheKey from that count, before hp and mp are refreshed. The page and result methods pass a
 * SaveState and GameState to the config's RuleRunner, but only after its signature plus the
 * decoded seed matches the config's expected signature.
 */
package com.valledor;

import android.annotation.SuppressLint;

import com.dalrodex.jianrpg2.ShusanApplication;

import java.io.IOException;
import java.util.Random;

public final class Encounter
                       extends BattleUnit
{
  /**
   * Config that every derived value is read from; fixed at construction.
   */
  private final BreakPoint config2;
  public Point scene = null;
  public long timestamp = 0L;
  private boolean cancelled = false;
  /**
   * Record store of the SaveState made by the last loadResult call; clearResult sets it back to
   * null.
   */
  private RecordStore response = null;
  public String cacheKey = null;
  public ObfuscatedCounter count = new ObfuscatedCounter(0);

  public final Animator pager;

  /** Sprite id of the monster's icon, its config's id. */
  public final int itemId;
  /** The sprite drawn for the monster on the map (its icon). */
  public final int frame;

  /** The companion's share of the hero's bonus ratio and distance, checked against their limits. */
  public ProtectedFloat ratio = new ProtectedFloat(0);
  public ObfuscatedCounter distance = new ObfuscatedCounter(0);

  /** The action points an attack costs. */
  public int getCost() {
    return getSpeed();
  }

  /** The action points a step costs; a monster steps at the cost of an attack. */
  public int getMaxCost() {
    return getSpeed();
  }

  /**
   * Delegates to the inherited canAfford check.
   */
  public boolean canPay(int cost) {
    return canAfford(cost);
  }

  /** True while the monster still has hit points, so it can fight and be fought. */
  public boolean canCheck() {
    return getMp() > 0;
  }

  /**
   * The cancelled flag is private, set only by cancel and never cleared in this class, so a
   * cancelled monster stays closed.
   */
  public boolean isClosed() {
    return (getTitle() == null || this.cancelled);
  }

  /** The name shown over the monster on the map, "" when it has none. */
  public String getLabel() {
    String name = getName();
    return name == null ? "" : name;
  }

  public BreakPoint.SkillType getHandler() {
    return this.config2.type;
  }

  public void cancel() {
    this.cancelled = true;
  }

  /**
   * Turns a requested targetCount into the monster's count, but only when experience exceeds 10;
   * otherwise updateValues uses the plain base stats. Every branch but the 5,000,000 one calls
   * nextInt, which throws for a bound of 0, so cap must be at least 20 there.
   */
  public Encounter(int targetCount, BreakPoint config) {
    super(config.context, false, config.getStats());
    this.config2 = config;
    this.level = config.baseLevel;
    this.pager = new Animator(new Point(), config.context);
    this.itemId = config.id;
    this.frame = config.id;
    Random random = new Random();
    if (config.experience.getValue() > 10 && this.count.getValue() == 0) {
      int startCount;
      // Example: cap 2000 and experience 500 give a count from 500 to 599.
      if (targetCount == 0) {
        startCount = random.nextInt(config.cap.getValue() / 20) + config.experience.getValue();
      } else if (targetCount > 950000 && config.experience.getValue() < 30000) {
        // Example: a target of 999999 is pulled down to 996001, giving 996001 to 1001000.
        if (targetCount > 990001) {
          targetCount = 996001;
        }
        startCount = targetCount + random.nextInt(5000);
      } else if (targetCount > 4900000) {
        startCount = 5000000;
      } else {
        // below 3,800,000 the requested count is capped at 1.9 times the cap
        if (targetCount <= 3800000 && targetCount > config.cap.getValue() * 19 / 10) {
          targetCount = config.cap.getValue() * 19 / 10;
        }
        // Example: cap 1000 and a target of 2500 become 1900, then 1900 to 1949.
        startCount = targetCount + random.nextInt(config.cap.getValue() / 20);
      }
      this.count = new ObfuscatedCounter(startCount);
    } 
    updateValues();
    this.hp.refresh();
    this.mp.refresh();
  }

  /**
   * Picks a random count from experience up to cap in weighted bands, where the narrower bands are
   * likelier.
   */
  public Encounter(BreakPoint config) {
    super(config.context, false, config.getStats());
    this.config2 = config;
    this.level = config.baseLevel;
    this.pager = new Animator(new Point(), config.context);
    this.itemId = config.id;
    this.frame = config.id;
    Random random = new Random();
    if (config.experience.getValue() > 10 && this.count.getValue() == 0) {
      // num spans 0 to 100: 40 of its 101 values choose a fifth of the gap, 15 a quarter, 10 a
      // third, 10 a half, 15 two thirds and 11 the full gap. Reward mode 0 always takes the fifth.
      int num = random.nextInt(101);
      int range;
      if (num < 40 || ShusanApplication.getRewardMode() == 0) {
        range = (config.cap.getValue() - config.experience.getValue()) / 5;
      } else if (num < 55) {
        range = (config.cap.getValue() - config.experience.getValue()) / 4;
      } else if (num < 65) {
        range = (config.cap.getValue() - config.experience.getValue()) / 3;
      } else if (num < 75) {
        range = (config.cap.getValue() - config.experience.getValue()) / 2;
      } else if (num < 90) {
        range = (config.cap.getValue() - config.experience.getValue()) * 2 / 3;
      } else {
        range = config.cap.getValue() - config.experience.getValue();
      } 
      // range must be positive, so cap must exceed experience enough. Example: cap 1000 and
      // experience 100 with the fifth give 180 and a count of 100 to 279.
      int offset = random.nextInt(range);

      this.count = new ObfuscatedCounter(config.experience.getValue() + offset);
    } 
    updateValues();
    this.hp.refresh();
    this.mp.refresh();
  }

  /**
   * Uses initialCount as given, with no random pick and no experience check.
   */
  public Encounter(BreakPoint config, int initialCount) {
    super(config.context, false, config.getStats());
    this.config2 = config;
    this.level = config.baseLevel;
    this.pager = new Animator(new Point(), config.context);
    this.itemId = config.id;
    this.frame = config.id;
    this.count = new ObfuscatedCounter(initialCount);
    updateValues();
    this.hp.refresh();
    this.mp.refresh();
  }

  @SuppressLint({"SuspiciousIndentation"})
  public void updateValues() {
    if (this.count.getValue() > 10) {
      float scale = 1.0F;
      // Float division: count 1000 and experience 500 give 1 + 2 / 5 = 1.4.
      scale += (float) this.count.getValue() / this.config2.experience.getValue() / 5.0F;
      if (this.config2.experience.getValue() >= 100000) {
        scale = 1.0F + (float) this.count.getValue() / this.config2.experience.getValue() / 5.0F;
      } else if (this.count.getValue() > 320000) {
        scale = 2.0F + (float) this.count.getValue() / this.config2.experience.getValue() / 12.0F;
      } 
      if (scale > 10.0F) scale = 10.0F; 
      this.name = new Scrambler(this.config2.namePrefix.decodeValue() + this.count.getValue());
      // Max hp, defense and speed are not scaled.
      this.hp.max = this.config2.config;
      // Counts from 2999999 to 3299998 get a further factor of 1.2 on mp, and larger counts get
      // 1.4.
      if (this.count.getValue() > 2999998 && this.count.getValue() <= 3299998) {
        this.mp.max = new ObfuscatedCounter((int)(this.config2.baseMp.getValue() * scale * 1.2F));
      } else if (this.count.getValue() > 3299998) {
        this.mp.max = new ObfuscatedCounter((int)(this.config2.baseMp.getValue() * scale * 1.4F));
      } else {
        this.mp.max = new ObfuscatedCounter((int)(this.config2.baseMp.getValue() * scale));
      } 
      this.defense = this.config2.baseDefense;
      this.speed = this.config2.baseSpeed;
      this.strength = new ObfuscatedCounter((int)(this.config2.baseStrength.getValue() * scale));
      // Example: scale 5 gives 3.0. This never drops below 1, so energy never falls under its base.
      float energyScale = 0.5F + scale / 2.0F;
      if (energyScale < 1.0F) energyScale = 1.0F; 
      this.energy = new ObfuscatedCounter((int)(this.config2.baseEnergy.getValue() * energyScale));
      // Example: scale 5 adds 1.2 to the base gauge.
      float gaugeBonus = (scale - 1.0F) * 0.3F;
      if (gaugeBonus < 0.0F) gaugeBonus = 0.0F; 
      this.turnGauge = new ProtectedFloat(Float.valueOf(this.config2.baseGauge.getValue() + gaugeBonus));
      if (this.config2.modifier != null) {
        // The scaled modifier minimum is passed as both arguments.
        int damage = (int)(this.config2.modifier.minimum.getValue() * scale);
        this.buffs.set(damage, damage);
      } else {
        this.buffs.set(0, 0);
      } 
      this.magic = new ObfuscatedCounter((int)(this.config2.baseMagic.getValue() * scale));
      this.luck = new ObfuscatedCounter((int)(this.config2.baseLuck.getValue() * scale));
    } else {
      // Shares the config's objects rather than creating new ones.
      this.name = this.config2.namePrefix;
      this.hp.max = this.config2.config;
      this.mp.max = this.config2.baseMp;
      this.defense = this.config2.baseDefense;
      this.speed = this.config2.baseSpeed;
      this.strength = this.config2.baseStrength;
      this.energy = this.config2.baseEnergy;
      this.turnGauge = this.config2.baseGauge;
      if (this.config2.modifier != null) {
        this.buffs.apply(this.config2.modifier);
      } else {
        this.buffs.set(0, 0);
      } 
      this.magic = this.config2.baseMagic;
      this.luck = this.config2.baseLuck;
    } 
    this.skills = this.config2.skillList;
    // Joins the seed and the derived stat values into one string.
    this.cacheKey = getSeedText() + getMaxMp() + getMaxHp() + this.speed.getValue() + this.strength.getValue() + this.buffs.describe() + this.energy.getValue() + this.turnGauge.getValue() + this.magic.getValue() + this.luck.getValue();
  }

  public int getDifficulty() {
    return this.config2.difficulty.getValue();
  }

  /**
   * Fills current mp by sharing the max object and sets the label to the max followed by "mo".
   */
  public void commitTotal() {
    this.mp.value = this.mp.max;
    this.mp.label = this.mp.max.getValue() + "mo";
  }

  public BreakPoint getConfig() {
    return this.config2;
  }

  /**
   * Adds the difficulty to the save's primary counter before any runner check, so the counter
   * grows even when no rules run; then runs the bonus rules.
   */
  public void loadPage(SaveState saveState, GameState gameState, int index, GameContext context) {
    int difficulty = getDifficulty();
    saveState.primaryCounter = saveState.primaryCounter.add(difficulty);
    RuleRunner runner = getLoader();
    if (runner == null)
      return; 
    if (!this.config2.expectedSignature.equals(runner
        .signature() + this.config2.seed.decodeValue())) {
      return;
    } 
    try {
      // lets the IOException handler compile
      if (false) {
        throw (IOException) null;
      }
      runner.runBonusRules(saveState, gameState, index, context);
    } catch (IOException iOException) {
      iOException.printStackTrace();
    } 
  }

  /**
   * Returns null when a runner exists but its signature plus the decoded seed differs from
   * expectedSignature; a missing runner also comes back as null.
   */
  public RuleRunner getLoader() {
    if (this.config2.ruleRunner != null && !this.config2.expectedSignature.equals(this.config2.ruleRunner
        .signature() + this.config2.seed.decodeValue())) {
      return null;
    }
    return this.config2.ruleRunner;
  }

  /**
   * Same steps as loadPage, but runs runOnceRules.
   */
  public void refreshPage(SaveState saveState, GameState gameState, int index, GameContext context) {
    int difficulty = getDifficulty();
    saveState.primaryCounter = saveState.primaryCounter.add(difficulty);
    RuleRunner runner = getLoader();
    if (runner == null) {
      return;
    }
    if (!this.config2.expectedSignature.equals(runner
        .signature() + this.config2.seed.decodeValue())) {
      return;
    }
    try {
      // lets the IOException handler compile
      if (false) {
        throw (IOException) null;
      }
      runner.runOnceRules(saveState, gameState, index, context); }
    catch (IOException iOException) { iOException.printStackTrace(); }
  
  }

  /**
   * Delegates to ai with the game state's position.
   */
  public boolean isAllowed(GameState gameState) {
    return this.ai.covers(gameState.position);
  }

  public BreakPoint.SkillTrigger getSettings() {
    return this.config2.trigger;
  }

  public String getTitle() {
    return this.config2.title;
  }

  public String getBasePath() {
    return this.config2.basePath;
  }

  public void clearResult() {
    this.response = null;
  }

  /**
   * Makes a new SaveState on each call and keeps its database as response before the rules run, so
   * the returned store holds whatever the rules wrote. An IOException is printed and the store is
   * still returned.
   */
  public RecordStore loadResult(GameState gameState, GameContext context) {
    SaveState saveState = new SaveState();
    this.response = saveState.database;
    try {
      // lets the IOException handler compile
      if (false) {
        throw (IOException) null;
      }
      if (getLoader() != null)
        getLoader().runRules(saveState, gameState, context);
    } catch (IOException iOException) {
      iOException.printStackTrace();
    } 
    return this.response;
  }

  public String getSeedText() {
    return this.config2.seed.decodeValue();
  }
}
