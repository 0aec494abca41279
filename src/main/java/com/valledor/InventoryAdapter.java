/*
 * Adapts the entries of a ClassSpec into inventory rows, one TextView per BagEntry. Each row is
 * filled in three steps: the loader binds the item data with the tile set, ItemHelper writes the
 * description, and then a colour is picked from the item's score. The colour uses bands of 30
 * points from 60 up to above 240, a band from 41 to 60, and a band from 21 to 40. At 20 and below
 * the row gets back the default colours it was inflated with. Each row's ColorStateList is kept in
 * the view's tag so recycled rows can be reset.
 */
package com.valledor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalrodex.jianrpg2.R;

public final class InventoryAdapter
extends ArrayAdapter<BagEntry>
{
    private final GameState state;
    private final BitmapLoader loader;
    private final BitmapTiles tiles;

    public InventoryAdapter
    (
        Context context,
        BitmapLoader loader,
        ClassSpec store,
        GameState state,
        BitmapTiles tiles
    )
    {
        // Resource id 0 is passed because getView inflates its own layout. ArrayAdapter keeps a
        // reference to store.entries, so changes to that list show after notifyDataSetChanged.
        super(context, 0, store.entries);
        this.loader = loader;
        this.tiles = tiles;
        this.state = state;
    }

    @Override
    public long getItemId(int position)
    {
        BagEntry invEntry = getItem(position);
        // The id is the hash of the key's string value, so two different keys can share an id.
        return invEntry.itemRef.key.value().hashCode();
    }

    @Override
    public View getView(int position, View reuseField, ViewGroup parent)
    {
        BagEntry invEntry = getItem(position);
        View convertView = reuseField;
        if (convertView == null)
        {
            convertView = View.inflate
            (
                getContext(),
                R.layout.inventoryitemview, null
            );
            // Runs only on first inflation, when the text colours are still the layout's own; a
            // recycled view keeps this first value even after setTextColor. The cast requires the
            // layout's root to be a TextView.
            convertView.setTag(((TextView)convertView).getTextColors());
        }
        TextView textView = (TextView)convertView;
        Resources resources = getContext().getResources();
        // Runs before setText, so the row's final text is the description from ItemHelper even if
        // the loader sets text.
        loader.bindTextWithBadge
        (
            resources,
            textView,
            invEntry.itemRef.data,
            tiles
        );
        String itemText = ItemHelper.describeItem
        (
            resources,
            invEntry,
            state
        );
        textView.setText(itemText);
        // Text colour follows the item's score band
        String overallColor;
        ItemRef itemRef = invEntry.itemRef;
        // Each band re-reads invEntry.itemRef and recomputes the score from the same seven stats
        // and the item. Example: a score of 100 fails every test down to above 120 and takes the
        // colour for above 90.
        if (itemRef.score
            (itemRef.power.getValue(), itemRef.speed.getValue(), itemRef.guard.getValue(), itemRef.hp.getValue(), itemRef.mp.getValue(), itemRef.resist.getValue(), itemRef.crit.getValue(), itemRef.item) > 240)
        {
            overallColor =
                Base64Utils.decode
                    ("");
        }
        else
        {
            itemRef = invEntry.itemRef;
            if (itemRef.score
                    (itemRef.power.getValue(), itemRef.speed.getValue(), itemRef.guard.getValue(), itemRef.hp.getValue(), itemRef.mp.getValue(), itemRef.resist.getValue(), itemRef.crit.getValue(), itemRef.item) > 210)
            {
                overallColor =
                    SaveState.decode
                        ("");
            }
            else
            {
                itemRef = invEntry.itemRef;
                if (itemRef.score
                        (itemRef.power.getValue(), itemRef.speed.getValue(), itemRef.guard.getValue(), itemRef.hp.getValue(), itemRef.mp.getValue(), itemRef.resist.getValue(), itemRef.crit.getValue(), itemRef.item) > 180)
                {
                    overallColor =
                        Base64Utils.decode
                            ("");
                }
                else
                {
                    itemRef = invEntry.itemRef;
                    if (itemRef.score
                            (itemRef.power.getValue(), itemRef.speed.getValue(), itemRef.guard.getValue(), itemRef.hp.getValue(), itemRef.mp.getValue(), itemRef.resist.getValue(), itemRef.crit.getValue(), itemRef.item) > 150)
                    {
                        overallColor =
                            SaveState.decode
                                ("");
                    }
                    else
                    {
                        itemRef = invEntry.itemRef;
                        if (itemRef.score
                                (itemRef.power.getValue(), itemRef.speed.getValue(), itemRef.guard.getValue(), itemRef.hp.getValue(), itemRef.mp.getValue(), itemRef.resist.getValue(), itemRef.crit.getValue(), itemRef.item) > 120)
                        {
                            overallColor =
                                Base64Utils.decode
                                    ("");
                        }
                        else
                        {
                            itemRef = invEntry.itemRef;
                            if (itemRef.score
                                    (itemRef.power.getValue(), itemRef.speed.getValue(), itemRef.guard.getValue(), itemRef.hp.getValue(), itemRef.mp.getValue(), itemRef.resist.getValue(), itemRef.crit.getValue(), itemRef.item) > 90)
                            {
                                overallColor =
                                    SaveState.decode("");
                            }
                            else
                            {
                                itemRef = invEntry.itemRef;
                                if (itemRef.score
                                        (itemRef.power.getValue(), itemRef.speed.getValue(), itemRef.guard.getValue(), itemRef.hp.getValue(), itemRef.mp.getValue(), itemRef.resist.getValue(), itemRef.crit.getValue(), itemRef.item) > 60)
                                {
                                    overallColor =
                                        Base64Utils.decode
                                            ("");
                                }
                                else
                                {
                                    itemRef = invEntry.itemRef;
                                    // After the above-60 test fails, only scores of 60 and below
                                    // reach here. Scores of 40 and below take this branch; 41 to
                                    // 60 fall to the else.
                                    if (itemRef.score
                                            (itemRef.power.getValue(), itemRef.speed.getValue(), itemRef.guard.getValue(), itemRef.hp.getValue(), itemRef.mp.getValue(), itemRef.resist.getValue(), itemRef.crit.getValue(), itemRef.item) <= 40)
                                    {
                                        itemRef = invEntry.itemRef;
                                        // Example: 30 takes the colour here and returns early. 20
                                        // or less restores the colours saved in the tag, so a
                                        // recycled row does not keep a colour left over from
                                        // another item.
                                        if (itemRef.score
                                                (itemRef.power.getValue(), itemRef.speed.getValue(), itemRef.guard.getValue(), itemRef.hp.getValue(), itemRef.mp.getValue(), itemRef.resist.getValue(), itemRef.crit.getValue(), itemRef.item) > 20)
                                        {
                                            setColor(textView,
                                                (Base64Utils.decode(
                                                    "")));
                                        }
                                        else
                                        {
                                            textView.setTextColor((ColorStateList)textView.getTag());
                                        }
                                        // Returns here so the shared setColor at the end is
                                        // skipped for scores of 40 and below.
                                        return convertView;
                                    }
                                    else
                                    {
                                        overallColor =
                                            SaveState.decode
                                                ("");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached for every score above 40, with overallColor set by exactly one band.
        setColor(textView, overallColor);

        return convertView;
    }

    /** Sets the text colour of the row; a colour whose text is hidden (empty) leaves it as it is. */
    private static void setColor(TextView textView, String color)
    {
        // A non-empty string is handed to Color.parseColor, which throws IllegalArgumentException
        // if it cannot parse it.
        if (color.length() > 0)
        {
            textView.setTextColor(Color.parseColor(color));
        }
    }
}
