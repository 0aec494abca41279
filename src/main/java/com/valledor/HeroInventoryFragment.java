/*
 * Shows the hero's worn equipment slots, the bag list and summary stats, and turns taps, long
 * presses, context-menu picks and button presses into inventory changes. Session, game data and
 * the action object come from the application in onCreate, views are bound in onCreateView, and
 * every change goes through actions.map or session.classSpec before refreshAll redraws the text,
 * each slot and the list adapter. Item taps and slot taps open ItemInfoActivity with request code
 * 3, and onActivityResult applies the chosen equip, unequip or use once the item's stats pass a
 * check against its key. A device identifier read at creation is compared with the one stored in
 * the save, and a mismatch blocks the adapter and every returned result. One button raises a stat
 * of the item in the YU slot by spending held items and gold.
 */
package com.valledor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.activity.ItemInfoActivity;
import com.valledor.ClassSpec.ClassSlot;
import com.valledor.Item.ItemKind;

import java.util.Random;

/**
 * 英雄装备道具管理的Fragment
 */
public final class HeroInventoryFragment extends Fragment {
	/**
	 * Worn-slot views indexed by ClassSlot.ordinal(). bindEquipSlot fills this array and the two
	 * below under the same index, so an entry stays null for any slot that onCreateView does not
	 * bind.
	 */
	private final ImageView[] slotImages = new ImageView[ClassSlot.values().length];
	/**
	 * Drawable resource shown in a slot's view when that slot is empty, indexed like slotImages;
	 * updateSlotAnimation restores it when the slot holds nothing.
	 */
	private final int[] slotResIds = new int[ClassSlot.values().length];
	/**
	 * Views drawn over each slot to show an animated frame for the item's score band, indexed like
	 * slotImages.
	 */
	private final ImageView[] slotOverlays = new ImageView[ClassSlot.values().length];
	/**
	 * Device identifier read by getDeviceId in onCreate. onCreateView and onActivityResult compare
	 * it with the hash stored in the save. getDeviceId may return null, and String.equals(null) is
	 * false, so a null value always counts as a mismatch there.
	 */
	private String cachedVersion = "";

	/**
	 * Bag list adapter, created in onCreateView only while adapterReady is still true;
	 * getSelectedItem and notifyAdapterChanged read it.
	 */
	private InventoryAdapter adapter;
	private TextView talentText;
	private ImageView charImage;
	private TextView wealthText;

	private ImageView mokaImage;

	/**
	 * Save database taken from gameData.save.database in onCreate; its classSpec holds worn
	 * equipment, bag items, gold and total power.
	 */
	private GameState session;
	private GameContext gameData;
	/**
	 * Action object whose map member performs equip, unequip, use, assign and replace, and whose
	 * forces member is refreshed after the slots are redrawn.
	 */
	private GameContext2 actions;
	/**
	 * Image cache built per class in onCreateView before the adapter, because both the adapter and
	 * the slot images draw from it.
	 */
	private BitmapTiles tiles;
	/**
	 * Item picked by the assign menu entry, held until one of the three assign-slot entries passes
	 * it to setItemAt, so the assign entry has to be chosen first.
	 */
	private ItemRef selectedItem;

	/**
	 * Cleared in onCreateView when the device check fails; onStart then skips refreshAll, because
	 * no adapter was created in that case.
	 */
	public boolean adapterReady = true;

	/**
	 * Animated background behind the hero image, chosen in updateSlotAnimation from the hero's
	 * total power.
	 */
	private ImageView charBackground;

	/**
	 * The three clear buttons each ask for confirmation, then run one bulk bag operation on
	 * classSpec and redraw the screen.
	 */
	private Button clearButton1;

	private Button clearButton2;

	private Button clearButton3;

	/**
	 * Button that raises one stat of the item worn in the YU slot.
	 */
	private Button mibaoButton;

