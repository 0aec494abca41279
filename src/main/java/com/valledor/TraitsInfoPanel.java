/*
 * Fills an actor info panel's stats table. bindActorInfo takes one of two paths by the unit's
 * player flag. For the player it calls bindTraitsInfoDetailed, with maximum values and ruleset
 * rates turned into percents. For other units it calls bindTraitsInfo, with rates read from fixed
 * positions of the encounter's config list. It then shows or hides the current-conditions list.
 * Both binders write each row's text and hide the row when its value is zero or neutral; for the
 * player, the effective-chance row adds a main-hand item bonus. decryptString undoes a two-key XOR
 * over alternating characters.
 */
package com.valledor;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalrodex.jianrpg2.ActorStats;
import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.view.ActorConditionList;

import java.util.List;

public final class TraitsInfoPanel {
	/**
	 * Binds one value per table row with no maximums; each row is looked up by id and set to GONE
	 * or VISIBLE, so the same panel can be rebound for another actor.
	 */
	@SuppressLint("SuspiciousIndentation")
	public static void bindTraitsInfo(ViewGroup panel, int defense, int attack_cost
			, int attack_chance, ActorStats unarmed_damage, int turn_speed
			, float crit_multiplier, int block_chance, int damage_resist, int experience_level, boolean immunity_crits, int physicalDamage
			, int percent_damage, int melee_damage, int ranged_damage, BattleUnit actor) {
		((TextView) panel.findViewById(R.id.traitsinfo_attack_cost)).setText(Integer.toString(attack_cost));

		TableRow chance = (TableRow) panel.findViewById(R.id.traitsinfo_attack_chance_row);
		// A zero attack chance hides the row instead of showing "0".
		if(attack_chance == 0) chance.setVisibility(View.GONE);
		else {
			chance.setVisibility(View.VISIBLE);
			((TextView) panel.findViewById(R.id.traitsinfo_attack_chance)).setText(Integer.toString(attack_chance));
		}

		TableRow unarmed = (TableRow) panel.findViewById(R.id.traitsinfo_attack_damage_row);
		// The null check must come first, since max is read only when unarmed_damage exists; a
		// zero maximum also hides the row.
		if(unarmed_damage == null || unarmed_damage.max.getValue() == 0) unarmed.setVisibility(View.GONE);
		else {
			unarmed.setVisibility(View.VISIBLE);
			((TextView) panel.findViewById(R.id.traitsinfo_attack_damage)).setText(unarmed_damage.describe());
		}
		
		TableRow crit_title = (TableRow) panel.findViewById(R.id.traitsinfo_criticalhit_skill_row);
		if(turn_speed == 0) crit_title.setVisibility(View.GONE);
		else {
			crit_title.setVisibility(View.VISIBLE);
			((TextView) panel.findViewById(R.id.traitsinfo_criticalhit_skill)).setText(Integer.toString(turn_speed));
		}
				
		TableRow crit = (TableRow) panel.findViewById(R.id.traitsinfo_criticalhit_multiplier_row);
		// A multiplier of 0 or 1 is treated as neutral and not shown.
		if(crit_multiplier == 0f || crit_multiplier == 1f ) crit.setVisibility(View.GONE);
		else {
			crit.setVisibility(View.VISIBLE);
			((TextView) panel.findViewById(R.id.traitsinfo_criticalhit_multiplier)).setText(Float.toString(crit_multiplier));
		}
		
		TableRow cres = (TableRow) panel.findViewById(R.id.traitsinfo_criticalhit_effectivechance_row);
		// The effective-chance row needs both a non-zero turn_speed and a non-neutral multiplier,
		// so it is hidden whenever either row above is hidden.
		if(turn_speed == 0 || crit_multiplier == 0f || crit_multiplier == 1f ) cres.setVisibility(View.GONE);
		else {
			cres.setVisibility(View.VISIBLE);
			TextView  cresult = (TextView ) panel.findViewById(R.id.traitsinfo_criticalhit_effectivechance);
			StringBuilder  cvalue = new StringBuilder ();
			// Non-player actors show levelForExp(turn_speed) with no item bonus.
			if(!actor.player) cvalue.append(Integer.toString(BattleUnit.levelForExp(turn_speed)));
			else {
			    int bonus =  0;

			    // The cast to GameState is reached only in the player branch, where the actor is
			    // the game state.
			    ItemRef  mainhand_itemref = ((GameState)actor).ruleset.findItemRef(ClassSpec.ClassSlot.MAIN);
			    // Requiring a positive rank keeps the points/rank division below from dividing by
			    // zero.
			    if(mainhand_itemref != null && mainhand_itemref.rank.getValue() > 0) {
			        // points per rank, divided by 3 and clamped to 0..20
			        int freq_bonus = (mainhand_itemref.points.getValue() / mainhand_itemref.rank.getValue()) / 3 ;
			        // Example: 3000 points at rank 100 give 3000/100 = 30, then 30/3 = 10, which
			        // is inside 0..20 and kept.
			        if(freq_bonus < 0) freq_bonus = 0;
			        if(freq_bonus > 20) freq_bonus = 20;


			        // bonus only applies when the rank matches the main-hand item's kind
			        if(mainhand_itemref.item.kind == Item.ItemKind.HUNDRED) {
			            // Example: a HUNDRED item at rank 100 with 3000 points gives 10 + 3000/195
			            // = 10 + 15 = 25; any other rank gives 0.
			            if(mainhand_itemref.rank.getValue() !=  100) bonus = 0;
			            else bonus = freq_bonus + mainhand_itemref.points.getValue() / 195;
			        }
			        else if(mainhand_itemref.item.kind == Item.ItemKind.THOUSAND) {
			            if(mainhand_itemref.rank.getValue() !=  1000) bonus = 0;
			            else bonus = freq_bonus + mainhand_itemref.points.getValue() / 1450;
			        }
			        else if(mainhand_itemref.item.kind == Item.ItemKind.TEN_THOUSAND) {
			            if(mainhand_itemref.rank.getValue() !=  10000) bonus = 0;
			            else bonus = freq_bonus + mainhand_itemref.points.getValue() / 11500;
			        }
			        else if(mainhand_itemref.item.kind == Item.ItemKind.TWENTY_THOUSAND) {
			            // For TWENTY_THOUSAND only a rank of exactly 20000 earns a bonus; ranks
			            // above or below it give 0.
			            if(mainhand_itemref.rank.getValue() >  20000) bonus = 0;
						else if(mainhand_itemref.rank.getValue() ==  20000) bonus = freq_bonus + mainhand_itemref.points.getValue() / 16500;
				    	else	bonus = 0;
						}
			    }

				// No upper cap is applied to the bonus in this method, so the shown percent grows
				// with the item's points.
				cvalue.append(Integer.toString(BattleUnit.levelForExp(turn_speed) + bonus));
			}
			// The percent sign is added in both the player and non-player branches.
			cvalue.append('%');
			cresult.setText(cvalue.toString());
		}
		
		TableRow evasion = (TableRow) panel.findViewById(R.id.traitsinfo_block_chance_row);
		if(block_chance == 0) evasion.setVisibility(View.GONE);
		else {
			evasion.setVisibility(View.VISIBLE);
			((TextView) panel.findViewById(R.id.traitsinfo_block_chance)).setText(Integer.toString(block_chance));
		}
		
		TableRow defenseView = (TableRow) panel.findViewById(R.id.traitsinfo_damageresist_row);
		if(damage_resist == 0) defenseView.setVisibility(View.GONE);
		else {
			defenseView.setVisibility(View.VISIBLE);
			((TextView) panel.findViewById(R.id.traitsinfo_damageresist)).setText(Integer.toString(damage_resist));
		}
		
		TableRow chuanciRow = (TableRow) panel.findViewById(R.id.traitsinfo_chuanci_row);
		if(physicalDamage == 0) chuanciRow.setVisibility(View.GONE);
		else {
			chuanciRow.setVisibility(View.VISIBLE);
			TextView chanci = (TextView) panel.findViewById(R.id.traitsinfo_chuanci);
			chanci.setText(Integer.toString(physicalDamage));
			// Color.parseColor throws IllegalArgumentException if the decoded string is not a
			// valid color, so that string must stay a color value.
			chanci.setTextColor(Color.parseColor(ColorDecoder.decrypt("")));
		}	
		
		TableRow jianshangRow = (TableRow) panel.findViewById(R.id.traitsinfo_jianshang_row);
		// The row stays visible if any one of the three damage values is non-zero.
		if(percent_damage == 0 && melee_damage == 0 && ranged_damage == 0) jianshangRow.setVisibility(View.GONE);
		else {
			jianshangRow.setVisibility(View.VISIBLE);
			TextView jianshang = (TextView) panel.findViewById(R.id.traitsinfo_jianshang);
			// insert(0, ...) on an empty builder acts like append; the text reads percent,
			// separator, melee, separator, ranged.
			jianshang.setText(new StringBuilder().insert(0, Integer.toString(percent_damage)).append(ErrorTexts.decrypt("")).append(melee_damage).append(ColorDecoder.decrypt("")).append(ranged_damage).toString());
			jianshang.setTextColor(Color.parseColor(ErrorTexts.decrypt("")));
		}
		
		TableRow critimmu = (TableRow) panel.findViewById(R.id.traitsinfo_is_immune_to_critical_hits_row);
		// The immunity row is visible only when the flag is true.
		if(immunity_crits) critimmu.setVisibility(View.VISIBLE);
		else critimmu.setVisibility(View.GONE);
	}

