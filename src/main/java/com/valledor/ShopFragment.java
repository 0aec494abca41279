package com.valledor;

import android.app.Activity;
import android.content.Intent;

import com.dalrodex.jianrpg2.ItemDescriptor;
import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.activity.ItemInfoActivity;

public final class ShopFragment extends ShopListFragment {

	@Override
	public boolean isCoinMode() {
		return false;
	}

	@Override
	public void onShopButtonClick(int position, ItemRef invItem) {
		openQuantityScreen(invItem);
	}

	@Override
	public void onInfoButtonClick(int position, ItemRef invItem) {
		// Compute item value.
		final int treasureValue = ItemHelper.calcItemValue(this.playerData, invItem);
		final boolean hasEnough = ItemHelper.hasEnoughGold(this.playerData, treasureValue);

		// Start item info activity to display item info.
		final String message = this.getResources().getString(R.string.shop_buyitem, treasureValue);
		this.startActivityForResult(CombatDialogs.createItemInfoIntent(this.getActivity(),
				invItem.key.getValue(), ItemInfoActivity.ItemInfoAction.BUY_MODE, message, hasEnough, null), 3);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Ensure response code was OK.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		
		ItemRef invItem = this.gameData.itemStore.get(data.getExtras().getString(RecordStore.decodeText("")));

		switch (requestCode) {
		case 3:
			this.openQuantityScreen(invItem);
			break;

		case 9:
			// Attempt to buy item.
			int count = data.getExtras().getInt(ItemDescriptor.decodeString(""));
			this.buyItem(invItem, count);
			break;
		}

		// Update gold display.
		this.updateGold();
	}

	private void buyItem(ItemRef invItem, int count)
	{
		// Sanity check.
		if (!this.gameData.isReady()) {
			return;
		}
		
		// Items of this kind cannot be bought.
		if (invItem.item.kind == Item.ItemKind.QUEST) {
			return;
		}
		
		// Try to buy the chosen count of the item.
		if (!ItemHelper.tryBuy(this.gameData, this.gameData.save, this.playerData, invItem, this.cart, count)) {
			return;
		}
		
		this.showToast(this.getResources().getString(R.string.shop_item_bought, invItem.item.name));
	}

	private void openQuantityScreen(ItemRef invItem)
	{
		// Start item info activity to display item info.
		this.startActivityForResult(CombatDialogs.quantityIntent(this.getActivity(),
				invItem.key.getValue(), this.cart.countOf(invItem.key.getValue())), 9);		
	}
}
