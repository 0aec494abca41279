package com.valledor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalrodex.jianrpg2.R;

public final class InventoryAdapter
extends ArrayAdapter<HeroRecruit>
{
    private final GameState state;
    private final BitmapLoader loader;
    private final BitmapTiles tiles;

    public InventoryAdapter
    (
        Context context,
        BitmapLoader loader,
        RecordStore store,
        GameState state,
        BitmapTiles tiles
    )
    {
        super(context, 0, store.entries);
        this.loader = loader;
        this.tiles = tiles;
        this.state = state;
    }

    @Override
    public long getItemId(int position)
    {
        HeroRecruit invEntry = getItem(position);
        return invEntry.heroInfo.data.key.hashCode();
    }

    @Override
    public View getView(int position, View reuseField, ViewGroup parent)
    {
        HeroRecruit invEntry = getItem(position);
        View convertView = reuseField;
        if (convertView == null)
        {
            convertView = View.inflate
            (
                getContext(),
                R.layout.inventoryitemview, null
            );
        }
        TextView textView = (TextView)convertView;
        Resources resources = getContext().getResources();
        loader.bindTextWithBadge
        (
            resources,
            textView,
            invEntry.heroInfo.data,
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
        ItemRef itemRef = invEntry.heroInfo;
        if (itemRef.score
            (itemRef.base.get(), invEntry.heroInfo.bonus1.get(), invEntry.heroInfo.bonus2.get(), invEntry.heroInfo.bonus3.get(), invEntry.heroInfo.bonus4.get(), invEntry.heroInfo.bonus5.get(), invEntry.heroInfo.bonus6.get(), invEntry.heroInfo.data) > 240)
        {
            overallColor =
                Base64Utils.decode
                    ("");
        }
        else
        {
            itemRef = invEntry.heroInfo;
            if (itemRef.score
                    (itemRef.base.get(), invEntry.heroInfo.bonus1.get(), invEntry.heroInfo.bonus2.get(), invEntry.heroInfo.bonus3.get(), invEntry.heroInfo.bonus4.get(), invEntry.heroInfo.bonus5.get(), invEntry.heroInfo.bonus6.get(), invEntry.heroInfo.data) > 210)
            {
                overallColor =
                    SaveState.decode
                        ("");
            }
            else
            {
                itemRef = invEntry.heroInfo;
                if (itemRef.score
                        (itemRef.base.get(), invEntry.heroInfo.bonus1.get(), invEntry.heroInfo.bonus2.get(), invEntry.heroInfo.bonus3.get(), invEntry.heroInfo.bonus4.get(), invEntry.heroInfo.bonus5.get(), invEntry.heroInfo.bonus6.get(), invEntry.heroInfo.data) > 180)
                {
                    overallColor =
                        Base64Utils.decode
                            ("");
                }
                else
                {
                    itemRef = invEntry.heroInfo;
                    if (itemRef.score
                            (itemRef.base.get(), invEntry.heroInfo.bonus1.get(), invEntry.heroInfo.bonus2.get(), invEntry.heroInfo.bonus3.get(), invEntry.heroInfo.bonus4.get(), invEntry.heroInfo.bonus5.get(), invEntry.heroInfo.bonus6.get(), invEntry.heroInfo.data) > 150)
                    {
                        overallColor =
                            SaveState.decode
                                ("");
                    }
                    else
                    {
                        itemRef = invEntry.heroInfo;
                        if (itemRef.score
                                (itemRef.base.get(), invEntry.heroInfo.bonus1.get(), invEntry.heroInfo.bonus2.get(), invEntry.heroInfo.bonus3.get(), invEntry.heroInfo.bonus4.get(), invEntry.heroInfo.bonus5.get(), invEntry.heroInfo.bonus6.get(), invEntry.heroInfo.data) > 120)
                        {
                            overallColor =
                                Base64Utils.decode
                                    ("");
                        }
                        else
                        {
                            itemRef = invEntry.heroInfo;
                            if (itemRef.score
                                    (itemRef.base.get(), invEntry.heroInfo.bonus1.get(), invEntry.heroInfo.bonus2.get(), invEntry.heroInfo.bonus3.get(), invEntry.heroInfo.bonus4.get(), invEntry.heroInfo.bonus5.get(), invEntry.heroInfo.bonus6.get(), invEntry.heroInfo.data) > 90)
                            {
                                overallColor =
                                    SaveState.decode("");
                            }
                            else
                            {
                                itemRef = invEntry.heroInfo;
                                if (itemRef.score
                                        (itemRef.base.get(), invEntry.heroInfo.bonus1.get(), invEntry.heroInfo.bonus2.get(), invEntry.heroInfo.bonus3.get(), invEntry.heroInfo.bonus4.get(), invEntry.heroInfo.bonus5.get(), invEntry.heroInfo.bonus6.get(), invEntry.heroInfo.data) > 60)
                                {
                                    overallColor =
                                        Base64Utils.decode
                                            ("");
                                }
                                else
                                {
                                    itemRef = invEntry.heroInfo;
                                    if (itemRef.score
                                            (itemRef.base.get(), invEntry.heroInfo.bonus1.get(), invEntry.heroInfo.bonus2.get(), invEntry.heroInfo.bonus3.get(), invEntry.heroInfo.bonus4.get(), invEntry.heroInfo.bonus5.get(), invEntry.heroInfo.bonus6.get(), invEntry.heroInfo.data) <= 40)
                                    {
                                        itemRef = invEntry.heroInfo;
                                        if (itemRef.score
                                                (itemRef.base.get(), invEntry.heroInfo.bonus1.get(), invEntry.heroInfo.bonus2.get(), invEntry.heroInfo.bonus3.get(), invEntry.heroInfo.bonus4.get(), invEntry.heroInfo.bonus5.get(), invEntry.heroInfo.bonus6.get(), invEntry.heroInfo.data) > 20)
                                        {
                                            textView.setTextColor(Color.parseColor
                                                (Base64Utils.decode(
                                                    "")));
                                        }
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

        textView.setTextColor(Color.parseColor(overallColor));

        return convertView;
    }
}
