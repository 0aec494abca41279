package com.dalrodex.jianrpg2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.valledor.ClassSpec;
import com.valledor.GameContext;
import com.valledor.GameContext2;
import com.valledor.HeroRecruit;
import com.valledor.ItemRef;
import com.valledor.ItemSelectionListener;
import com.valledor.ListContextInfo;
import com.valledor.Point2;

import java.util.List;

/**
 * The quick-item bar of the main screen: one button per quick slot showing the item put there. A tap
 * uses the item; a long press opens the slot's menu to put an item of the bag there or to take it away
 * (the activity's context menu, quick_menu_*).
 */
public final class QuickitemView extends LinearLayout {
    private final GameContext context;
    private final GameContext2 controllers;
    private final SlotButton[] buttons;
    private ItemSelectionListener listener;
    private Point2 position;

    public QuickitemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShusanApplication app = ShusanApplication.from(context);
        this.context = app.getGameContext();
        this.controllers = app.getGameContext2();
        setOrientation(HORIZONTAL);
        setBackgroundColor(0xC0004000);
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
    public void setPosition(Point2 position) {
        this.position = position;
        for (SlotButton button : buttons) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * position.scale);
        }
    }

    public Point2 getPosition() {
        return position;
    }

    /** Shows the item of every quick slot. */
    public void update() {
        if (context.save == null) {
            return;
        }
        ItemRef[] slots = context.save.database.classSpec.slots;
        for (int i = 0; i < buttons.length; i++) {
            ItemRef ref = slots[i];
            if (ref == null) {
                buttons[i].setText(R.string.quickitem_empty);
            } else {
                buttons[i].setText(ref.item.getName());
            }
        }
    }

    /** The bar follows the quick slots only while it is shown; nothing to follow between updates. */
    public void register() {
        update();
    }

    public void unregister() {
        for (SlotButton button : buttons) {
            button.cancelLongPress();
        }
    }

    private void use(int slot) {
        if (context.save == null || context.save.database.classSpec.slots[slot] == null) {
            return;
        }
        controllers.map.useSlot(slot);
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
        List<HeroRecruit> entries = context.save.database.classSpec.entries;
        for (int i = 0; i < entries.size(); i++) {
            assign.add(R.id.quick_menu_assign_group, i, i, entries.get(i).heroInfo.item.getName());
        }
        if (context.save.database.classSpec.slots[slot] != null) {
            menu.add(0, R.id.quick_menu_unassign, 1, R.string.quick_menu_unassign);
        }
    }

    /** A quick-slot button; its context menu carries the slot number as a ListContextInfo. */
    private final class SlotButton extends Button {
        private final ListContextInfo info = new ListContextInfo();

        SlotButton(Context context, final int slot) {
            super(context);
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
            return info;
        }
    }
}