	/**
	 * Chooses the detailed or plain binder by unit.player, then binds the conditions list from
	 * unit.effects.
	 */
	public static void bindActorInfo(ViewGroup panel, BattleUnit unit) {
		TableLayout t = (TableLayout) panel.findViewById(R.id.actorinfo_stats_table);
		if(unit.player) {
			GameState p = (GameState) unit;
			// Each rate is scaled by 100 and truncated by the int cast, e.g. 0.257 becomes 25.
			int crit_chance = (int)(p.ruleset.getCritRate() * 100);
			int block_chance = (int)(p.ruleset.getBlockRate() * 100);
			int evasion_chance = (int)(p.ruleset.getEvadeRate() * 100);
			int hit_chance = (int)(p.ruleset.getHitRate() * 100);
			TraitsInfoPanel.bindTraitsInfoDetailed(
					t
							, unit.getDefense()
							, unit.getSpeed()
							, unit.getStrength()
							, p.stats.chanceMax.getValue()
							, unit.getBuffs()
							, p.stats.secondary
							, unit.getEnergy()
							, unit.getTurnGauge()
							, unit.getMagic()
							, p.stats.blockMax.getValue()
							, unit.getLuck()
							, p.stats.resistMax.getValue()
							, unit.getHealth()
							, unit.isVisible()
							, crit_chance
							, block_chance
							, evasion_chance
							, hit_chance
							, unit);
		}
		else {
			// Non-player units are cast to Encounter, and their rates come from its config item
			// list.
			List<String> v = ((Encounter)unit).getConfig().items;
			int block_chance;
			int evasion_chance;
			int hit_chance;
			int crit_chance;
			if(v != null) {
				// Entries 19 and 20 are scaled by 100 and entries 0 and 1 by 8. For example, "0.5"
				// gives 50 and "2.5" gives 20. The list needs at least 21 entries, each parseable
				// by Float.parseFloat, or an exception is thrown.
				block_chance = (int) (Float.parseFloat(v.get(19).toString()) * 100f);
				evasion_chance = (int) (Float.parseFloat(v.get(20).toString()) * 100f);
				hit_chance = (int) (Float.parseFloat(v.get(0).toString()) * 8f);
				crit_chance = (int) (Float.parseFloat(v.get(1).toString()) * 8f);
			}
			else {
				// With no config list, all four values are zero.
				block_chance = 0;
				evasion_chance = 0;
				hit_chance = 0;
				crit_chance = 0;
			}
			TraitsInfoPanel.bindTraitsInfo(
					t
							, unit.getDefense()
							, unit.getSpeed()
							, unit.getStrength()
							, unit.getBuffs()
							, unit.getEnergy()
							, unit.getTurnGauge()
							, unit.getMagic()
							, unit.getLuck()
							, unit.getHealth()
							, unit.isVisible()
							, block_chance
							, evasion_chance
							, hit_chance
							, crit_chance
							, unit);
		}

		TextView ct = (TextView) panel.findViewById(R.id.actorinfo_currentconditions_title);
		ActorConditionList cc = (ActorConditionList) panel.findViewById(R.id.actorinfo_currentconditions);
		// The title and list are hidden together when the unit has no effects, so no empty heading
		// shows.
		if(unit.effects.isEmpty()) {
			ct.setVisibility(View.GONE);
			cc.setVisibility(View.GONE);
		}
		else {
			ct.setVisibility(View.VISIBLE);
			cc.setVisibility(View.VISIBLE);
			cc.setConditions(unit.effects);
		}

	}

