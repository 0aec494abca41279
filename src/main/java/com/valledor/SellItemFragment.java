/*
 * Lets the player sell inventory items for coins in the shop list. Tapping an item either sells a
 * single unit, asks for confirmation first, or opens a quantity screen when several units are
 * held. The info button opens the item screen with request code 3, and the quantity screen uses
 * code 9. onActivityResult sends each result on: a code 3 result opens the quantity screen, and a
 * code 9 result sells the chosen count. sellItem calls ItemHelper.trySell and shows a toast only
 * when the sale goes through.
 */
package com.valledor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.activity.ItemInfoActivity;

public final class SellItemFragment
extends ShopListFragment
{
    private void openQuantityScreen(ItemRef i)
    {
        // The held count goes to the quantity screen, and its result comes back under request code
        // 9.
        int count = playerData.classSpec.countOf(i.key.get());
        Intent
                intent
                =
                CombatDialogs.quantityIntent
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
                ItemHelper.trySell
                        (
                                playerData,
                                item,
                                cart,
                                unitCount,
                                gameData
                        );
        // No toast is shown when trySell returns false.
        if (!sold)
            return;

        String item_sold = getResources().getString
                (R.string.shop_item_sold, item.item.name);
        showToast(item_sold);
    }
    /**
     * Lets the anonymous dialog listener reach sellItem through the fragment instance passed in.
     */
    public static void sellItemFromDialog(SellItemFragment wrapper, ItemRef item, int unitCount)
    {
        wrapper.sellItem(item, unitCount);
    }
    @Override
    public void onActivityResult(int request_id, int result_id, Intent data)
    {
        super.onActivityResult(request_id, result_id, data);

        // Results that are not OK return before data is read, so a cancelled screen sells nothing
        // and does not refresh gold.
        if (result_id != Activity.RESULT_OK) return;

        Bundle extras = data.getExtras();
        String item_key = extras.getString(SoundManager.decode(""));
        ItemRef item = gameData.itemStore.get(item_key);

        // 9: back from the quantity screen with a unit count; 3: back from the sell prompt
        switch (request_id)
        {
            case 9:
                int unitCount = extras.getInt(RuleRunner.xorDecode(""));
                sellItem(item, unitCount);
                break;

            case 3:
                openQuantityScreen(item);
                break;
        }

        // Runs after either request code, and also after any other OK result.
        updateGold();
    }

    @Override
    public boolean isCoinMode()
    {
        return true;
    }

    @Override
    public void onShopButtonClick(final int position, final ItemRef item)
    {
        boolean bo_destroy_item = playerData.hasFlag(RuleRunner.xorDecode(""), 323);
        // When the first flag is set and the second is not, a long toast is shown and nothing is
        // sold.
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
        int count = playerData.classSpec.countOf(item.key.get());
        // Only a single held unit takes this path; any other count, including 0, goes to the
        // quantity screen.
        if (count == 1)
        {
            Resources resources = getResources();
            String info = ItemHelper.getDisplayTypeName(resources, item.data);
            info = info.toLowerCase();
            String msg = resources.getString
                    (
                            R.string.bulkselection_sell_confirmation,
                            item.item.name,
                            info
                    );

            // Example: a score of 150 asks first, and so does a score of 100 with a suffix of
            // 50000. A score of 100 with a suffix of 100 sells the unit at once.
            boolean askBeforeSale =
                    item.score
                            (
                                    item.power.getValue(), item.speed.getValue(), item.guard.getValue(), item.hp.getValue(), item.mp.getValue(), item.resist.getValue(), item.crit.getValue(),
                                    item.data
                            ) > 148;

            askBeforeSale = askBeforeSale || item.data.suffix.getValue() > 48888;

            if (!askBeforeSale)
            {
                sellItem(item, 1);
                return;
            }

            AlertDialog.Builder
                confirm
                =
                new AlertDialog.Builder(getActivity());

            confirm.setMessage(msg);
            confirm.setNegativeButton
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

            confirm.setPositiveButton
            (
                android.R.string.yes,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int pos)
                    {
                        // Sells exactly one unit, matching the count of 1 checked above.
                        sellItemFromDialog
                                (SellItemFragment.this, item, 1);

                        dialog.dismiss();
                    }
                }
            );
            confirm.create().show();
        }
        else
        {
            openQuantityScreen(item);
        }
    }

    @Override
    public void onInfoButtonClick(int position, ItemRef item)
    {
        // The price shown in the sell prompt comes from calcItemBonus, and canSell supplies the
        // flag passed to the info screen.
        int salePrice
                =
                ItemHelper.calcItemBonus
                (playerData, item);

        boolean stackable =
                ItemHelper.canSell(playerData, item);

        Resources res = getResources();
        String sellPromptsMsg = res.getString
                (R.string.shop_sellitem, salePrice);
        Intent
                intent
                =
                CombatDialogs.createItemInfoIntent
                        (
                                getActivity(),
                                item.key.get(),
                                ItemInfoActivity.ItemInfoAction.SELL,
                                sellPromptsMsg,
                                stackable,
                                null
                        );
        // A confirmed sell on the info screen returns OK under code 3, which opens the quantity
        // screen.
        startActivityForResult(intent, 3);
    }
}
