/*
 * Builds and shows the dialogs and Intents that several screens share. Dialogs opened through
 * show() are kept by a weak reference, so resetDialog can dismiss whichever of them is still up;
 * only the latest is tracked. Button handlers act through the GameContext2 controllers passed in:
 * shop starts or stops a fight, map moves loot, view redraws the slots. All loot texts come from
 * describe, which lists gold first and then one line per item.
 */
package com.valledor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.activity.BulkSelectionActivity;
import com.dalrodex.jianrpg2.activity.ItemInfoActivity;
import com.dalrodex.jianrpg2.activity.LevelUpActivity;
import com.dalrodex.jianrpg2.activity.LoadSaveActivity;

import java.lang.ref.WeakReference;
import java.util.Collection;

/** The game's dialogs that several screens open. */
public final class CombatDialogs {
    /** The dialog of the main screen shown last, so that a reset can close it. */
    private static WeakReference<Dialog> shown;

    /**
     * Only static members; the class is never instantiated.
     */
    private CombatDialogs() {
    }

    /** Opens the save slots in load mode; the chosen slot comes back as request 9's result. */
    public static void showLoadDialog(Activity activity) {
        Intent intent = new Intent(activity, LoadSaveActivity.class);
        // The caller's onActivityResult must look for request code 9 to receive the chosen slot.
        activity.startActivityForResult(intent, 9);
    }

    /*
     * The online screens the hero screen's last tab opens (requests 8 and 9, whose results it ignores).
     * They are named, not referenced, since they need the cloud SDK: guai is the monster list; the
     * other three targets are not named anywhere in the source, so they are guesses (see the report).
     */
    public static Intent buildWeixinIntent(Activity activity) {
        // These targets are given as class-name strings, not class references. If no such activity
        // is declared, starting the intent throws ActivityNotFoundException.
        return new Intent().setClassName(activity, "com.dalrodex.jianrpg2.activity.jianghu");
    }

    public static Intent buildWeixin02Intent(Activity activity) {
        return new Intent().setClassName(activity, "com.dalrodex.jianrpg2.activity.jianghu02");
    }

    public static Intent buildDashiIntent(Activity activity) {
        return new Intent().setClassName(activity, "com.dalrodex.jianrpg2.activity.shusan");
    }

    public static Intent buildGuaiIntent(Activity activity) {
        return new Intent().setClassName(activity, "com.dalrodex.jianrpg2.activity.guai");
    }

    /** The level-up screen, where the hero spends a new level on a boost (HeroInfoFragment's request 6). */
    public static Intent levelUpIntent(Activity activity) {
        return new Intent(activity, LevelUpActivity.class);
    }

    /** The item's info screen with the action its button offers (the inventory tab's request 3). */
    public static Intent createItemInfoIntent(Activity activity, String itemId, ItemInfoActivity.ItemInfoAction action,
                                              String buttonText, boolean enabled, ClassSpec.ClassSlot slot) {
        return ItemInfoActivity.createIntent(activity, itemId, action, buttonText, enabled, slot);
    }

    /** Extras of the screens opened for a monster of the map (its cell) and of the quantity screen. */
    public static final String EXTRA_X = "x", EXTRA_Y = "y", EXTRA_ITEM = "item", EXTRA_COUNT = "count";

    /** The monster of the current map that the screen was opened for: the one at the intent's cell, or null. */
    public static Encounter getEncounter(Intent intent, GameContext context) {
        // A missing extra makes that coordinate -1, which is passed to getNpcAt as it stands.
        return context.save.player.getNpcAt(intent.getIntExtra(EXTRA_X, -1), intent.getIntExtra(EXTRA_Y, -1));
    }

    /** The quantity screen of the shop lists (request 9): how many of the item, at most max; it answers the item id and the count. */
    public static Intent quantityIntent(Activity activity, String itemId, int max) {
        // The upper limit travels under EXTRA_COUNT.
        return new Intent(activity, BulkSelectionActivity.class).putExtra(EXTRA_ITEM, itemId).putExtra(EXTRA_COUNT, max);
    }

