/*
 * Offers a single stat boost after a level-up. Each of five buttons is labelled with the amount
 * held by a Chance constant and sends its stat to applyStatBoost. applyStatBoost passes the hero's
 * state and the stat to the level-up controller's forces and then closes the screen. A sixth
 * button closes without a boost. onResume closes a dead hero's screen; otherwise it shows either
 * the new-skill-point notice or a description naming the next level.
 */
package com.dalrodex.jianrpg2.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.valledor.Chance;
import com.valledor.GameContext;
import com.valledor.GameContext2;
import com.valledor.GameState;
import com.valledor.Rules;

public final class LevelUpActivity extends Activity {	
	private GameState hero;
	private GameContext session;
	private GameContext2 levelUpController;
	private TextView descriptionView;
	/**
	 * Shown in place of the description when the hero has a new skill point.
	 */
	private View skillPointView;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShusanApplication.setLastActive(System.currentTimeMillis());
		ShusanApplication app = ShusanApplication.getApp(this);
		if (!app.isInitialized()) {
			finish();
			return;
		}
		session = app.getGameContext();
		levelUpController = app.getGameContext2();
		hero = session.save.database;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.levelup);

		descriptionView = (TextView)findViewById( R.id.levelup_description );
		skillPointView = findViewById( R.id.levelup_adds_new_skillpoint );

		Button btn = (Button)findViewById(R.id.levelup_add_health);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				applyStatBoost(Rules.Stat.health);
			}
		});
		// Every stat button follows this pattern: its label takes the amount from the matching
		// Chance constant, and its click sends the matching Rules.Stat.
		btn.setText( getString( R.string.levelup_add_health, Chance.LARGE_ROLL.getValue() ));

		btn = (Button)findViewById(R.id.levelup_add_attackchance);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				applyStatBoost(Rules.Stat.attackChance);
			}
		});
		btn.setText( getString( R.string.levelup_add_attackchance, Chance.PERCENT_ROLL.getValue() ));

		btn = (Button)findViewById(R.id.levelup_add_attackdamage);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				applyStatBoost(Rules.Stat.attackDamage);
			}
		});
		btn.setText( getString( R.string.levelup_add_attackdamage, Chance.DAMAGE_ROLL.getValue() ));

		btn = (Button)findViewById(R.id.levelup_add_blockchance);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				applyStatBoost(Rules.Stat.blockChance);
			}
		});
		btn.setText( getString( R.string.levelup_add_blockchance, Chance.BLOCK_ROLL.getValue() ));

		btn = (Button)findViewById(R.id.levelup_add_wufang);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				applyStatBoost(Rules.Stat.damageResistance);
			}
		});
		btn.setText( getString( R.string.levelup_add_wufang, Chance.RESIST_ROLL.getValue() ));

		btn = (Button)findViewById(R.id.levelup_guangbi);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) { finish(); }
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Resources r = getResources();
		// The screen closes if the hero is no longer alive. Otherwise the description names the
		// next level, so a level 9 hero shows 10, and exactly one of the two views stays visible.
		if(!hero.isAlive()) {
			finish();
		} else {
			descriptionView.setText( r.getString( R.string.levelup_description, hero.getLevel()+1 ));
			if (hero.hasNewSkillPoint()) {
				skillPointView.setVisibility(View.VISIBLE);
				descriptionView.setVisibility(View.GONE);
			} else {
				skillPointView.setVisibility(View.GONE);
				descriptionView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		ShusanApplication.setLastActive(System.currentTimeMillis());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			ShusanApplication.setLastActive(System.currentTimeMillis());
			// focusFlag17 tracks whether this screen has window focus.
			ShusanApplication.getInstance().focusFlag17 = true;
		} else {
			ShusanApplication.getInstance().focusFlag17 = false;
			ShusanApplication.setLastActive(System.currentTimeMillis());
		}
	}
	
	/**
	 * The isFinishing check stops a second tap, arriving after the first has already called
	 * finish(), from applying another boost.
	 */
	public void applyStatBoost( Rules.Stat stat ) {
		if(isFinishing())
			return;
		
		levelUpController.forces.applyBoost( hero, stat );
		finish();
	}
}
