package com.valledor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.activity.ItemInfoActivity;

public final class SellItemFragment
extends ShopFragment2
{
    private void openItemInfo(ItemRef i)
    {
        int count = playerData.records.countFor(i.key.get());
        Intent
                intent
                =
                CombatDialogs.itemDetailIntent
                        (
                                getActivity(),
                                i.key.get(),
                                count
                        );
        startActivityForResult(intent, 9);
    }

    private void sellItem(ItemRef item, int unitCount)
    {
        boolean sold
                =
                ItemHelper.tryUseItem
                        (
                                playerData,
                                item,
                                cart,
                                unitCount,
                                gameData
                        );
        if (!sold)
            return;

        String item_sold = getResources().getString
                (R.string.shop_item_sold, item.name.get());
        showToast(item_sold);
    }
    public static void sellItemFromDialog(SellItemFragment wrapper, ItemRef item, int unitCount)
    {
        wrapper.sellItem(item, unitCount);
    }
    @Override
    public void onActivityResult(int request_id, int result_id, Intent data)
    {
        super.onActivityResult(request_id, result_id, data);

        if (result_id != Activity.RESULT_OK) return;

        Bundle extras = data.getExtras();
        String item_key = extras.getString(SoundManager.decode(""));
        ItemRef item = gameData.items.get(item_key);

        // 9: back from the item detail screen with a unit count; 3: back from the sell prompt
        switch (request_id)
        {
            case 9:
                int unitCount = extras.getInt(RuleRunner.xorDecode(""));
                sellItem(item, unitCount);
                break;

            case 3:
                openItemInfo(item);
                break;
        }

        updateGold();
    }

    @Override
    public boolean isCoinMode()
    {
        return true;
    }

    @Override
    public void onValueChanged(final int position, final ItemRef item)
    {
        boolean bo_destroy_item = playerData.hasFlag(RuleRunner.xorDecode(""), 323);
        if (bo_destroy_item && !playerData.hasFlag(SoundManager.decode(""), 325))
        {
            Toast.makeText
                    (
                            getActivity(),
                            RuleRunner.xorDecode(""),
                            Toast.LENGTH_LONG
                    ).show();
            return;
        }
        int count = playerData.records.countFor(item.key.get());
        if (count == 1)
        {
            Resources resources = getResources();
            String info = ItemInfoActivity.describe(resources, item.data);
            info = info.toLowerCase();
            String msg = resources.getString
                    (
                            R.string.bulkselection_sell_confirmation,
                            item.name.get(),
                            info
                    );

            boolean askBeforeSale =
                    item.score
                            (
                                    item.base.get(), item.bonus1.get(), item.bonus2.get(), item.bonus3.get(), item.bonus4.get(), item.bonus5.get(), item.bonus6.get(),
                                    item.data
                            ) > 148;

            askBeforeSale = askBeforeSale || item.data.price.get() > 48888;

            if (!askBeforeSale)
            {
                sellItem(item, 1);
                return;
            }

            ConfirmDialogBuilder
                oo
                =
                new ConfirmDialogBuilder(getActivity());

            oo.setMessage(msg);
            oo.setNegativeButton
            (
                android.R.string.no,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int pos)
                    {
                        dialog.dismiss();
                    }
                }
            );

            oo.setPositiveButton
            (
                android.R.string.yes,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int pos)
                    {
                        sellItemFromDialog
                                (SellItemFragment.this, item, 1);

                        dialog.dismiss();
                    }
                }
            );
            oo.create().show();
        }
        else
        {
            openItemInfo(item);
        }
    }

    @Override
    public void onValueRemoved(int position, ItemRef item)
    {
        int salePrice
                =
                ItemHelper.calcItemBonus
                (playerData, item);

        boolean stackable =
                ItemHelper.canStack(playerData, item);

        Resources res = getResources();
        String sellPromptsMsg = res.getString
                (R.string.shop_sellitem, salePrice);
        Intent
                intent
                =
                CombatDialogs.sellIntent
                        (
                                getActivity(),
                                item.key.get(),
                                ItemInfoActivity.ItemInfoAction.SELL,
                                sellPromptsMsg,
                                stackable,
                                null
                        );
        startActivityForResult(intent, 3);
    }
}
