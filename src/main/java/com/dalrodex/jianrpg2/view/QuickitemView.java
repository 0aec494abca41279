/*
 * Creates one SlotButton per quick slot, taking the count from a fresh ClassSpec's slots array,
 * and reads the saved slots from context.save.database.classSpec whenever update runs. A tap goes
 * through use: for a filled slot it asks controllers.map to use the item, and for an empty slot it
 * opens pick. pick stores the slot in target and shows a dialog whose QuickItemAdapter rows call
 * itemManager.moveItem; that method stores the item, dismisses the dialog and refreshes the bar. A
 * long press builds the context menu in createMenu, and the button's ListContextInfo carries the
 * slot number.
 */
package com.dalrodex.jianrpg2.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.valledor.ClassSpec;
import com.valledor.GameContext;
import com.valledor.GameContext2;
import com.valledor.BagEntry;
import com.valledor.ItemRef;
import com.valledor.ItemSelectionListener;
import com.valledor.ListContextInfo;
import com.valledor.ScreenSettings;
import com.valledor.QuickItemAdapter;

import java.util.List;

/**
 * The quick-item bar of the main screen: one button per quick slot showing the item put there. A tap
 * uses the item; a tap on an empty slot lists the bag (QuickItemAdapter) to pick the slot's item; a long
 * press opens the slot's menu to put an item of the bag there or to take it away (the activity's context
 * menu, quick_menu_*).
 */
public final class QuickitemView extends LinearLayout {
    /**
     * Elsewhere in this class, context means the GameContext, but inside the constructor it means
     * the Android Context parameter.
     */
    private final GameContext context;
    private final GameContext2 controllers;
    private final SlotButton[] buttons;
    private ItemSelectionListener listener;
    private ScreenSettings settings;
    /** The slot the bag list is open for, and that list. */
    private int target;
    private Dialog picker;
    /** What a bag row of QuickItemAdapter acts on: getOwner(view).itemManager.moveItem(item, getTarget(view)). */
    public final ItemManager itemManager = new ItemManager();

    public QuickitemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShusanApplication app = ShusanApplication.from(context);
        this.context = app.getGameContext();
        this.controllers = app.getGameContext2();
        setOrientation(HORIZONTAL);
        setBackgroundColor(0xC0004000);
        // update indexes the saved slots array with these button indices, so it relies on the
        // saved array being at least this long.
        int count = new ClassSpec().slots.length;
        buttons = new SlotButton[count];
        for (int i = 0; i < count; i++) {
            buttons[i] = new SlotButton(context, i);
            addView(buttons[i]);
        }
    }

    /** Told after a quick item was used. */
    public void setListener(ItemSelectionListener listener) {
        this.listener = listener;
    }

    /** The screen settings: the bar's text follows the user's scaling. */
    public void setSettings(ScreenSettings settings) {
        this.settings = settings;
        for (SlotButton button : buttons) {
            // The base size of 14sp is multiplied by the scale; a scale of 1.5, for example, gives
            // 21sp. settings must not be null.
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * settings.scale);
        }
    }

    public ScreenSettings getSettings() {
        return settings;
    }

    /** Shows the item of every quick slot. */
    public void update() {
        // With no save loaded, the buttons keep whatever text they already show.
        if (context.save == null) {
            return;
        }
        ItemRef[] slots = context.save.database.classSpec.slots;
        for (int i = 0; i < buttons.length; i++) {
            ItemRef ref = slots[i];
            if (ref == null) {
                buttons[i].setText(R.string.quickitem_empty);
            } else {
                buttons[i].setText(ref.item.name);
            }
        }
    }

    /** The bar follows the quick slots only while it is shown; nothing to follow between updates. */
    public void register() {
        // Unlike CombatView, registering adds no listener; it only refreshes the labels once.
        update();
    }

    public void unregister() {
        for (SlotButton button : buttons) {
            // Cancels any long press still pending, so a slot menu does not open after the bar is
            // unregistered.
            button.cancelLongPress();
        }
    }

    private void use(int slot) {
        if (context.save == null) {
            return;
        }
        if (context.save.database.classSpec.slots[slot] == null) {
            // An empty slot has nothing to use, so the tap opens the bag list for that slot
            // instead.
            pick(slot);
            return;
        }
        controllers.map.useSlot(slot);
        // Refreshes the labels because using an item may have changed what the slot holds.
        update();
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void createMenu(ContextMenu menu, int slot) {
        if (context.save == null) {
            return;
        }
        SubMenu assign = menu.addSubMenu(0, R.id.quick_menu_assign, 0, R.string.quick_menu_assign);
        List<BagEntry> entries = context.save.database.classSpec.entries;
        for (int i = 0; i < entries.size(); i++) {
            // Each item's id and order are its bag index i. The chosen id therefore points to
            // entries.get(id) only while the bag stays unchanged between building the menu and
            // handling the choice.
            assign.add(R.id.quick_menu_assign_group, i, i, entries.get(i).itemRef.item.name);
        }
        // Unassign is offered only when the slot holds an item.
        if (context.save.database.classSpec.slots[slot] != null) {
            menu.add(0, R.id.quick_menu_unassign, 1, R.string.quick_menu_unassign);
        }
    }

    /** Lists the bag's items (QuickItemAdapter rows); a tapped row goes into the slot. */
    private void pick(int slot) {
        target = slot;
        ListView list = new ListView(getContext());
        // The adapter receives this view as its owner, so its rows can reach itemManager and
        // target.
        list.setAdapter(new QuickItemAdapter(this, context.save.database.classSpec.entries));
        picker = new AlertDialog.Builder(getContext())
                .setTitle(R.string.quick_menu_assign)
                .setView(list)
                .show();
    }

    /** The bar whose rows are being picked from (QuickItemAdapter's owner). */
    public static QuickitemView getOwner(QuickitemView view) {
        // Returns the view it is given, unchanged.
        return view;
    }

    /** The quick slot the bag list was opened for. */
    public static int getTarget(QuickitemView view) {
        return view.target;
    }

    /** Puts bag items into the quick slots. */
    public final class ItemManager {
        public void moveItem(ItemRef item, int slot) {
            controllers.map.setItemAt(item, slot);
            // moveItem also works when no dialog is open. picker is cleared so that a later call
            // does not dismiss the same dialog again.
            if (picker != null) {
                picker.dismiss();
                picker = null;
            }
            update();
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    /** A quick-slot button; its context menu carries the slot number as a ListContextInfo. */
    private final class SlotButton extends Button {
        private final ListContextInfo info = new ListContextInfo();

        SlotButton(Context context, final int slot) {
            super(context);
            // position holds the slot index, so whoever handles the context-menu choice can tell
            // which button was long-pressed.
            info.position = slot;
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    use(slot);
                }
            });
            setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    createMenu(menu, slot);
                }
            });
        }

        @Override
        protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
            // View's default getContextMenuInfo returns null; this override supplies the slot's
            // ListContextInfo to the menu handler instead.
            return info;
        }
    }
}
