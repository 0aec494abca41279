/*
 * Tests the hero screens on top of the game MainActivityTest.newGame starts: the inventory tab's
 * three clean-up buttons, the level-up activity and its lock, the shop's buy and sell tabs, and
 * the quantity screen. Screens open the way the app opens them: a click on the main activity
 * starts an intent, and the activity is built from that intent. Fragments whose tab cannot be
 * selected are added straight to android.R.id.content instead. Every test shares one hero and
 * GameContext through ShusanApplication, so the 100 gold set up before each test is the base that
 * every gold check adds to or takes from.
 */
package com.dalrodex.jianrpg2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.dalrodex.jianrpg2.ActorStats;
import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.valledor.Animator;
import com.valledor.AppFlags;
import com.valledor.BattleGroup;
import com.valledor.CombatDialogs;
import com.valledor.GameContext;
import com.valledor.GameState;
import com.valledor.GridSize;
import com.valledor.HeroInventoryFragment;
import com.valledor.ItemHelper;
import com.valledor.MessageEvent;
import com.valledor.ObfuscatedCounter;
import com.valledor.Point;
import com.valledor.SellItemFragment;
import com.valledor.ShopFragment;
import com.valledor.ZoneState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The hero's inventory clean-up, the level-up screen, and the trade with a trader (ShopActivity). */
@RunWith(RobolectricTestRunner.class)
public class HeroScreensTest {
    private MainActivity main;
    private GameContext g;
    private GameState hero;

