/*
 * Sets up one hero beside one boar on a small, fully walkable zone and checks fight rules through
 * the battle controller and the hero's game state. Setup loads game resources only when the shared
 * application has not yet done so, makes a fresh save and starts the hero from the newhero array.
 * It then places the hero and the boar. Each attack test sets the attack chance and damage on the
 * hero, runs one cycle end to pause for input, then one idle step to carry out the attack. Other
 * tests call the roll helpers, the monster hit point formula, loot merging and the level check
 * directly.
 */
package com.valledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrodex.jianrpg2.ActorStats;
import com.dalrodex.jianrpg2.JsonValueParser;
import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.TilePatch;
import com.dalrodex.jianrpg2.resource.ResourceLoader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.TreeSet;

/** The rules a fight rests on: hit and miss from given numbers, the attacks left, the rolls of damage and loot, the exp. */
@RunWith(RobolectricTestRunner.class)
public class CombatRulesTest {

    private GameContext g;
    private BattleController fight;
    private GameState hero;
    private Encounter boar;
    private int boarHp;

    /** A new hero on (1,1) of a 4x3 zone with a boar (defence 2) on (2,1). */
    @Before
    public void heroBesideABoar() throws Exception {
        ShusanApplication app = ShusanApplication.getInstance();
        g = app.getGameContext();
        // The native library and resources are loaded once and the application is marked, so later
        // setups in the same process reuse them.
        if (!app.isInitialized()) {
            app.prepare();
            System.loadLibrary("resourcekey");
            ResourceLoader.loadAll(g, app.getResources());
            app.setInitialized();
        }
        fight = app.getGameContext2().shop;
        g.save = new SaveGame();
        hero = g.save.database;
        hero.begin(app.getResources().getIntArray(R.array.newhero));
        GridSize size = new GridSize(4, 3);
        boolean[][] walkable = new boolean[4][3];
        for (boolean[] column : walkable) {
            Arrays.fill(column, true);
        }
        BattleGroup boars = new BattleGroup(new Animator(new Point(2, 1), new GridSize(1, 1)), new ActorStats(1, 0),
                new ActorStats(1000, 1), new String[] {"boar"}, false, "boar");
        boar = boars.buildEncounter(new Point(2, 1), g.breakPoints.get("boar"));
        // The boar's hit points at the start are kept so each test can compare them with what is
        // left.
        boarHp = boar.getMp();
        assertEquals(2, boar.getDefense());
        g.save.player = new ZoneState(0, "test", size, new MessageEvent[0], new BattleGroup[] {boars}, false);
        g.save.shop = new TileOverlay(size, new ChunkData(new IntGrid(size), null, null, walkable, new byte[16]),
                new TilePatch[0], null, new ArrayList<Integer>());
        hero.tilePos.set(1, 1);
        hero.position.set(1, 1);
    }

    /** The hero attacks the boar once with the given attack chance and damage (from = to). */
    private void attackOnce(int attackChance, int damage) {
        hero.strength = new ObfuscatedCounter(attackChance);
        hero.buffs.set(damage, damage);
        // A cycle end is expected to pause the fight for the hero's move; the idle step after it
        // carries out the attack.
        fight.onCycleEnd(0);
        assertTrue(g.save.stats.paused);
        fight.onIdle(0, 0);
    }

    /** A seed whose first roll of a hundred is at least the given number. */
    private static long seedRollingAtLeast(int roll) {
        long seed = 0;
        // Tries seeds from 0 upward until a fresh Random with that seed first draws at least roll
        // from 0 to 99; the test relies on the attack's hit roll being the first draw after
        // seeding.
        while (new Random(seed).nextInt(100) < roll) {
            seed++;
        }
        return seed;
    }

    @Test
    public void aSureHitTakesTheDamageLessTheDefenceAndCostsTheAttackCost() {
        // attack chance 60 against block 0 is 100%; a new hero has no exp, so no critical
        attackOnce(60, 5);
        // Worked example: 5 damage less 2 defence takes 3 hit points from the boar, the hero's
        // value drops from 10 to 6, and the stored count is expected to be 999.
        assertEquals(boarHp - (5 - 2), boar.getMp());
        assertEquals(10 - 4, hero.getHp());
        assertEquals(999, hero.storedCounter.getValue());
    }

