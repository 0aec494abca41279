/*
 * Lets the player pick a quantity between 1 and a maximum taken from the intent. The less and more
 * buttons both go through show, which clamps the value and redraws it. OK returns the clamped
 * count with the item id. The screen ends at once, before any view is set, when the application is
 * not ready.
 */
package com.dalrodex.jianrpg2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrodex.jianrpg2.ItemDescriptor;
import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.valledor.CombatDialogs;
import com.valledor.ItemRef;
import com.valledor.RecordStore;

/**
 * The quantity screen of the shop lists (request 9): how many of the item, from 1 to the most the intent
 * allows. OK ends it with RESULT_OK, the item id and the count.
 */
public final class BulkSelectionActivity extends Activity {

    /** The result keys the shop lists read: hidden in the source, so they come out as written there. */
    public static final String RESULT_ITEM = RecordStore.decodeText(""), RESULT_COUNT = ItemDescriptor.decodeString("");

    /**
     * Current quantity; show keeps it within 1..max.
     */
    private int count = 1;
    private int max;
    private TextView countText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShusanApplication app = ShusanApplication.from(this);
        if (!app.isReady()) {
            finish();
            return;
        }
        setContentView(R.layout.bulkselection);
        final String itemId = getIntent().getStringExtra(CombatDialogs.EXTRA_ITEM);
        // A missing or non-positive count extra becomes 1, so max is at least 1 and the clamp in
        // show always has a range; an extra of 0 gives max 1.
        max = Math.max(1, getIntent().getIntExtra(CombatDialogs.EXTRA_COUNT, 1));
        // The title falls back to the raw id when the id is null or the item store has no entry
        // for it.
        ItemRef ref = itemId == null ? null : app.getGameContext().itemStore.get(itemId);
        ((TextView) findViewById(R.id.bulkselection_title)).setText(ref != null ? ref.item.name : itemId);
        countText = (TextView) findViewById(R.id.bulkselection_count);
        findViewById(R.id.bulkselection_less).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(count - 1);
            }
        });
        findViewById(R.id.bulkselection_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(count + 1);
            }
        });
        findViewById(R.id.bulkselection_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra(RESULT_ITEM, itemId).putExtra(RESULT_COUNT, count));
                finish();
            }
        });
        findViewById(R.id.bulkselection_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sets no result, so the caller gets RESULT_CANCELED, the Activity default.
                finish();
            }
        });
        show(count);
    }

    /**
     * Clamps the wanted count into 1..max before storing and showing it. With max 5, pressing more
     * at 5 asks for 6 and stays at 5; pressing less at 1 asks for 0 and stays at 1.
     */
    private void show(int wanted) {
        count = Math.max(1, Math.min(max, wanted));
        countText.setText(getString(R.string.bulkselection_count, count, max));
    }
}