	/**
	 * Like bindTraitsInfo, but several rows show "value separator max" and the item bonus uses
	 * rank tiers and a cap of 50.
	 */
	@SuppressLint("SuspiciousIndentation")
	public static void bindTraitsInfoDetailed(ViewGroup panel, int defense, int attack_cost
			, int attack_chance, int chance_max, ActorStats unarmed_damage, ActorStats unarmed_damage_secondary, int turn_speed
			, float crit_multiplier, int block_chance, int block_max, int damage_resist, int resist_max, int experience_level
			, boolean immunity_crits, int physicalDamage, int percent_damage, int melee_damage, int ranged_damage
			, BattleUnit actor
	) {	
		((TextView) panel.findViewById(R.id.traitsinfo_attack_cost)).setText(Integer.toString(attack_cost));

		TableRow chance = (TableRow) panel.findViewById(R.id.traitsinfo_attack_chance_row);
		if(attack_chance == 0) chance.setVisibility(View.GONE);
		else {
			chance.setVisibility(View.VISIBLE);
			((TextView) panel.findViewById(R.id.traitsinfo_attack_chance)).setText(new StringBuilder().insert(0, Integer.toString(attack_chance)).append(ColorDecoder.decrypt("")).append(Integer.toString(chance_max)).append(ErrorTexts.decrypt("")).toString());
		}

		TableRow unarmed = (TableRow) panel.findViewById(R.id.traitsinfo_attack_damage_row);
		// Only unarmed_damage is null-checked; unarmed_damage_secondary must be non-null whenever
		// this row is shown.
		if(unarmed_damage == null || unarmed_damage.max.getValue() == 0) unarmed.setVisibility(View.GONE);
		else {
			unarmed.setVisibility(View.VISIBLE);
			((TextView) panel.findViewById(R.id.traitsinfo_attack_damage)).setText(new StringBuilder().insert(0, unarmed_damage.describe()).append(ColorDecoder.decrypt("")).append(Integer.toString(unarmed_damage_secondary.max.getValue())).append(ErrorTexts.decrypt("")).toString());
		}

		TableRow crit_title = (TableRow) panel.findViewById(R.id.traitsinfo_criticalhit_skill_row);
		if(turn_speed == 0) crit_title.setVisibility(View.GONE);
		else 				{
			crit_title.setVisibility(View.VISIBLE);
			((TextView) panel.findViewById(R.id.traitsinfo_criticalhit_skill)).setText(Integer.toString(turn_speed));
		}

		TableRow crit = (TableRow) panel.findViewById(R.id.traitsinfo_criticalhit_multiplier_row);
		if(crit_multiplier == 0f || crit_multiplier == 1f ) crit.setVisibility(View.GONE);
		else {
			crit.setVisibility(View.VISIBLE);
			((TextView) panel.findViewById(R.id.traitsinfo_criticalhit_multiplier)).setText(Float.toString(crit_multiplier));
		}

		TableRow cres = (TableRow) panel.findViewById(R.id.traitsinfo_criticalhit_effectivechance_row);
		if(turn_speed == 0 || crit_multiplier == 0f || crit_multiplier == 1f ) cres.setVisibility(View.GONE);
		else  {
			cres.setVisibility(View.VISIBLE);
			TextView  cresult = (TextView ) panel.findViewById(R.id.traitsinfo_criticalhit_effectivechance);
			StringBuilder  cvalue = new StringBuilder ();
			if(!actor.player) cvalue.append(Integer.toString(BattleUnit.levelForExp(turn_speed)));
			else {
			    int bonus =  0;

			    ItemRef  mainhand_itemref = ((GameState)actor).ruleset.findItemRef(ClassSpec.ClassSlot.MAIN);
			    if(mainhand_itemref != null && mainhand_itemref.rank.getValue() > 0) {
			        // points per rank, divided more gently for higher ranks
			        int freq_bonus = 0;
			        // The divisor depends on rank: /2 from 100000, /4 from 20000, otherwise /3;
			        // unlike bindTraitsInfo, there is no 0..20 clamp.
			        if(mainhand_itemref.rank.getValue() >= 100000) freq_bonus = (mainhand_itemref.points.getValue() / mainhand_itemref.rank.getValue()) / 2 ;
			        else if(mainhand_itemref.rank.getValue() >= 20000) freq_bonus = (mainhand_itemref.points.getValue() / mainhand_itemref.rank.getValue()) / 4 ;
			        else freq_bonus = (mainhand_itemref.points.getValue() / mainhand_itemref.rank.getValue()) / 3 ;

			        // bonus only applies when the rank matches the main-hand item's kind
			        if(mainhand_itemref.item.kind == Item.ItemKind.HUNDRED) {
			            // Each kind earns a bonus only at its exact rank, and only half of
			            // freq_bonus is added.
			            if(mainhand_itemref.rank.getValue() !=  100) bonus = 0;
			            else bonus = freq_bonus/2 + mainhand_itemref.points.getValue() / 195;
			        }
			        else if(mainhand_itemref.item.kind == Item.ItemKind.THOUSAND) {
			            if(mainhand_itemref.rank.getValue() !=  1000) bonus = 0;
			            else bonus = freq_bonus/2 + mainhand_itemref.points.getValue() / 1550;
			        }
			        else if(mainhand_itemref.item.kind == Item.ItemKind.TEN_THOUSAND) {
			            if(mainhand_itemref.rank.getValue() !=  10000) bonus = 0;
			            else bonus = freq_bonus/2 + mainhand_itemref.points.getValue() / 15500;
			        }
			        else if(mainhand_itemref.item.kind == Item.ItemKind.TWENTY_THOUSAND) {
			            // Example: rank 20000 with 2,000,000 points gives freq 100/4 = 25, so the
			            // bonus is 12 + 2,000,000/42500 = 12 + 47 = 59. The cap below reduces this
			            // to 50.
			            if(mainhand_itemref.rank.getValue() !=  20000) bonus = 0;
			            else  bonus = freq_bonus/2 + mainhand_itemref.points.getValue() / 42500;
						}
									else if(mainhand_itemref.item.kind == Item.ItemKind.HUNDRED_THOUSAND) {
			            // HUNDRED_THOUSAND accepts two ranks: 100000 adds a flat 10 and 100002 a
			            // flat 2; any other rank gives 0.
			            if(mainhand_itemref.rank.getValue() ==  100000)	bonus = freq_bonus/2 + (mainhand_itemref.points.getValue() / 50000)+10;
						else if(mainhand_itemref.rank.getValue() ==  100002)	bonus = freq_bonus/2 + (mainhand_itemref.points.getValue() / 50000)+2;
			            else
			              bonus = 0;
															}
			    }
				// The cap applies to the bonus alone, before it is added to
				// levelForExp(turn_speed).
				if(bonus> 50)bonus = 50;

				cvalue.append(Integer.toString(BattleUnit.levelForExp(turn_speed) + bonus));
			}
			cvalue.append('%');
			cresult.setText(cvalue.toString());
		}

		TableRow evasion = (TableRow) panel.findViewById(R.id.traitsinfo_block_chance_row);
		if(block_chance == 0) evasion.setVisibility(View.GONE);
		else {
			evasion.setVisibility(View.VISIBLE);
			((TextView) panel.findViewById(R.id.traitsinfo_block_chance)).setText(new StringBuilder().insert(0, Integer.toString(block_chance)).append(ColorDecoder.decrypt("")).append(Integer.toString(block_max)).append(ErrorTexts.decrypt("")).toString());
		}

		TableRow defenseView = (TableRow) panel.findViewById(R.id.traitsinfo_damageresist_row);
		if(damage_resist == 0) defenseView.setVisibility(View.GONE);
		else {
			defenseView.setVisibility(View.VISIBLE);
			((TextView) panel.findViewById(R.id.traitsinfo_damageresist)).setText(new StringBuilder().insert(0, Integer.toString(damage_resist)).append(ColorDecoder.decrypt("")).append(Integer.toString(resist_max)).append(ErrorTexts.decrypt("")).toString());
		}

		TableRow chuanciRow = (TableRow) panel.findViewById(R.id.traitsinfo_chuanci_row);
		if(physicalDamage == 0) chuanciRow.setVisibility(View.GONE);
		else 					{
			chuanciRow.setVisibility(View.VISIBLE);
			((TextView) panel.findViewById(R.id.traitsinfo_chuanci)).setText(Integer.toString(physicalDamage));
		}

		// This binds the same row and view as the block above, and also sets the text color from
		// ColorDecoder.
		TableRow chanciRow = (TableRow) panel.findViewById(R.id.traitsinfo_chuanci_row);
		if(physicalDamage == 0) chanciRow.setVisibility(View.GONE);
		else {
			chanciRow.setVisibility(View.VISIBLE);
			TextView chanci = (TextView) panel.findViewById(R.id.traitsinfo_chuanci);
			chanci.setText(Integer.toString(physicalDamage));
			chanci.setTextColor(Color.parseColor(ColorDecoder.decrypt("")));
		}

		TableRow jianshangRow = (TableRow) panel.findViewById(R.id.traitsinfo_jianshang_row);
		if(percent_damage == 0 && melee_damage == 0 && ranged_damage == 0) jianshangRow.setVisibility(View.GONE);
		else {
			jianshangRow.setVisibility(View.VISIBLE);
			TextView jianshang = (TextView) panel.findViewById(R.id.traitsinfo_jianshang);
			jianshang.setText(new StringBuilder().insert(0, Integer.toString(percent_damage)).append(ErrorTexts.decrypt("")).append(melee_damage).append(ColorDecoder.decrypt("")).append(ranged_damage).toString());
			jianshang.setTextColor(Color.parseColor(ErrorTexts.decrypt("")));
		}

		TableRow critimmu = (TableRow) panel.findViewById(R.id.traitsinfo_is_immune_to_critical_hits_row);
		if(immunity_crits) critimmu.setVisibility(View.VISIBLE);
		else critimmu.setVisibility(View.GONE);

	}
	/**
	 * Reverses a XOR applied with two keys that alternate from the last character backward; the
	 * output has the input's length, and an empty input gives an empty string.
	 */
	public static String decryptString(String encryptedString) {
		char encryptionKey1 = 0xb; // Ключ для предпоследнего символа и каждого второго перед ним
		char encryptionKey2 = 0x5e; // Ключ для последнего символа и каждого второго перед ним
		int length = encryptedString.length();
		char[] decryptedChars = new char[length];

		// Pairs are taken from the end. For length 3, index 2 uses key2, index 1 key1 and index 0
		// key2. For an even length, index 0 uses key1.
		int i = length - 1;
		while (i >= 0) {
			decryptedChars[i] = (char) (encryptedString.charAt(i) ^ encryptionKey2);
			// On an odd length the loop reaches index 0 alone, and it has no partner character.
			if (i - 1 < 0) {
				break;
			}
			decryptedChars[i - 1] = (char) (encryptedString.charAt(i - 1) ^ encryptionKey1);
			i -= 2;
		}

		return new String(decryptedChars);
	}
}