    @Test
    public void aMissLeavesTheBoarAsItWasAndStillCostsTheAttack() {
        // attack chance 0 is clamped to 10%: a roll of 10 or more misses
        Chance.random.setSeed(seedRollingAtLeast(10));
        attackOnce(0, 5);
        assertEquals(boarHp, boar.getMp());
        assertEquals(10 - 4, hero.getHp());
    }

    @Test
    public void noAttackIsLeftOnceTheAttacksAreUsedUp() {
        // With the count and its shown text both at zero, no attack is left, so the boar must keep
        // all its hit points.
        hero.storedCounter = new ObfuscatedCounter(0);
        hero.displayValue = "0";
        attackOnce(60, 5);
        assertEquals(boarHp, boar.getMp());
    }

    @Test
    public void damageAndLootRollOverTheirWholeRange() throws Exception {
        TreeSet<Integer> damage = new TreeSet<>();
        TreeSet<Integer> gold = new TreeSet<>();
        Modifier quantity = JsonValueParser.parseQuantity(new JSONObject("{\"min\": 1, \"max\": 5}"));
        // Five hundred draws make a missed value very unlikely: each of five values is absent with
        // chance (4/5)^500. The TreeSet keeps results sorted, so its text lists them in ascending
        // order.
        for (int i = 0; i < 500; i++) {
            damage.add(Chance.rollRange(hero.getBuffs()));
            gold.add(Chance.rollDice(quantity));
        }
        assertEquals("[2, 3, 4, 5, 6]", damage.toString());
        assertEquals("[1, 2, 3, 4, 5]", gold.toString());
    }

    @Test
    public void aMonsterAboveThreeMillionThreeHundredThousandHasTheLargerHitPointFactor() {
        // boar: 35 hit points, a count this high puts the factor at its cap of 10
        assertEquals((int) (35 * 10.0F * 1.2F), new Encounter(g.breakPoints.get("boar"), 3000000).getMaxMp());
        // Worked numbers: 35 × 10 × 1.2 gives 420 at 3,000,000, and 35 × 10 × 1.4 gives 490 at
        // 3,300,000, so the higher count must give the larger factor.
        assertEquals((int) (35 * 10.0F * 1.4F), new Encounter(g.breakPoints.get("boar"), 3300000).getMaxMp());
    }

    @Test
    public void mergedLootAddsUpTheGoldOfEachBag() {
        SaveState first = new SaveState();
        first.primaryCounter = new ObfuscatedCounter(1);
        first.secondaryCounter = new ObfuscatedCounter(2);
        SaveState second = new SaveState();
        second.primaryCounter = new ObfuscatedCounter(3);
        second.secondaryCounter = new ObfuscatedCounter(4);
        // Each counter is summed over the bags: 1 + 3 = 4 and 2 + 4 = 6.
        SaveState all = SaveState.mergeAll(Arrays.asList(first, second), g);
        assertEquals(4, all.primaryCounter.getValue());
        assertEquals(6, all.secondaryCounter.getValue());
    }

    @Test
    public void aKillGivesTheMonstersDifficultyAndUpToFourMoreAsExpAndTwentyTwoExpMakeALevel() {
        // A kill is expected to give 20 to 24 exp, the difficulty plus up to four.
        fight.performAttack(boar);
        int exp = hero.getEnergy();
        assertTrue("exp " + exp, exp >= 20 && exp <= 24);
        // At level 1, 21 exp is one short of a level and 22 is enough.
        hero.energy = new ObfuscatedCounter(21);
        assertFalse(hero.canLevelUp());
        hero.energy = new ObfuscatedCounter(22);
        assertEquals(1, hero.getLevel());
        assertTrue(hero.canLevelUp());
    }
}