    /** Shows the item of the given id with the given power (a special item's long press on the inventory tab). */
    public static void showItemDialog(Activity activity, String itemKey, int power) {
        // The title falls back to the raw key when the item or its name is missing. The power is
        // shown as a plain number.
        Item item = ShusanApplication.from(activity).getGameContext().items.getEntry(itemKey);
        new AlertDialog.Builder(activity)
                .setTitle(item != null && item.name != null ? item.name : itemKey)
                .setMessage(Integer.toString(power))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Tells that this version of the game is new on the device. */
    public static void showWarningDialog(Activity activity) {
        String version;
        try {
            // If the package lookup fails, the notice is still shown, formatted with no version
            // text.
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        // This dialog is shown directly, not through show(), so resetDialog does not close it.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(activity.getString(R.string.version_notice, version))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static void show(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        // A weak reference lets the dialog, and the activity it holds, be collected once closed.
        // Each call replaces the previous one, so only the latest dialog can be reset.
        shown = new WeakReference<Dialog>(dialog);
        dialog.show();
    }

    /** The game was reset under the main screen: the dialog it showed is closed. */
    public static void resetDialog(Activity activity, GameContext2 controllers) {
        // The reference may already be cleared. dismiss is called only on a dialog still showing,
        // and the field is emptied either way.
        Dialog dialog = shown != null ? shown.get() : null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        shown = null;
    }

    /** The hero reached a resting place: resting gives the hit points back and makes it the place to come back to. */
    public static void showRestDialog(final Activity activity, final GameContext2 controllers, final MessageEvent event) {
        show(new AlertDialog.Builder(activity)
                .setMessage(R.string.dialog_rest_question)
                .setPositiveButton(R.string.dialog_rest_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The context is fetched when the button is pressed, not when the dialog
                        // is built, so it reflects the state at that moment.
                        GameContext context = MapNavigator.getContext(controllers.items);
                        GameState hero = context.save.database;
                        hero.mp.refresh();
                        // Hit points are always refilled, but the return point is set only while a
                        // zone is loaded.
                        if (context.save.player != null) {
                            hero.setMap(context.save.player.zoneName, event.key);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null));
    }

    /** The hero stepped on a monster: fight it (the fight starts as the monster screen's OK would) or leave it. */
    public static void showMonsterDialog(Activity activity, final GameContext2 controllers, final Encounter encounter) {
        show(new AlertDialog.Builder(activity)
                .setTitle(encounter.getName())
                .setMessage(activity.getString(R.string.dialog_monster_question, encounter.getName(),
                        encounter.getMp(), encounter.getMaxMp()))
                .setPositiveButton(R.string.dialog_monster_attack, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Attack starts the fight through onCycleEnd(0).
                        controllers.shop.onCycleEnd(0);
                    }
                })
                .setNegativeButton(R.string.dialog_monster_leave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        controllers.shop.stopBattle(false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling, by the back key or a touch outside, does the same as Leave,
                        // so every way out without attacking stops the battle.
                        controllers.shop.stopBattle(false);
                    }
                }));
    }

    /** A bag that the hero did not pick up at once: its contents, taken with one button. */
    public static void showBagDialog(Activity activity, final GameContext2 controllers, GameContext context,
                                  final SaveState bag, String text) {
        show(new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_loot_title)
                .setMessage(text)
                .setPositiveButton(R.string.dialog_loot_takeall, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both map calls get the same bag, discardItemCore first and addItem
                        // second.
                        controllers.map.discardItemCore(bag);
                        controllers.map.addItem(bag);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null));
    }

    /** The loot of a won fight that was not taken at once (merged into one bag): taken with one button. */
    public static void showLootDialog(Activity activity, final GameContext2 controllers, GameContext context,
                                final Collection<SaveState> bags, SaveState merged, String title) {
        show(new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(describe(activity, merged))
                .setPositiveButton(R.string.dialog_loot_takeall, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same order as the single bag: discardAll, then moveAll, over every
                        // bag in the collection.
                        controllers.map.discardAll(bags);
                        controllers.map.moveAll(bags);
                        controllers.view.refreshSlots();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel has a listener only to redraw the slots, so the slot view is
                        // refreshed whichever button closes the dialog.
                        controllers.view.refreshSlots();
                    }
                }));
    }

    /** The gold and the items of a bag, one per line; "" when it holds nothing. */
    private static String describe(Activity activity, SaveState bag) {
        StringBuilder text = new StringBuilder();
        // The gold line appears only when there is gold. Each item line gets a newline only when
        // text already has content, so the result never starts with a blank line: no gold and two
        // items give two lines.
        if (bag.secondaryCounter.getValue() > 0) {
            text.append(activity.getString(R.string.dialog_loot_gold, bag.secondaryCounter.getValue()));
        }
        for (BagEntry entry : bag.database.entries) {
            if (text.length() > 0) {
                text.append('\n');
            }
            // Every entry of the bag must have an itemRef with an item, since both are
            // dereferenced without a check.
            text.append(activity.getString(R.string.dialog_loot_item, entry.itemRef.item.getName(),
                    entry.count.getValue()));
        }
        return text.toString();
    }

    /** The text of a bag the hero stepped on. */
    public static String buildLabel(Activity activity, SaveState bag) {
        return describe(activity, bag);
    }

    /** The text of a bag the hero picked up at once; "" for an empty bag. */
    public static String buildRemoved(Activity activity, SaveState bag) {
        String items = describe(activity, bag);
        // An empty bag gives "", so the caller can tell there is nothing to report; otherwise the
        // item list is wrapped in the picked-up text.
        return items.length() == 0 ? "" : activity.getString(R.string.dialog_loot_pickedup, items);
    }

    /** The text of a won fight's loot taken at once: the experience gained and what was found. */
    public static String buildMessage(Activity activity, SaveState loot, int exp) {
        String items = describe(activity, loot);
        String gained = activity.getString(R.string.dialog_loot_exp, exp);
        // With 15 experience and no items only the experience line is returned; otherwise the
        // picked-up list follows on a new line.
        return items.length() == 0 ? gained : gained + "\n" + activity.getString(R.string.dialog_loot_pickedup, items);
    }

    /** The title of a won fight's loot dialog: the experience gained. */
    public static String buildTitle(Activity activity, SaveState loot, int exp) {
        // loot is not read; the title depends only on exp.
        return activity.getString(R.string.dialog_loot_exp, exp);
    }
}