    /** New game as a player starts it, then the hero gets some gold (which also sets its check text). */
    @Before
    public void newGame() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = MainActivityTest.newGame();
        g = ShusanApplication.getInstance().getGameContext();
        hero = g.save.database;
        // The wealth change goes through classSpec, so it refreshes the gold's check text too; the
        // tests then expect the total to start at 100.
        hero.classSpec.changeWealth(100);
    }

    private void give(String id, int count) {
        // Each entry's check value is AppFlags.hash of the hero's seed joined to the item id; an
        // entry whose check text does not match is refused later, as the sale test notes.
        hero.classSpec.addEntry(g.itemStore.get(id), count, g, AppFlags.hash(hero.seed + id));
    }

    /** The inventory tab of the hero screen (every tab tag is hidden, so it is added as its tab would add it). */
    private HeroInventoryFragment inventory() {
        ((ViewGroup) main.findViewById(R.id.main_toolboxview)).getChildAt(0).performClick();
        // Toolbox child 0 starts the hero screen, and the intent it started builds
        // HeroinfoActivity, so the fragment sees the same extras the app would pass.
        HeroinfoActivity screen = Robolectric.buildActivity(HeroinfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        HeroInventoryFragment bag = new HeroInventoryFragment();
        // commitNow attaches the fragment synchronously, so its view exists when the method
        // returns.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bag).commitNow();
        return bag;
    }

    /**
     * Each clean-up asks for confirmation: the positive button confirms, and the idle runs the
     * work it posts.
     */
    private void cleanUp(int button) {
        inventory().getView().findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theCleanUpButtonsThrowAwayStoreOrSellTheOrdinaryEquipmentAndLeaveTheRest() {
        give("sword1", 2);
        give("potion1", 3);
        // The first button throws the swords away, while the three potions stay because they are
        // not ordinary equipment.
        cleanUp(R.id.heroinfo_qingli01);
        assertEquals(0, hero.classSpec.countOf("sword1"));
        assertEquals(3, hero.classSpec.countOf("potion1"));

        give("sword1", 2);
        cleanUp(R.id.heroinfo_qingli03);
        assertEquals(0, hero.classSpec.countOf("sword1"));
        // The store holds one entry per clean-up, and its summary puts the count before the item
        // id: 2 and sword1 make 2sword1.
        assertEquals(1, hero.classSpec.stored.size());
        assertEquals("2sword1", hero.classSpec.stored.get(0).summary);

        give("sword1", 1);
        give("sword1", 1); // the entry's check text follows its count, or the sale is refused
        // The price of one sword is read before the sale, so selling two brings the total to 100 +
        // 2 * price.
        int price = ItemHelper.calcItemBonus(hero, g.itemStore.get("sword1"));
        cleanUp(R.id.heroinfo_qingli02);
        assertEquals(0, hero.classSpec.countOf("sword1"));
        assertEquals(100 + 2 * price, hero.getTotalGold());
    }

    @Test
    public void aLevelUpRaisesTheChosenStatOnceAndTheScreenReturns() {
        hero.energy = new ObfuscatedCounter(30); // level 1, no boost spent yet
        hero.mp.set(50, 50);
        // strength holds the attack chance that the level-up button raises, and one level adds 22
        // to it.
        int chance = hero.strength.getValue();
        LevelUpActivity up = Robolectric.buildActivity(LevelUpActivity.class, CombatDialogs.levelUpIntent(main)).setup().get();
        up.findViewById(R.id.levelup_add_attackchance).performClick();
        assertEquals(chance + 22, hero.strength.getValue());
        // Spending the level finishes the screen at once.
        assertTrue(up.isFinishing());

        // A second level-up screen, built from a fresh intent, finds no level left, so strength
        // stays at chance + 22.
        up = Robolectric.buildActivity(LevelUpActivity.class, CombatDialogs.levelUpIntent(main)).setup().get();
        up.findViewById(R.id.levelup_add_attackchance).performClick();
        assertEquals("no level left to spend", chance + 22, hero.strength.getValue());
    }

    /** Level-up on the hero screen takes less energy than 128 and this phone's device id (none can be read here) where one is saved. */
    @Test
    public void levelUpStaysLockedPastItsEnergyAndForAHeroSavedWithAnotherDeviceWhoseBagOpensLocked() {
        hero.energy = new ObfuscatedCounter(30); // level 1, no boost spent yet
        assertTrue(inventory().getActivity().findViewById(R.id.heroinfo_levelup).isEnabled());
        hero.energy = new ObfuscatedCounter(150); // level 7: levels left, but too much energy
        assertFalse(inventory().getActivity().findViewById(R.id.heroinfo_levelup).isEnabled());
        hero.energy = new ObfuscatedCounter(30);
        // A saved device hash that differs from this phone's locks level-up even at 30 energy, and
        // the bag's list gets no adapter at all.
        hero.deviceHash = "123456789";
        HeroInventoryFragment bag = inventory();
        assertFalse(bag.getActivity().findViewById(R.id.heroinfo_levelup).isEnabled());
        assertNull(((ListView) bag.getView().findViewById(R.id.inventorylist_root)).getAdapter());
    }

    /** The trade opened for the trader on (2,1), as a conversation page hands him on. */
    private ShopActivity shop() {
        return shop("trader");
    }

    private ShopActivity shop(String id) {
        // Built like the fight test's wildcat but from the given id, so that id's break points
        // decide whether the group has anything to sell.
        BattleGroup traders = new BattleGroup(new Animator(new Point(2, 1), new GridSize(1, 1)), new ActorStats(1, 0),
                new ActorStats(1000, 1), new String[] {id}, false, id);
        traders.buildEncounter(new Point(2, 1), g.breakPoints.get(id));
        g.save.player = new ZoneState(0, "test", new GridSize(6, 4), new MessageEvent[0], new BattleGroup[] {traders}, false);
        // start() only sends an intent; the shop is built from the intent that MainActivity's
        // shadow records as started.
        ShopActivity.start(main, g.save.player.getNpcAt(2, 1));
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return shop;
    }

    private static Fragment shown(ShopActivity shop) {
        // The tab host puts the current tab's fragment into realtabcontent, so this returns
        // whichever tab is showing.
        return shop.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    private static View row(Fragment list, int position) {
        ListView rows = list.getView().findViewById(R.id.shop_list);
        // Builds a row view straight from the adapter, without layout.
        return rows.getAdapter().getView(position, null, rows);
    }

    @Test
    public void theTraderSellsHisDroplistAtItsPriceAndOnlyWhatTheHeroCanPayIsOffered() {
        // 100 - 90 leaves 10 gold, so the potion at 8 can be bought and the sword at 16 cannot,
        // and only the sword's button is disabled.
        hero.classSpec.changeWealth(-90); // 10 gold: the potion (8) but not the sword (16)
        Fragment buy = shown(shop());
        assertTrue(buy instanceof ShopFragment);
        assertEquals("你的金币：10", ((TextView) buy.getView().findViewById(R.id.shop_gc)).getText().toString());
        Button potion = row(buy, 0).findViewById(R.id.shopitem_shopbutton);
        Button sword = row(buy, 1).findViewById(R.id.shopitem_shopbutton);
        assertEquals("购买（8）", potion.getText().toString());
        assertTrue(potion.isEnabled());
        assertEquals("购买（16）", sword.getText().toString());
        assertFalse(sword.isEnabled());

        potion.performClick();
        // Buying opens the quantity screen instead of buying at once; the test expects a count
        // extra of 5 on its intent.
        Intent quantity = shadowOf(buy.getActivity()).getNextStartedActivity();
        assertEquals(BulkSelectionActivity.class.getName(), quantity.getComponent().getClassName());
        assertEquals(5, quantity.getIntExtra(CombatDialogs.EXTRA_COUNT, 0));
    }

    @Test
    public void aTalkerWithoutADroplistHasNothingToSell() {
        ListView rows = shown(shop("villager")).getView().findViewById(R.id.shop_list);
        // A villager has no droplist, so the buy list's adapter holds no rows.
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void theHeroSellsHisOnlyPotionToTheTraderForItsPrice() {
        give("potion1", 1);
        ShopActivity shop = shop();
        ((FragmentTabHost) shop.findViewById(android.R.id.tabhost)).setCurrentTabByTag("sell");
        // Switching tabs through the host queues a fragment transaction, which has to run before
        // shown() can find the sell fragment.
        shop.getSupportFragmentManager().executePendingTransactions();
        Fragment sell = shown(shop);
        assertTrue(sell instanceof SellItemFragment);
        int price = ItemHelper.calcItemBonus(hero, g.itemStore.get("potion1"));
        Button button = row(sell, 0).findViewById(R.id.shopitem_shopbutton);
        assertEquals("出售（" + price + "）", button.getText().toString());
        // Selling the single potion needs no quantity screen and adds its price to the 100 gold.
        button.performClick();
        assertEquals(0, hero.classSpec.countOf("potion1"));
        assertEquals(100 + price, hero.getTotalGold());
    }

    @Test
    public void theQuantityScreenKeepsTheCountBetweenOneAndTheMostAndAnswersIt() {
        // The quantity screen is opened for potion1 with a maximum of 2.
        Intent in = CombatDialogs.quantityIntent(main, "potion1", 2);
        BulkSelectionActivity bulk = Robolectric.buildActivity(BulkSelectionActivity.class, in).setup().get();
        TextView count = bulk.findViewById(R.id.bulkselection_count);
        // One press of less shows 1, the floor; two presses of more then stop at the maximum of 2.
        bulk.findViewById(R.id.bulkselection_less).performClick();
        assertEquals("1 / 2", count.getText().toString());
        bulk.findViewById(R.id.bulkselection_more).performClick();
        bulk.findViewById(R.id.bulkselection_more).performClick();
        assertEquals("2 / 2", count.getText().toString());
        // OK sets RESULT_OK and finishes the screen.
        bulk.findViewById(R.id.bulkselection_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(bulk).getResultCode());
        // the id and the count go under the callers' keys, both hidden (blank): the count is what the result holds
        assertEquals(2, shadowOf(bulk).getResultIntent().getIntExtra(BulkSelectionActivity.RESULT_COUNT, 0));
        assertTrue(bulk.isFinishing());
    }
}
