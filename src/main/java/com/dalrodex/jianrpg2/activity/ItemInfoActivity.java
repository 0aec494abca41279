/*
 * Shows one item from the item store and, depending on the action in the intent, an action button.
 * createIntent builds the intent this screen reads through the IN_ keys. The button hands the item
 * id, the action name and the slot back to the caller. The action and the slot travel as enum
 * names, both in and out.
 */
package com.dalrodex.jianrpg2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.valledor.ClassSpec;
import com.valledor.ItemHelper;
import com.valledor.ItemRef;
import com.valledor.XorText;

/**
 * The screen about one item: its name and kind, and one action button (equip, use, unequip...) as the
 * caller asked for it. The button ends the screen with RESULT_OK and the item, the action and the slot.
 */
public final class ItemInfoActivity extends Activity {

    /** What the action button does; {@code none} shows no button. */
    public enum ItemInfoAction { none, USE, EQUIP, UNEQUIP, BUY_MODE, SELL }

    /**
     * Extra keys shared by createIntent and onCreate; both sides must use the same ones.
     */
    private static final String IN_ITEM = "itemId";
    private static final String IN_ACTION = "action";
    private static final String IN_TEXT = "buttonText";
    private static final String IN_ENABLED = "enabled";
    private static final String IN_SLOT = "slot";

    /** The result keys the inventory reads (hidden in the source: they come out as written there). */
    public static final String RESULT_ITEM = XorText.unscrambleText("");
    public static final String RESULT_ACTION = "";
    public static final String RESULT_SLOT = "";

    /** The intent that shows the item of the id with the button of the action; slot is null unless unequipping. */
    public static Intent createIntent(Context context, String itemId, ItemInfoAction action, String buttonText,
                                      boolean enabled, ClassSpec.ClassSlot slot) {
        Intent intent = new Intent(context, ItemInfoActivity.class);
        intent.putExtra(IN_ITEM, itemId);
        // The enum goes in by name() and comes back through valueOf in onCreate, so an unknown
        // name makes valueOf throw there.
        intent.putExtra(IN_ACTION, action.name());
        intent.putExtra(IN_TEXT, buttonText);
        intent.putExtra(IN_ENABLED, enabled);
        // With a null slot no extra is put at all; onCreate then reads null and the result carries
        // no slot either.
        if (slot != null) {
            intent.putExtra(IN_SLOT, slot.name());
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShusanApplication app = ShusanApplication.from(this);
        // Without a ready application the screen closes before any view is set.
        if (!app.isReady()) {
            finish();
            return;
        }
        setContentView(R.layout.iteminfo);
        final Intent intent = getIntent();
        final String itemId = intent.getStringExtra(IN_ITEM);
        final String action = intent.getStringExtra(IN_ACTION);
        final String slot = intent.getStringExtra(IN_SLOT);
        // A null or unknown id leaves ref null; the title then shows the raw id and the
        // description stays as the layout has it.
        ItemRef ref = itemId == null ? null : app.getGameContext().itemStore.get(itemId);

        TextView title = (TextView) findViewById(R.id.iteminfo_title);
        TextView description = (TextView) findViewById(R.id.iteminfo_description);
        if (ref != null) {
            title.setText(ref.item.name);
            description.setText(ItemHelper.getDisplayTypeName(getResources(), ref.item));
        } else {
            title.setText(itemId);
        }

        Button actionButton = (Button) findViewById(R.id.iteminfo_action);
        // A missing action extra or the none action hides the button; any other name sets the
        // button up.
        if (action == null || ItemInfoAction.valueOf(action) == ItemInfoAction.none) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setText(intent.getStringExtra(IN_TEXT));
            // The button is enabled when the extra is missing.
            actionButton.setEnabled(intent.getBooleanExtra(IN_ENABLED, true));
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent result = new Intent();
                    result.putExtra(RESULT_ITEM, itemId);
                    // The action goes back as the same name string it came in as, not as the enum.
                    result.putExtra(RESULT_ACTION, action);
                    if (slot != null) {
                        result.putExtra(RESULT_SLOT, slot);
                    }
                    setResult(RESULT_OK, result);
                    finish();
                }
            });
        }
        findViewById(R.id.iteminfo_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close sets RESULT_CANCELED explicitly, with no data.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