	/**
	 * Stores the slot view, its overlay and its empty-slot drawable under the slot's ordinal, then
	 * makes a tap on a filled slot open the unequip screen for the item it holds.
	 */
	private void bindEquipSlot(View root, final ClassSlot slot, final int slotId, final int overlayId, final int resId) {
		final ImageView slotView = (ImageView) root.findViewById(slotId);
		slotImages[slot.ordinal()] = slotView;
		ImageView slotOverlay = (ImageView) root.findViewById(overlayId);
		slotOverlays[slot.ordinal()] = slotOverlay;
		slotResIds[slot.ordinal()] = resId;
		slotView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// A tap on an empty slot does nothing and leaves the view clickable.
				if (session.classSpec.isSlotEmpty(slot)) return;
				// The view stays unclickable until updateSlotAnimation sets it clickable again
				// during the next refresh, so further taps before that refresh are ignored.
				slotView.setClickable(false);
				ItemRef item = session.classSpec.getItemIn(slot);
				unequipItemFromSlot(HeroInventoryFragment.this, item, slot);
			}
		});
	}

	/**
	 * Turns a context-menu position into the bag entry at the same adapter position; needs the
	 * adapter that onCreateView built.
	 */
	private ItemRef getSelectedItem(AdapterView.AdapterContextMenuInfo info) {
		ItemRef ref = ((BagEntry) adapter.getItem(info.position)).itemRef;
		return ref;
	}

	/**
	 * Picks the slot for an equip request. An item whose own slot is free goes there. A RING whose
	 * slot is taken goes to RING_RIGHT whether or not that one is taken too. A dual-slot item
	 * whose slot is taken goes to OFF_HAND only when OFF_HAND is empty and the main-hand item is
	 * absent or not heavy; in every other case the item's own slot is returned and tryEquip works
	 * on the occupied slot.
	 */
	private ClassSlot resolveSlot(ItemRef ref) {
		Item item = ref.item;
		ClassSlot slot = item.info.slot;
		if (!session.classSpec.isSlotEmpty(slot)) {
			if (slot == ClassSlot.RING) {
				return ClassSlot.RING_RIGHT;
			}
			if (item.isDualSlot()) {
				ItemRef weapon = session.classSpec.getItemIn(ClassSlot.MAIN_HAND);
				boolean isShield = weapon != null && weapon.item.isHeavy();
				if (!isShield && session.classSpec.isSlotEmpty(ClassSlot.OFF_HAND)) {
					return ClassSlot.OFF_HAND;
				}
			}
		}
		return slot;
	}

	/**
	 * Redraws one slot, then the shared hero background. A worn item gets its image and, from its
	 * calcScore value, one overlay animation: 240 and up ah02, 210 ah01, 180 az02, 150 aj02, 120
	 * alv01, 90 alv. A score of 215 fails the 240 test and takes ah01. Below 90 the overlay is
	 * left as it was. An empty slot that has a view gets its default drawable back.
	 */
	@SuppressLint("SuspiciousIndentation")
	private void updateSlotAnimation(ImageView slotView, ImageView overlayView, int defaultResId, ItemRef ref) {
		if (ref != null) {
			// Items whose tag equals the fixed tag are drawn into mokaImage instead of the slot
			// view; every other item is drawn into its own slot view together with its badge.
			gameData.loader.bindImageWithBadge(getResources(), ref.item.info.tag.equals(XorText.unscrambleText("")) ? mokaImage : slotView, ref.item, tiles);
			// Each test recomputes the score from the item's seven stats. The thresholds are
			// checked from highest down, so the first match wins and lower bands are never reached
			// for that item.
			if (ref.calcScore(ref.power.getValue(), ref.speed.getValue(), ref.guard.getValue(), ref.hp.getValue(), ref.mp.getValue(), ref.resist.getValue(), ref.crit.getValue(), ref.item) >= 240) {
				// An animation-list resource makes getDrawable return an AnimationDrawable, which
				// does not play until start is called; bringToFront keeps the overlay above the
				// slot image.
				overlayView.setImageResource(R.drawable.ah02_animlist);
				((AnimationDrawable) overlayView.getDrawable()).start();
				overlayView.bringToFront();
			} else
			if (ref.calcScore(ref.power.getValue(), ref.speed.getValue(), ref.guard.getValue(), ref.hp.getValue(), ref.mp.getValue(), ref.resist.getValue(), ref.crit.getValue(), ref.item) >= 210) {
				overlayView.setImageResource(R.drawable.ah01_animlist);
				((AnimationDrawable) overlayView.getDrawable()).start();
				overlayView.bringToFront();
			} else
			if (ref.calcScore(ref.power.getValue(), ref.speed.getValue(), ref.guard.getValue(), ref.hp.getValue(), ref.mp.getValue(), ref.resist.getValue(), ref.crit.getValue(), ref.item) >= 180) {
				overlayView.setImageResource(R.drawable.az02_animlist);
				((AnimationDrawable) overlayView.getDrawable()).start();
				overlayView.bringToFront();
			} else
			if (ref.calcScore(ref.power.getValue(), ref.speed.getValue(), ref.guard.getValue(), ref.hp.getValue(), ref.mp.getValue(), ref.resist.getValue(), ref.crit.getValue(), ref.item) >= 150) {
				overlayView.setImageResource(R.drawable.aj02_animlist);
				((AnimationDrawable) overlayView.getDrawable()).start();
				overlayView.bringToFront();
			} else
			if (ref.calcScore(ref.power.getValue(), ref.speed.getValue(), ref.guard.getValue(), ref.hp.getValue(), ref.mp.getValue(), ref.resist.getValue(), ref.crit.getValue(), ref.item) >= 120) {
				overlayView.setImageResource(R.drawable.alv01_animlist);
				((AnimationDrawable) overlayView.getDrawable()).start();
				overlayView.bringToFront();
			} else
			if (ref.calcScore(ref.power.getValue(), ref.speed.getValue(), ref.guard.getValue(), ref.hp.getValue(), ref.mp.getValue(), ref.resist.getValue(), ref.crit.getValue(), ref.item) >= 90) {
				overlayView.setImageResource(R.drawable.alv_animlist);
				((AnimationDrawable) overlayView.getDrawable()).start();
				overlayView.bringToFront();
			}
		} else if (slotView != null) {
			slotView.setImageResource(defaultResId); // 恢复
		}
		// The background follows total power with strict greater-than tests: above 2400 tou05,
		// 2000 tou04, 1600 tou03, 1200 tou02, 900 tou01. A power of 1700 gives tou03, and exactly
		// 2000 also gives tou03. At 900 or below the background stays unchanged. refreshSlots
		// calls this method once per slot, so the same background is set several times in one
		// refresh.
		if (session.classSpec.getPower() > 2400) {
			charBackground.setImageResource(R.drawable.tou05_animlist);
			((AnimationDrawable) charBackground.getDrawable()).start();
			charBackground.bringToFront();
		}
		else if (session.classSpec.getPower() > 2000) {
			charBackground.setImageResource(R.drawable.tou04_animlist);
			((AnimationDrawable) charBackground.getDrawable()).start();
			charBackground.bringToFront();
		}
		else if (session.classSpec.getPower() > 1600) {
			charBackground.setImageResource(R.drawable.tou03_animlist);
			((AnimationDrawable) charBackground.getDrawable()).start();
			charBackground.bringToFront();
		} else if (session.classSpec.getPower() > 1200) {
			charBackground.setImageResource(R.drawable.tou02_animlist);
			((AnimationDrawable) charBackground.getDrawable()).start();
			charBackground.bringToFront();
		} else if (session.classSpec.getPower() > 900) {
			charBackground.setImageResource(R.drawable.tou01_animlist);
			((AnimationDrawable) charBackground.getDrawable()).start();
			charBackground.bringToFront();
		}

		// Makes the slot tappable again after bindEquipSlot disabled it on tap.
		if (slotView != null) slotView.setClickable(true);
		charImage.setImageResource(R.drawable.char_hero);
	}

	/**
	 * Builds a string from a fixed prefix followed by seven digits, one for each Build field in
	 * the order shown, each digit being that field's length mod 10. A 12-character field
	 * contributes 2 and an 8-character field contributes 8.
	 */
	public static String buildDeviceKey() {
		StringBuilder keyBuilder = new StringBuilder();
		keyBuilder.append(SoundManager.decode(""));

		keyBuilder.append(Build.BOARD.length() % 10);
		keyBuilder.append(Build.BRAND.length() % 10);
		keyBuilder.append(Build.CPU_ABI.length() % 10);
		keyBuilder.append(Build.DEVICE.length() % 10);
		keyBuilder.append(Build.DISPLAY.length() % 10);
		keyBuilder.append(Build.MANUFACTURER.length() % 10);
		keyBuilder.append(Build.PRODUCT.length() % 10);

		return keyBuilder.toString();
	}

	/**
	 * Handles request code 11: finds the item by id in itemStore and passes it, with the count
	 * sent back by the activity, to applyItemCount.
	 */
	private void useItemById(String id, int slot) {
		ItemRef item = gameData.itemStore.get(id);
		actions.map.applyItemCount(item, slot);
	}

	/**
	 * Fills the wealth line with gold, used bag places and bag capacity, and rewrites the talent
	 * line only when the YU slot holds an item.
	 */
	private void updateStatsText() {
		int gold = session.classSpec.gold.getValue();
		int usedInventory = session.classSpec.items.size();
		// Capacity starts at 90 and becomes 170 when a certain item is held. When the first
		// countItems call returns more than 1, it gains 30 times the second countItems result,
		// capped at 660. A base of 170 with a second count of 3 gives 260; a second count of 20
		// gives 770, which is cut to 660.
		int inventoryContextBonus = 90;
		if (session.classSpec.hasItem(SoundManager.decode(""))) {
			inventoryContextBonus = 170;
		}
		if (session.classSpec.countItems(XorText.unscrambleText("")) > 1) {
			inventoryContextBonus += session.classSpec.countItems(SoundManager.decode("")) * 30;
		}
		if (inventoryContextBonus > 660) {
			inventoryContextBonus = 660;
		}
		String caichan = XorText.unscrambleText("") + usedInventory + SoundManager.decode("") + inventoryContextBonus + XorText.unscrambleText("");
		// Within 10 of capacity counts as nearly full: with capacity 90, 81 used places add the
		// extra suffix and, below, the colour change, while 80 do not.
		if (usedInventory > (inventoryContextBonus - 10)) {
			caichan += SoundManager.decode("");
		}
		// Gold is prepended after the usage part is built, so the label reads prefix, gold, then
		// usage and capacity.
		caichan = XorText.unscrambleText("") + gold + caichan;
		if (usedInventory > (inventoryContextBonus - 10)) {
			// The colour is parsed only when its text has content, because Color.parseColor throws
			// on text it cannot read.
			if (SoundManager.decode("").length() > 0) wealthText.setTextColor(Color.parseColor(SoundManager.decode("")));
		}
		wealthText.setText(caichan);
		StringBuilder iteminfo = new StringBuilder(10);

		ItemHelper.appendBonus(session.getAttack(), session.getStatus().attack.getValue(), session.getStatus().defense.getValue(), session.getDefense(), session.getLuck(), iteminfo);
		ItemRef yuItem = session.classSpec.getItemIn(ClassSlot.YU);
		// With no item in the YU slot the talent line keeps its previous text; otherwise it shows
		// talent points followed by the application's version.
		if (yuItem != null) {
			getDisplayTypeName(getResources(), yuItem.item);
			talentText.setText(XorText.unscrambleText("") + session.classSpec.getTalentPoints() + SoundManager.decode("") + ShusanApplication.getVersion());
		}

		StringBuilder tianfu = new StringBuilder(10);
		ItemHelper.appendRange(session.getMinValue(), session.getMaxValue(), tianfu);
	}

	/**
	 * Opens the item info screen with an action based on the item: equippable items offer EQUIP,
	 * otherwise usable items offer USE, and any other item gets none. The result comes back to
	 * onActivityResult under request code 3.
	 */
	private void openItemInfo(ItemRef item) {
		ItemInfoActivity.ItemInfoAction action = ItemInfoActivity.ItemInfoAction.none;
		boolean enabled = true;
		// When save.stats.paused is set, the action label shows an action-point cost, and that
		// cost is spent here as the screen opens; the result of spendAp decides whether the action
		// is enabled in the screen.
		boolean inFight = gameData.save.stats.paused;
		String actionText = "";
		if (item.item.isEquippable()) {
			int costA = 0;
			if (inFight) {
				costA = gameData.save.database.getActionPoints();
				actionText = getResources().getString(R.string.iteminfo_action_equip_ap, costA);
			} else {
				// When save.stats.paused is not set, items with the fixed tag get a different
				// equip label from the usual one.
				actionText = item.item.info.tag.equals(XorText.unscrambleText("")) ? getResources().getString(R.string.iteminfo_action_zhaochu) : getResources().getString(R.string.iteminfo_action_equip);
			}
			action = ItemInfoActivity.ItemInfoAction.EQUIP;
			// A cost of zero leaves the action enabled without calling spendAp.
			if (inFight && costA > 0) {
				enabled = gameData.save.database.spendAp(costA);
			}
		} else if (item.item.isUsable()) {
			int useCost = 0;
			if (inFight) {
				useCost = gameData.save.database.getUseCost();
				actionText = getResources().getString(R.string.iteminfo_action_use_ap, useCost);
			} else {
				actionText = getResources().getString(R.string.iteminfo_action_use);
			}
			action = ItemInfoActivity.ItemInfoAction.USE;
			if (inFight && useCost > 0) {
				enabled = gameData.save.database.spendAp(useCost);
			}
		}
		// The item's key is what identifies it to the screen; onActivityResult finds the item
		// again from the id it returns.
		Intent intent = CombatDialogs.createItemInfoIntent(getActivity(), item.key.decodeValue(), action, actionText, enabled, null);
		startActivityForResult(intent, 3);
	}

	/**
	 * Redraws every ClassSlot with what it currently holds, or its default image when empty, then
	 * refreshes actions.forces from the session.
	 */
	private void refreshSlots() {
		for (ClassSlot slot : ClassSlot.values()) {
			ImageView slotView = slotImages[slot.ordinal()];
			ImageView overlayView = slotOverlays[slot.ordinal()];
			int defaultResId = slotResIds[slot.ordinal()];
			updateSlotAnimation(slotView, overlayView, defaultResId, session.classSpec.getItemIn(slot));
		}
		// Runs after all slots are redrawn, so it sees the equipment as it stands after the last
		// change.
		actions.forces.refresh(session);
	}

	/**
	 * Returns a device identifier or null. On API 29 (Q) and later it reads a Settings.System
	 * value and keeps its first 9 characters. Earlier versions return null unless a permission
	 * check passes, then use TelephonyManager.getDeviceId and fall back to the settings value when
	 * that is null or empty. Any exception is logged, and if no result was set yet a settings
	 * value is read again and cut to 9 characters when present.
	 */
	public static String getDeviceId(Context context) {
		String result = null;
		try {
			// getSystemService returns Object, so the cast is needed before getDeviceId can be
			// called below.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(XorText.unscrambleText(""));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				return Settings.System.getString(context.getContentResolver(), SoundManager.decode("")).substring(0, 9);
			if (ContextCompat.checkSelfPermission(context, XorText.unscrambleText("")) != PackageManager.PERMISSION_GRANTED) {
				return null;
			}
			result = tm.getDeviceId();
			if (result == null || ("".equals(result))) {
				result = Settings.System.getString(context.getContentResolver(), SoundManager.decode("")).substring(0, 9);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if ("".equals(result) || result == null ) {
				String id = Settings.System.getString(context.getContentResolver(), XorText.unscrambleText(""));
				result = id == null ? null : id.substring(0, 9);
			}
		}
		return result;
	}

	/**
	 * Static accessors let the anonymous listeners built in onCreateView reach this fragment's
	 * fields and private methods through the fragment passed in.
	 */
	public static GameState getSession(HeroInventoryFragment obj) {
		return obj.session;
	}
	/**
	 * Maps an item kind to its display-type string resource; any kind without a case returns an
	 * empty string without reading resources.
	 */
	public static String getDisplayTypeName(Resources resources, Item item) {
		int stringId;
		switch (item.kind) {
			case RARE:
				stringId = R.string.iteminfo_displaytypes_rare;
				break;
			case RARE_01:
				stringId = R.string.iteminfo_displaytypes_rare01;
				break;
			case EXTRAORDINARY:
				stringId = R.string.iteminfo_displaytypes_extraordinary;
				break;
			case EXTRAORDINARY_01:
				stringId = R.string.iteminfo_displaytypes_extraordinary01;
				break;
			case LEGENDARY:
				stringId = R.string.iteminfo_displaytypes_legendary;
				break;
			case LEGENDARY_01:
				stringId = R.string.iteminfo_displaytypes_legendary01;
				break;
			case ORDINARY:
				stringId = R.string.iteminfo_displaytypes_ordinary;
				break;
			case ORDINARY_01:
				stringId = R.string.iteminfo_displaytypes_ordinary01;
				break;
			case QUEST:
				stringId = R.string.iteminfo_displaytypes_quest;
				break;
			case SHENJI:
				stringId = R.string.iteminfo_displaytypes_shenji;
				break;
			case SHENJI_01:
				stringId = R.string.iteminfo_displaytypes_shenji01;
				break;
			case SHENJI_02:
				stringId = R.string.iteminfo_displaytypes_shenji02;
				break;
			case SHENJI_03:
				stringId = R.string.iteminfo_displaytypes_shenji03;
				break;
			default:
				return "";
		}
		return resources.getString(stringId);
	}

	/**
	 * Used by the clear buttons' dialogs to pass game data into the bag operations.
	 */
	public static GameContext getGameData(HeroInventoryFragment obj) {
		return obj.gameData;
	}

	/**
	 * Redraws the whole screen after any change: stats text first, then every slot, then the list,
	 * whose rows are rebound from the adapter's current data.
	 */
	private void refreshAll() {
		updateStatsText();
		refreshSlots();
		notifyAdapterChanged();
	}

	/**
	 * Gives listeners access to the action object.
	 */
	public static GameContext2 getActions(HeroInventoryFragment obj) {
		return obj.actions;
	}
	/**
	 * Called after the clear operations and after an upgrade, so the screen reflects the new
	 * state.
	 */
	public static void requestRefresh(HeroInventoryFragment obj) {
		obj.refreshAll();
	}

	/**
	 * Used by the list tap listener to open the info screen.
	 */
	public static void handleItemClick(HeroInventoryFragment obj, ItemRef item) {
		obj.openItemInfo(item);
	}

	public static InventoryAdapter getAdapter(HeroInventoryFragment obj) {
		return obj.adapter;
	}

	/**
	 * notifyDataSetChanged makes the ListView rebind its visible rows from the adapter's current
	 * data; the adapter must already exist.
	 */
	private void notifyAdapterChanged() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Entry point used by the slot tap listeners.
	 */
	public static void unequipItemFromSlot(HeroInventoryFragment obj, ItemRef item, ClassSlot slot) {
		obj.startUnequipActivity(item, slot);
	}

	/**
	 * Opens the item info screen in UNEQUIP mode for a worn item. When save.stats.paused is set,
	 * the label shows the action-point cost and that cost is spent here; otherwise items with the
	 * fixed tag get their own unequip label.
	 */
	private void startUnequipActivity(ItemRef item, ClassSlot slot) {
		SaveGame save = gameData.save;
		boolean enabled = true;
		boolean inFight = save.stats.paused;
		String allString = "";
		if (inFight) {
			int costB = save.database.getActionPoints();
			allString = getResources().getString(R.string.iteminfo_action_unequip_ap, costB);
			if (costB > 0) {
				enabled = gameData.save.database.spendAp(costB);
			}
		} else {
			allString = item.item.info.tag.equals(SoundManager.decode("")) ? getResources().getString(R.string.iteminfo_action_zhaohui) : getResources().getString(R.string.iteminfo_action_unequip);
		}
		// The slot travels in the intent so onActivityResult can read it back by name and empty
		// the right slot.
		Intent intent = CombatDialogs.createItemInfoIntent(getActivity(), item.key.decodeValue(), ItemInfoActivity.ItemInfoAction.UNEQUIP, allString, enabled, slot);
		startActivityForResult(intent, 3);
	}

	/**
	 * Applies the action chosen in the item info screen (request 3) or a count-based use (request
	 * 11), then redraws everything.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { //当 Intent 返回时
		super.onActivityResult(requestCode, resultCode, data);
		// Same device check as onCreateView: when the session's hash is longer than 3 characters
		// and the save database's hash differs from cachedVersion, a toast is shown and nothing is
		// applied or redrawn.
		if (session.deviceHash.length() > 3 && !gameData.save.database.deviceHash.equals(cachedVersion)) {
			Toast.makeText(getActivity(), SoundManager.decode(""), Toast.LENGTH_LONG).show();
			return;
		}
		Bundle bundle = null;
		switch (requestCode) {
			case 3:
				if (resultCode == Activity.RESULT_OK) {

					// The extras carry the item id, the chosen action name and, for UNEQUIP, the
					// slot name; both names are read with valueOf, which throws on a name that is
					// not a constant of its enum.
					bundle = data.getExtras();
					String id = bundle.getString(XorText.unscrambleText(""));
					ItemRef item = gameData.itemStore.get(id);
					// An unknown id skips the action but still reaches refreshAll after the
					// switch.
					if (item == null) break;

					// For equippable items with any positive power, speed, guard, hp or mp, each
					// of those five values must appear as decimal text somewhere in the item's
					// key, or the method returns without applying or redrawing. The match is by
					// substring: power 5 passes when the key contains 45, and a guard of 0 needs a
					// 0 somewhere in the key.
					if (item != null
							&& item.item.isEquippable()
							&& (item.power.getValue() > 0 || item.speed.getValue() > 0
							|| item.guard.getValue() > 0 || item.hp.getValue() > 0 || item.mp.getValue() > 0)) {
					if (!item.key.decodeValue().contains(Integer.toString(item.power.getValue()))) return;
					if (!item.key.decodeValue().contains(Integer.toString(item.speed.getValue()))) return;
					if (!item.key.decodeValue().contains(Integer.toString(item.guard.getValue()))) return;
					if (!item.key.decodeValue().contains(Integer.toString(item.hp.getValue()))) return;
					if (!item.key.decodeValue().contains(Integer.toString(item.mp.getValue()))) return;
					}

					ItemInfoActivity.ItemInfoAction action = ItemInfoActivity.ItemInfoAction.valueOf(bundle.getString(("")));
					// UNEQUIP uses the slot sent back by the screen; EQUIP picks its slot with
					// resolveSlot, so a second ring or dual-slot item can land in the other hand;
					// USE needs no slot.
					if (action == ItemInfoActivity.ItemInfoAction.UNEQUIP) {
						ClassSlot slot = ClassSlot.valueOf(bundle.getString(("")));
						actions.map.tryUnequip(item, slot);
					} else
					if (action == ItemInfoActivity.ItemInfoAction.EQUIP) {
						ClassSlot slot = resolveSlot(item);
						actions.map.tryEquip(item, slot);
					} else
					if (action == ItemInfoActivity.ItemInfoAction.USE) {
						actions.map.useItem(item);
					}
				}
			break;
			// Request 11 carries an item id and a count for useItemById.
			case 11:
				if (resultCode == Activity.RESULT_OK) {
					bundle = data.getExtras();
					int count = bundle.getInt(SoundManager.decode(""));
					useItemById(bundle.getString(XorText.unscrambleText("")), count);
				}
			break;
		}
		// Reached after either request, including cancelled results and unknown ids, so the screen
		// always reflects the current state.
		refreshAll();
	}

	/**
	 * Handles the bag list's context menu. Each handled entry ends with refreshAll and returns
	 * true; unknown ids go to the base class without a redraw.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		ItemRef ref = null;
		switch (item.getItemId()) {
			// Both entries send the item to its own slot directly, without resolveSlot, so the
			// second hand and the second ring are only reached through the entry below.
			case R.id.inv_menu_equip:
			case R.id.inv_menu_zhaochu:
				ref = getSelectedItem(menuinfo);
				actions.map.tryEquip(ref, ref.item.info.slot);
			break;
			// Main-hand items go to OFF_HAND and rings to RING_RIGHT; for any other slot nothing
			// is equipped, but the screen is still redrawn.
			case R.id.inv_menu_equip_offhand: {
				ref = getSelectedItem(menuinfo);
				if (ref.item.info.slot == ClassSlot.MAIN_HAND) {
					actions.map.tryEquip(ref, ClassSlot.OFF_HAND);
				} else if (ref.item.info.slot == ClassSlot.RING) {
					actions.map.tryEquip(ref, ClassSlot.RING_RIGHT);
				}
			} break;
			case R.id.inv_menu_use:
				ref = getSelectedItem(menuinfo);
				actions.map.useItem(ref);
			break;
			case R.id.inv_menu_info:
				ref = getSelectedItem(menuinfo);
				// Items with the fixed tag open a dialog keyed by a prefix of their key instead of
				// the info screen: the first 10 characters, or 11 when the key is longer and its
				// 11th character matches one of two fixed values. A 15-character key whose 11th
				// character matches gives its first 11.
				if (ref.item.info.tag.equals(XorText.unscrambleText(""))) {
					String key = ref.key.decodeValue().substring(0, 10);
					if (ref.key.decodeValue().length() > 10 && (ref.key.decodeValue().substring(10, 11).equals(SoundManager.decode("")) || ref.key.decodeValue().substring(10, 11).equals(XorText.unscrambleText("")))) {
						key = ref.key.decodeValue().substring(0, 11);
					}

					CombatDialogs.showItemDialog(getActivity(), key, ref.power.getValue());
				} else {
					openItemInfo(getSelectedItem(menuinfo));
				}
			break;
			// Only stores the item; the assign-slot entries then place it at index 0, 1 or 2
			// through setItemAt.
			case R.id.inv_menu_assign:
				selectedItem = getSelectedItem(menuinfo);
			break;
			case R.id.inv_assign_slot1:
				actions.map.setItemAt(selectedItem, 0);
			break;
			case R.id.inv_assign_slot2:
				actions.map.setItemAt(selectedItem, 1);
			break;
			case R.id.inv_assign_slot3:
				actions.map.setItemAt(selectedItem, 2);
			break;
			// Reorders the bag by the item's key; refreshAll then lets the list show the new
			// order.
			case R.id.inv_menu_movetop:
				session.classSpec.moveToTop(getSelectedItem(menuinfo).key.decodeValue());
			break;
			case R.id.inv_menu_movebottom:
				session.classSpec.moveToBottom(getSelectedItem(menuinfo).key.decodeValue());
			break;
			default:
			return super.onContextItemSelected(item);
		}
		refreshAll();
		return true;
	}

	/**
	 * Fetches the shared game objects from the application. When the application reports it is not
	 * ready, the method returns early and gameData, actions, session and cachedVersion keep their
	 * initial values.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// recordTime is given the current time at creation, at view creation and at each start.
		ShusanApplication.recordTime(System.currentTimeMillis());
		ShusanApplication app = ShusanApplication.getInstance(getActivity());
		if (!app.isReady()) return;

		gameData = app.getGameContext();
		actions = app.getContext2();
		session = gameData.save.database;
		// Read once here; later checks compare against this stored value instead of reading the
		// device again.
		cachedVersion = getDeviceId(getActivity());
		buildDeviceKey();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Inflates the layout, wires list taps and long presses, builds the image cache and the
	 * adapter, binds every equipment slot and wires the four buttons. It reads gameData and
	 * session, so onCreate must have set them first.
	 */
	@SuppressLint("SuspiciousIndentation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.heroinfo_inventory, container, false);
		final ListView list = (ListView) root.findViewById(R.id.inventorylist_root);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap opens the info screen for the entry at that position.
				ItemRef item = ((BagEntry) getAdapter(HeroInventoryFragment.this).getItem(position)).itemRef;

				handleItemClick(HeroInventoryFragment.this, item);
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ItemRef item = ((BagEntry) getAdapter(HeroInventoryFragment.this).getItem(position)).itemRef;
				// A long press on an item with the fixed tag opens the same keyed dialog as the
				// info menu entry, using the 10- or 11-character key prefix; any other item is
				// moved to the top of the bag.
				if (item.item.info.tag.equals(ConstantsA.get(""))) {

		        	String key = item.key.decodeValue().substring(0, 10);
		        	if (item.key.decodeValue().length() > 10 && (item.key.decodeValue().substring(10, 11).equals(ConstantsB.decrypt("")) || item.key.decodeValue().substring(10, 11).equals(ConstantsA.get("")))) {
		        		key = item.key.decodeValue().substring(0, 11);
		        	}
		            CombatDialogs.showItemDialog(getActivity(), key, item.power.getValue());
				} else {
					getSession(HeroInventoryFragment.this).classSpec.moveToTop(item.key.decodeValue());
				}
				// Returning true marks the long press as handled, so the list does not go on to
				// show a context menu for it.
				return true;
			}
		});
		// Built before the adapter, which is given these tiles.
		tiles = gameData.loader.buildCacheForClass(session.classSpec, getResources());

		// Device check: a stored hash longer than 3 characters that differs from cachedVersion
		// shows a toast and leaves the list without an adapter.
		if (session.deviceHash.length() > 3 && !gameData.save.database.deviceHash.equals(cachedVersion)) {
			Toast.makeText(getActivity(), XorText.unscrambleText(""), Toast.LENGTH_LONG).show();
			adapterReady = false;
		}
		if (adapterReady) {
		    list.setAdapter(adapter = new InventoryAdapter(getActivity(), gameData.loader, session.classSpec, session, tiles));
		}

		charImage = (ImageView) root.findViewById(R.id.heroinfo_char);
		mokaImage = (ImageView) root.findViewById(R.id.heromoka_char);
		talentText = (TextView) root.findViewById(R.id.heroinfo_stats_tianwu);
		wealthText = (TextView) root.findViewById(R.id.heroinfo_stats_caichan);

		// Each call pairs a slot with its view, overlay view and empty image. HUTOU uses the
		// heromoka_char view, the same view held in mokaImage, so the HUTOU slot and items with
		// the fixed tag draw into one image.
		bindEquipSlot(root, ClassSlot.MAIN_HAND, R.id.heroinfo_worn_weapon, R.id.heroinfo_equip_square07, R.drawable.equip_weapon);
		bindEquipSlot(root, ClassSlot.OFF_HAND, R.id.heroinfo_worn_shield, R.id.heroinfo_equip_square09, R.drawable.equip_shield);
		bindEquipSlot(root, ClassSlot.HEAD, R.id.heroinfo_worn_head, R.id.heroinfo_equip_square01, R.drawable.equip_head);
		bindEquipSlot(root, ClassSlot.BODY, R.id.heroinfo_worn_body, R.id.heroinfo_equip_square02, R.drawable.equip_body);
		bindEquipSlot(root, ClassSlot.FEET, R.id.heroinfo_worn_feet, R.id.heroinfo_equip_square05, R.drawable.equip_feet);
		bindEquipSlot(root, ClassSlot.NECK, R.id.heroinfo_worn_neck, R.id.heroinfo_equip_square03, R.drawable.equip_neck);
		bindEquipSlot(root, ClassSlot.HANDS, R.id.heroinfo_worn_hand, R.id.heroinfo_equip_square04, R.drawable.equip_hand);
		bindEquipSlot(root, ClassSlot.RING, R.id.heroinfo_worn_ringleft, R.id.heroinfo_equip_square08, R.drawable.equip_ring);
		bindEquipSlot(root, ClassSlot.RING_RIGHT, R.id.heroinfo_worn_ringright, R.id.heroinfo_equip_square10, R.drawable.equip_ring);
		bindEquipSlot(root, ClassSlot.YU, R.id.heroinfo_worn_yu, R.id.heroinfo_equip_square06, R.drawable.equip_yu);
		bindEquipSlot(root, ClassSlot.HUTOU, R.id.heromoka_char, R.id.heroinfo_equip_square11, R.drawable.hutou);
		ShusanApplication.recordTime(System.currentTimeMillis());

		// Bound here because updateSlotAnimation draws into it during every refresh.
		charBackground = (ImageView) root.findViewById(R.id.heroinfo_charbg01);

		clearButton1 = (Button) root.findViewById(R.id.heroinfo_qingli01);
		// Each clear button shows a confirmation dialog; choosing No only closes it.
		clearButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(XorDecoderA.decrypt(""));
				builder.setNegativeButton(android.R.string.no,  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}});
				builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On Yes the bag operation runs twice in a row with the session and game
						// data, then the screen is redrawn and the dialog closed.
						getSession(HeroInventoryFragment.this).classSpec.discardItems(getSession(HeroInventoryFragment.this), getGameData(HeroInventoryFragment.this));
						getSession(HeroInventoryFragment.this).classSpec.discardItems(getSession(HeroInventoryFragment.this), getGameData(HeroInventoryFragment.this));
						requestRefresh(HeroInventoryFragment.this);
						dialog.dismiss();
					}
				});
				builder.create().show();
			}});

		clearButton2 = (Button) root.findViewById(R.id.heroinfo_qingli02);
		clearButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(DialogText.decode(""));
				builder.setNegativeButton(android.R.string.no,  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}});
				builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Same pattern as the first button, with sellItems as the bag operation.
						getSession(HeroInventoryFragment.this).classSpec.sellItems(getSession(HeroInventoryFragment.this), getGameData(HeroInventoryFragment.this));
						getSession(HeroInventoryFragment.this).classSpec.sellItems(getSession(HeroInventoryFragment.this), getGameData(HeroInventoryFragment.this));
						requestRefresh(HeroInventoryFragment.this);
						dialog.dismiss();
					}
				});
				builder.create().show();
			}});

		clearButton3 = (Button) root.findViewById(R.id.heroinfo_qingli03);
		clearButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(PromptText.getText(""));
				builder.setNegativeButton(android.R.string.no,  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}});
				builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Same pattern again, with dropItems as the bag operation.
						getSession(HeroInventoryFragment.this).classSpec.dropItems(getSession(HeroInventoryFragment.this), getGameData(HeroInventoryFragment.this));
						getSession(HeroInventoryFragment.this).classSpec.dropItems(getSession(HeroInventoryFragment.this), getGameData(HeroInventoryFragment.this));
						requestRefresh(HeroInventoryFragment.this);
						dialog.dismiss();
					}
				});
				builder.create().show();
			}});

		mibaoButton = (Button) root.findViewById(R.id.heroinfo_mibao01);
		// Raises one stat of the item in the YU slot. After the guards below, the item's kind sets
		// a material cost and per-stat caps; the first stat below its cap is raised by a fixed
		// step, material and gold are taken, and the value is clamped to the cap. A new ItemRef
		// built from the results then replaces the YU item.
		mibaoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast toast;
				ItemRef yuItem = session.classSpec.getItemIn(ClassSlot.YU);

				// Negative gold blocks any upgrade, before the YU slot is even checked.
				if (session.classSpec.gold.getValue() < 0) {
					toast = FancyToast.makeFancyToast(getActivity(), TagXor.xorDecode(""), Toast.LENGTH_LONG, 4, true);
					toast.show();
					return;
				}
				if (yuItem == null) {
					toast = FancyToast.makeFancyToast(getActivity(), TagXor.xorDecode(""), Toast.LENGTH_LONG, 4, true);
					toast.show();
					return;
				}

				// 属性值须与物品标识相符
				if (yuItem.power.getValue() > 0 || yuItem.speed.getValue() > 0
						|| yuItem.guard.getValue() > 0 || yuItem.hp.getValue() > 0 || yuItem.mp.getValue() > 0) {
				// Same substring test as in onActivityResult: with power 30, a key containing 130
				// passes. Failing any one of the five checks returns silently, with no toast.
				if (!yuItem.key.decodeValue().contains(Integer.toString(yuItem.power.getValue()))) return;
				if (!yuItem.key.decodeValue().contains(Integer.toString(yuItem.speed.getValue()))) return;
				if (!yuItem.key.decodeValue().contains(Integer.toString(yuItem.guard.getValue()))) return;
				if (!yuItem.key.decodeValue().contains(Integer.toString(yuItem.hp.getValue()))) return;
				if (!yuItem.key.decodeValue().contains(Integer.toString(yuItem.mp.getValue()))) return;
				}
				new ObfuscatedCounter(2);

				// Extra guard cap from the first matching tag: 400, 800, 1200 or 1600, and 0 when
				// none matches. A LEGENDARY item with 800 may reach a guard of 885.
				int check = 0;
				if (yuItem.tags.decodeValue().contains(StringXor.xorDecode(""))) {
					check = 400;
				} else
				if (yuItem.tags.decodeValue().contains(TagXor.xorDecode(""))) {
					check = 800;
				} else
				if (yuItem.tags.decodeValue().contains(StringXor.xorDecode(""))) {
					check = 1200;
				} else
				if (yuItem.tags.decodeValue().contains(TagXor.xorDecode(""))) {
					check = 1600;
				}
				// Only the ten listed kinds can be upgraded; any other kind gets a toast and no
				// change.
				if (yuItem.item.kind != ItemKind.LEGENDARY && yuItem.item.kind != ItemKind.LEGENDARY_01
						&& yuItem.item.kind != ItemKind.EXTRAORDINARY && yuItem.item.kind != ItemKind.EXTRAORDINARY_01
						&& yuItem.item.kind != ItemKind.RARE && yuItem.item.kind != ItemKind.RARE_01
						&& yuItem.item.kind != ItemKind.SHENJI && yuItem.item.kind != ItemKind.SHENJI_01
						&& yuItem.item.kind != ItemKind.SHENJI_02 && yuItem.item.kind != ItemKind.SHENJI_03) {
					toast = FancyToast.makeFancyToast(getActivity(), StringXor.xorDecode(""), Toast.LENGTH_LONG, 4, true);
					toast.show();
					return;
				}
				StringXor.xorDecode("");
				// One of five tags selects the suffix written into the rebuilt tag text; an item
				// with none of them gets a toast and no upgrade.
				String tagSuffixKey;
				if (yuItem.tags.decodeValue().contains(TagXor.xorDecode(""))) {
					tagSuffixKey = "";
				} else if (yuItem.tags.decodeValue().contains(TagXor.xorDecode(""))) {
					tagSuffixKey = "";
				} else if (yuItem.tags.decodeValue().contains(TagXor.xorDecode(""))) {
					tagSuffixKey = "";
				} else if (yuItem.tags.decodeValue().contains(TagXor.xorDecode(""))) {
					tagSuffixKey = "";
				} else if (yuItem.tags.decodeValue().contains(TagXor.xorDecode(""))) {
					tagSuffixKey = "";
				} else {
					toast = FancyToast.makeFancyToast(getActivity(), TagXor.xorDecode(""), Toast.LENGTH_LONG, 4, true);
					toast.show();
					return;
				}

				// The suffix is derived once here and shared by every branch below.
				String tagSuffix = StringXor.xorDecode(tagSuffixKey);
				// LEGENDARY: cost 1, with caps of power 50, speed 150, guard 85 plus the tag
				// bonus, hp 18 and mp 12.
				if (yuItem.item.kind == ItemKind.LEGENDARY) {
					ObfuscatedCounter cost = new ObfuscatedCounter(1);
					// Stats are tried in the order power, speed, guard, hp, mp, and the first one
					// below its cap is chosen. Every branch tests the same count, so too little
					// material falls through to the final else.
					if (yuItem.power.getValue() < 50 && session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
						// A second held-item count must also reach the cost. When it does not,
						// nothing changes in this branch, and execution still continues to the
						// rebuild and replacement after the kind checks.
						if (session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
							// Power rises by 15, then the material is consumed and gold reduced by
							// cost times 8888.
							yuItem.power = yuItem.power.add(15);
							session.classSpec.consumeItems(StringXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							// Clamp to the cap: power 40 plus 15 is 55, cut to 50, and gold drops
							// by 1 × 8888 = 8888.
							if (yuItem.power.getValue() > 50) {
								yuItem.power = new ObfuscatedCounter(50);
							}
							// Tags are rebuilt from the item name, the chosen suffix, a separator
							// and one third of the new score by integer division; a score of 100
							// writes 33.
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + TagXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.speed.getValue() < 150 && session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
							yuItem.speed = yuItem.speed.add(50);
							session.classSpec.consumeItems(StringXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.speed.getValue() > 150) {
								yuItem.speed = new ObfuscatedCounter(150);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + TagXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.guard.getValue() < 85 + check && session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
							yuItem.guard = yuItem.guard.add(20);
							session.classSpec.consumeItems(StringXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.guard.getValue() > 85 + check) {
								yuItem.guard = new ObfuscatedCounter(85 + check);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + TagXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.hp.getValue() < 18 && session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
							yuItem.hp = yuItem.hp.add(4);
							session.classSpec.consumeItems(StringXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.hp.getValue() > 18) {
								yuItem.hp = new ObfuscatedCounter(18);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + TagXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.mp.getValue() < 12 && session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
							yuItem.mp = yuItem.mp.add(3);
							session.classSpec.consumeItems(StringXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.mp.getValue() > 12) {
								yuItem.mp = new ObfuscatedCounter(12);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + TagXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else {
						// Every stat is at its cap, or the material is short: a toast is shown and
						// the method stops without changes.
						toast = FancyToast.makeFancyToast(getActivity(), StringXor.xorDecode(""), Toast.LENGTH_LONG, 4, true);
						toast.show();
						return;
					}
				} else if (yuItem.item.kind == ItemKind.LEGENDARY_01) {
					// LEGENDARY_01: cost 2 (17776 gold per upgrade), with caps of power 60, speed
					// 200, guard 100 plus the bonus, hp 20 and mp 14.
					ObfuscatedCounter cost = new ObfuscatedCounter(2);
					if (yuItem.power.getValue() < 60 && session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
							yuItem.power = yuItem.power.add(15);
							session.classSpec.consumeItems(TagXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.power.getValue() > 60) {
								yuItem.power = new ObfuscatedCounter(60);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + StringXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.speed.getValue() < 200 && session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
							yuItem.speed = yuItem.speed.add(50);
							session.classSpec.consumeItems(TagXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.speed.getValue() > 200) {
								yuItem.speed = new ObfuscatedCounter(200);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + StringXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.guard.getValue() < 100 + check && session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
							yuItem.guard = yuItem.guard.add(20);
							session.classSpec.consumeItems(TagXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.guard.getValue() > 100 + check) {
								yuItem.guard = new ObfuscatedCounter(100 + check);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + StringXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.hp.getValue() < 20 && session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
							yuItem.hp = yuItem.hp.add(4);
							session.classSpec.consumeItems(TagXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.hp.getValue() > 20) {
								yuItem.hp = new ObfuscatedCounter(20);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + StringXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.mp.getValue() < 14 && session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
							yuItem.mp = yuItem.mp.add(3);
							session.classSpec.consumeItems(TagXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.mp.getValue() > 14) {
								yuItem.mp = new ObfuscatedCounter(14);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + StringXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else {
						toast = FancyToast.makeFancyToast(getActivity(), TagXor.xorDecode(""), Toast.LENGTH_LONG, 4, true);
						toast.show();
						return;
					}
				} else if (yuItem.item.kind == ItemKind.EXTRAORDINARY) {
					// EXTRAORDINARY: cost 4, so each upgrade takes 4 materials and 4 × 8888 =
					// 35552 gold; caps are power 70, speed 350, guard 120 plus the bonus, hp 22
					// and mp 16.
					ObfuscatedCounter cost = new ObfuscatedCounter(4);
					if (yuItem.power.getValue() < 70 && session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
							yuItem.power = yuItem.power.add(15);
							session.classSpec.consumeItems(StringXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.power.getValue() > 70) {
								yuItem.power = new ObfuscatedCounter(70);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + TagXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.speed.getValue() < 350 && session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
							yuItem.speed = yuItem.speed.add(50);
							session.classSpec.consumeItems(StringXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.speed.getValue() > 350) {
								yuItem.speed = new ObfuscatedCounter(350);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + TagXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.guard.getValue() < 120 + check && session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
							yuItem.guard = yuItem.guard.add(20);
							session.classSpec.consumeItems(StringXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.guard.getValue() > 120 + check) {
								yuItem.guard = new ObfuscatedCounter(120 + check);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + TagXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.hp.getValue() < 22 && session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
							yuItem.hp = yuItem.hp.add(4);
							session.classSpec.consumeItems(StringXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.hp.getValue() > 22) {
								yuItem.hp = new ObfuscatedCounter(22);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + TagXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.mp.getValue() < 16 && session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
							yuItem.mp = yuItem.mp.add(3);
							session.classSpec.consumeItems(StringXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.mp.getValue() > 16) {
								yuItem.mp = new ObfuscatedCounter(16);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + TagXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else {
						toast = FancyToast.makeFancyToast(getActivity(), StringXor.xorDecode(""), Toast.LENGTH_LONG, 4, true);
						toast.show();
						return;
					}
				} else if (yuItem.item.kind == ItemKind.EXTRAORDINARY_01) {
					// EXTRAORDINARY_01: cost 8 (71104 gold), and speed now rises by 60; caps are
					// power 100, speed 500, guard 160 plus the bonus, hp 28 and mp 22.
					ObfuscatedCounter cost = new ObfuscatedCounter(8);
					if (yuItem.power.getValue() < 100 && session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
							yuItem.power = yuItem.power.add(15);
							session.classSpec.consumeItems(TagXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.power.getValue() > 100) {
								yuItem.power = new ObfuscatedCounter(100);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + StringXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.speed.getValue() < 500 && session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
							yuItem.speed = yuItem.speed.add(60);
							session.classSpec.consumeItems(TagXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.speed.getValue() > 500) {
								yuItem.speed = new ObfuscatedCounter(500);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + StringXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.guard.getValue() < 160 + check && session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
							yuItem.guard = yuItem.guard.add(20);
							session.classSpec.consumeItems(TagXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.guard.getValue() > 160 + check) {
								yuItem.guard = new ObfuscatedCounter(160 + check);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + StringXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.hp.getValue() < 28 && session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
							yuItem.hp = yuItem.hp.add(4);
							session.classSpec.consumeItems(TagXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.hp.getValue() > 28) {
								yuItem.hp = new ObfuscatedCounter(28);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + StringXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.mp.getValue() < 22 && session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
							yuItem.mp = yuItem.mp.add(3);
							session.classSpec.consumeItems(TagXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.mp.getValue() > 22) {
								yuItem.mp = new ObfuscatedCounter(22);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + StringXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else {
						toast = FancyToast.makeFancyToast(getActivity(), TagXor.xorDecode(""), Toast.LENGTH_LONG, 4, true);
						toast.show();
						return;
					}
				} else if (yuItem.item.kind == ItemKind.RARE) {
					// RARE: cost 12 (106656 gold), with caps of power 120, speed 560, guard 200
					// plus the bonus, hp 30 and mp 25.
					ObfuscatedCounter cost = new ObfuscatedCounter(12);
					if (yuItem.power.getValue() < 120 && session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
							yuItem.power = yuItem.power.add(15);
							session.classSpec.consumeItems(StringXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.power.getValue() > 120) {
								yuItem.power = new ObfuscatedCounter(120);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + TagXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.speed.getValue() < 560 && session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
							yuItem.speed = yuItem.speed.add(60);
							session.classSpec.consumeItems(StringXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.speed.getValue() > 560) {
								yuItem.speed = new ObfuscatedCounter(560);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + TagXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.guard.getValue() < 200 + check && session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
							yuItem.guard = yuItem.guard.add(20);
							session.classSpec.consumeItems(StringXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.guard.getValue() > 200 + check) {
								yuItem.guard = new ObfuscatedCounter(200 + check);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + TagXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.hp.getValue() < 30 && session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
							yuItem.hp = yuItem.hp.add(4);
							session.classSpec.consumeItems(StringXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.hp.getValue() > 30) {
								yuItem.hp = new ObfuscatedCounter(30);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + TagXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.mp.getValue() < 25 && session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
							yuItem.mp = yuItem.mp.add(3);
							session.classSpec.consumeItems(StringXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.mp.getValue() > 25) {
								yuItem.mp = new ObfuscatedCounter(25);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + TagXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else {
						toast = FancyToast.makeFancyToast(getActivity(), StringXor.xorDecode(""), Toast.LENGTH_LONG, 4, true);
						toast.show();
						return;
					}
				} else if (yuItem.item.kind == ItemKind.RARE_01) {
					// RARE_01: cost 10 (88880 gold), with caps of power 100, speed 420, guard 140
					// plus the bonus, hp 28 and mp 22.
					ObfuscatedCounter cost = new ObfuscatedCounter(10);
					if (yuItem.power.getValue() < 100 && session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
							yuItem.power = yuItem.power.add(15);
							session.classSpec.consumeItems(TagXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.power.getValue() > 100) {
								yuItem.power = new ObfuscatedCounter(100);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + StringXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.speed.getValue() < 420 && session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
							yuItem.speed = yuItem.speed.add(60);
							session.classSpec.consumeItems(TagXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.speed.getValue() > 420) {
								yuItem.speed = new ObfuscatedCounter(420);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + StringXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.guard.getValue() < 140 + check && session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
							// Guard rises by 15 for this kind, not by the 20 that every other kind
							// uses.
							yuItem.guard = yuItem.guard.add(15);
							session.classSpec.consumeItems(TagXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.guard.getValue() > 140 + check) {
								yuItem.guard = new ObfuscatedCounter(140 + check);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + StringXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.hp.getValue() < 28 && session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
							yuItem.hp = yuItem.hp.add(4);
							session.classSpec.consumeItems(TagXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.hp.getValue() > 28) {
								yuItem.hp = new ObfuscatedCounter(28);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + StringXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.mp.getValue() < 22 && session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
							yuItem.mp = yuItem.mp.add(3);
							session.classSpec.consumeItems(TagXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.mp.getValue() > 22) {
								yuItem.mp = new ObfuscatedCounter(22);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + StringXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else {
						toast = FancyToast.makeFancyToast(getActivity(), TagXor.xorDecode(""), Toast.LENGTH_LONG, 4, true);
						toast.show();
						return;
					}
				} else if (yuItem.item.kind == ItemKind.SHENJI) {
					// SHENJI: cost 12 (106656 gold), with caps of power 110, speed 480, guard 155
					// plus the bonus, hp 30 and mp 24.
					ObfuscatedCounter cost = new ObfuscatedCounter(12);
					if (yuItem.power.getValue() < 110 && session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
							yuItem.power = yuItem.power.add(15);
							session.classSpec.consumeItems(StringXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.power.getValue() > 110) {
								yuItem.power = new ObfuscatedCounter(110);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + TagXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.speed.getValue() < 480 && session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
							yuItem.speed = yuItem.speed.add(60);
							session.classSpec.consumeItems(StringXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.speed.getValue() > 480) {
								yuItem.speed = new ObfuscatedCounter(480);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + TagXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.guard.getValue() < 155 + check && session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
							yuItem.guard = yuItem.guard.add(20);
							session.classSpec.consumeItems(StringXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.guard.getValue() > 155 + check) {
								yuItem.guard = new ObfuscatedCounter(155 + check);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + TagXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.hp.getValue() < 30 && session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
							yuItem.hp = yuItem.hp.add(4);
							session.classSpec.consumeItems(StringXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.hp.getValue() > 30) {
								yuItem.hp = new ObfuscatedCounter(30);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + TagXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.mp.getValue() < 24 && session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
							yuItem.mp = yuItem.mp.add(3);
							session.classSpec.consumeItems(StringXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.mp.getValue() > 24) {
								yuItem.mp = new ObfuscatedCounter(24);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + TagXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else {
						toast = FancyToast.makeFancyToast(getActivity(), StringXor.xorDecode(""), Toast.LENGTH_LONG, 4, true);
						toast.show();
						return;
					}
				} else if (yuItem.item.kind == ItemKind.SHENJI_01) {
					// SHENJI_01: cost 14 (124432 gold), with caps of power 120, speed 540, guard
					// 170 plus the bonus, hp 32 and mp 26.
					ObfuscatedCounter cost = new ObfuscatedCounter(14);
					if (yuItem.power.getValue() < 120 && session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
							yuItem.power = yuItem.power.add(15);
							session.classSpec.consumeItems(TagXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.power.getValue() > 120) {
								yuItem.power = new ObfuscatedCounter(120);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + StringXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.speed.getValue() < 540 && session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
							yuItem.speed = yuItem.speed.add(60);
							session.classSpec.consumeItems(TagXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.speed.getValue() > 540) {
								yuItem.speed = new ObfuscatedCounter(540);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + StringXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.guard.getValue() < 170 + check && session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
							yuItem.guard = yuItem.guard.add(20);
							session.classSpec.consumeItems(TagXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.guard.getValue() > 170 + check) {
								yuItem.guard = new ObfuscatedCounter(170 + check);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + StringXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.hp.getValue() < 32 && session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
							yuItem.hp = yuItem.hp.add(4);
							session.classSpec.consumeItems(TagXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.hp.getValue() > 32) {
								yuItem.hp = new ObfuscatedCounter(32);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + StringXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.mp.getValue() < 26 && session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
							yuItem.mp = yuItem.mp.add(3);
							session.classSpec.consumeItems(TagXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.mp.getValue() > 26) {
								yuItem.mp = new ObfuscatedCounter(26);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + StringXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else {
						toast = FancyToast.makeFancyToast(getActivity(), TagXor.xorDecode(""), Toast.LENGTH_LONG, 4, true);
						toast.show();
						return;
					}
				} else if (yuItem.item.kind == ItemKind.SHENJI_02) {
					// SHENJI_02: cost 16 (142208 gold), with caps of power 130, speed 600, guard
					// 185 plus the bonus, hp 34 and mp 28.
					ObfuscatedCounter cost = new ObfuscatedCounter(16);
					if (yuItem.power.getValue() < 130 && session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
							yuItem.power = yuItem.power.add(15);
							session.classSpec.consumeItems(StringXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.power.getValue() > 130) {
								yuItem.power = new ObfuscatedCounter(130);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + TagXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.speed.getValue() < 600 && session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
							yuItem.speed = yuItem.speed.add(60);
							session.classSpec.consumeItems(StringXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.speed.getValue() > 600) {
								yuItem.speed = new ObfuscatedCounter(600);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + TagXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.guard.getValue() < 185 + check && session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
							yuItem.guard = yuItem.guard.add(20);
							session.classSpec.consumeItems(StringXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.guard.getValue() > 185 + check) {
								yuItem.guard = new ObfuscatedCounter(185 + check);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + TagXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.hp.getValue() < 34 && session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
							yuItem.hp = yuItem.hp.add(4);
							session.classSpec.consumeItems(StringXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.hp.getValue() > 34) {
								yuItem.hp = new ObfuscatedCounter(34);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + TagXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else if (yuItem.mp.getValue() < 28 && session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
							yuItem.mp = yuItem.mp.add(3);
							session.classSpec.consumeItems(StringXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.mp.getValue() > 28) {
								yuItem.mp = new ObfuscatedCounter(28);
							}
							yuItem.tags = new Scrambler(yuItem.item.name + tagSuffix + TagXor.xorDecode("") + yuItem.calcScore(yuItem.power.getValue(), yuItem.speed.getValue(), yuItem.guard.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), yuItem.resist.getValue(), yuItem.crit.getValue(), yuItem.item) / 3);
						}
					} else {
						toast = FancyToast.makeFancyToast(getActivity(), StringXor.xorDecode(""), Toast.LENGTH_LONG, 4, true);
						toast.show();
						return;
					}
				} else if (yuItem.item.kind == ItemKind.SHENJI_03) {
					// SHENJI_03: cost 20 (177760 gold), with caps of power 140, speed 660, guard
					// 200 plus the bonus, hp 36 and mp 30. These branches do not rebuild tags, so
					// the replacement item carries the existing tag text.
					ObfuscatedCounter cost = new ObfuscatedCounter(20);
					if (yuItem.power.getValue() < 140 && session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
							yuItem.power = yuItem.power.add(15);
							session.classSpec.consumeItems(TagXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.power.getValue() > 140) {
								yuItem.power = new ObfuscatedCounter(140);
							}
						}
					} else if (yuItem.speed.getValue() < 660 && session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
							yuItem.speed = yuItem.speed.add(60);
							session.classSpec.consumeItems(StringXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.speed.getValue() > 660) {
								yuItem.speed = new ObfuscatedCounter(660);
							}
						}
					} else if (yuItem.guard.getValue() < 200 + check && session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
							yuItem.guard = yuItem.guard.add(20);
							session.classSpec.consumeItems(TagXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.guard.getValue() > 200 + check) {
								yuItem.guard = new ObfuscatedCounter(200 + check);
							}
						}
					} else if (yuItem.hp.getValue() < 36 && session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
							yuItem.hp = yuItem.hp.add(4);
							session.classSpec.consumeItems(StringXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.hp.getValue() > 36) {
								yuItem.hp = new ObfuscatedCounter(36);
							}
						}
					} else if (yuItem.mp.getValue() < 30 && session.classSpec.countItems(TagXor.xorDecode("")) >= cost.getValue()) {
						if (session.classSpec.countItems(StringXor.xorDecode("")) >= cost.getValue()) {
							yuItem.mp = yuItem.mp.add(3);
							session.classSpec.consumeItems(TagXor.xorDecode(""), cost.getValue());
							session.classSpec.changeWealth(-cost.getValue() * 8888);
							if (yuItem.mp.getValue() > 30) {
								yuItem.mp = new ObfuscatedCounter(30);
							}
						}
					} else {
						toast = FancyToast.makeFancyToast(getActivity(), StringXor.xorDecode(""), Toast.LENGTH_LONG, 4, true);
						toast.show();
						return;
					}
				}

				// Sum of the five stats that can be upgraded; 50, 150, 85, 18 and 12 give 315.
				int total = yuItem.power.getValue() + yuItem.speed.getValue() + yuItem.guard.getValue() + yuItem.hp.getValue() + yuItem.mp.getValue();
				// Stored on the item so the sum passed to the new ItemRef matches the stats after
				// the upgrade.
				yuItem.sum = new ObfuscatedCounter(total);
				new Random().nextInt(1888);
				// A fresh ItemRef is built from the item, the five stats, the sum and the tag
				// text; the constructor positions not taken from these receive 0.
				ItemRef addItem = new ItemRef(yuItem.item, yuItem.power.getValue(), yuItem.hp.getValue(), yuItem.mp.getValue(), 0, 0, 0, yuItem.guard.getValue(), yuItem.speed.getValue(), 0, yuItem.sum.getValue(), yuItem.tags.decodeValue());
				// The new entry takes the place of the YU item, and the redraw that follows shows
				// the changed stats and score band.
				actions.map.replaceItem(session, ClassSlot.YU, addItem);
				requestRefresh(HeroInventoryFragment.this);
				toast = FancyToast.makeFancyToast(getActivity(), TagXor.xorDecode(""), Toast.LENGTH_LONG, 4, true);
				toast.show();
			}
		});

		return root;
	}


	/**
	 * Redraws at each start so the screen matches the current save; skipped when the device check
	 * left the list without an adapter.
	 */
	@Override
	public void onStart() {
		super.onStart();
		ShusanApplication.recordTime(System.currentTimeMillis());
		if (adapterReady) {
			refreshAll();
		}
	}

}
