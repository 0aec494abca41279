/*
 * start puts the trader's map position into the intent, and onCreate finds the encounter on that
 * cell again. It then builds two tabs, whose fragments FragmentTabHost creates from their classes.
 * No arguments are passed to the fragments, and the screen's title shows the trader's name.
 */
package com.dalrodex.jianrpg2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.valledor.CombatDialogs;
import com.valledor.Encounter;
import com.valledor.SellItemFragment;
import com.valledor.ShopFragment;

/**
 * The trade with a trader of the map: his wares to buy (ShopFragment) and the hero's bag to sell
 * (SellItemFragment), a tab each. The trader is the monster on the cell of the intent, which the lists
 * read through CombatDialogs.getEncounter.
 */
public final class ShopActivity extends FragmentActivity {

    /** Opens the trade with the trader (a conversation page hands him on). */
    public static void start(Activity activity, Encounter trader) {
        // Started without a result; only the cell's x and y are passed, not the trader object.
        activity.startActivity(new Intent(activity, ShopActivity.class)
                .putExtra(CombatDialogs.EXTRA_X, trader.position.x)
                .putExtra(CombatDialogs.EXTRA_Y, trader.position.y));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShusanApplication app = ShusanApplication.getApp(this);
        // Uninitialized game data, or no encounter on the cell, gives no trader, and the screen
        // closes before any view is set.
        Encounter trader = app.isInitialized() ? CombatDialogs.getEncounter(getIntent(), app.getGameContext()) : null;
        if (trader == null) {
            finish();
            return;
        }
        setContentView(R.layout.tabbedlayout);
        ((TextView) findViewById(R.id.tapheroshuxing)).setText(trader.getName());
        FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before addTab; the fragments are placed into realtabcontent.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // The tags buy and sell name the tabs; the fragment argument bundle is null for both.
        tabHost.addTab(tabHost.newTabSpec("buy").setIndicator(getString(R.string.shop_buy)), ShopFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("sell").setIndicator(getString(R.string.shop_sell)), SellItemFragment.class, null);
    }
}
