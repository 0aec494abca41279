package com.valledor;

import android.app.Activity;
import android.content.Intent;

import com.dalrodex.jianrpg2.ItemDescriptor;
import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.activity.ItemInfoActivity;

public final class ShopFragment extends ShopFragment2 {

	@Override
	public boolean isCoinMode() {
		return false;
	}

	@Override
	public void onValueChanged(int slot, ItemRef invItem) {
		openItemInfo(invItem);
	}

	@Override
	public void onValueRemoved(int slot, ItemRef invItem) {
		// Compute item value.
		final int treasureValue = ItemHelper.calcItemValue(this.playerData, invItem);
		final boolean hasEnough = ItemHelper.isSessionValid(this.playerData, treasureValue);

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
			this.openItemInfo(invItem);
			break;

		case 9:
			// Attempt to buy item.
			int slot = data.getExtras().getInt(ItemDescriptor.decodeString(""));
			this.buyItem(invItem, slot);
			break;
		}

		// Update gold display.
		this.updateGold();
	}

	private void buyItem(ItemRef invItem, int slot)
	{
		// Sanity check.
		if (!this.gameData.isReady()) {
			return;
		}
		
		// Items of this kind cannot be bought.
		if (invItem.item.kind == Item.ItemKind.QUEST) {
			return;
		}
		
		// Try to buy the item into the chosen slot.
		if (!ItemHelper.tryEquipSlot(this.gameData, this.gameData.save, this.playerData, invItem, this.cart, slot)) {
			return;
		}
		
		this.showToast(this.getResources().getString(R.string.shop_item_bought, invItem.item.name));
	}

	private void openItemInfo(ItemRef invItem)
	{
		// Start item info activity to display item info.
		this.startActivityForResult(CombatDialogs.itemDetailIntent(this.getActivity(),
				invItem.key.getValue(), this.cart.find(invItem.key.getValue())), 9);		
	}
}
