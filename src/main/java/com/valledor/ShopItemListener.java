/*
 * Callbacks for a shop row's two buttons; each is given the row's position and its item.
 */
package com.valledor;

public interface ShopItemListener {
	public void onShopButtonClick(int position, ItemRef item);
	public void onInfoButtonClick(int position, ItemRef item);
}
