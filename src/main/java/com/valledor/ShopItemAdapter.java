/*
 * Adapts a list of BagEntry values to shop rows. Each row shows the item's image with a badge, a
 * description for the current hero, a trade button and an info button. The sellMode flag set at
 * construction picks whether the trade button sells or buys. Clicks on either button go to the
 * ShopItemListener with the row position and item.
 */
package com.valledor;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrodex.jianrpg2.R;

public final class ShopItemAdapter extends ArrayAdapter<BagEntry> {
   private final BitmapLoader imageLoader;
   private final BitmapTiles tiles;
   private final GameState hero;
   private final ShopItemListener listener;
   private final boolean sellMode;
   private final Resources resources;

   public ShopItemAdapter(
      Context context, BitmapTiles tiles, BitmapLoader loader, GameState gameState, java.util.List<BagEntry> entries, ShopItemListener listener, boolean sellMode
   ) {
      super(context, 0, entries);
      this.imageLoader = loader;
      this.tiles = tiles;
      this.hero = gameState;
      this.listener = listener;
      this.sellMode = sellMode;
      this.resources = context.getResources();
   }

   /**
    * Static accessor that the anonymous click listeners use to reach the adapter's listener.
    */
   public static ShopItemListener getHandler(ShopItemAdapter adapter) {
      return adapter.listener;
   }

   @Override
   public long getItemId(int position) {
      // The id comes from the item key's hash code, so two entries with equal keys get the same
      // id.
      return this.getItem(position).itemRef.item.info.key.hashCode();
   }

   @Override
   public View getView(final int position, View view, ViewGroup parent) {
      BagEntry entry = this.getItem(position);
      final ItemRef item = entry.itemRef;
      // A recycled row is reused, and the layout is inflated only when there is none to reuse.
      if (view == null) {
         view = View.inflate(this.getContext(), R.layout.shopitemview, null);
      }

      BitmapLoader loader = this.imageLoader;
      Resources res = this.resources;
      loader.bindImageWithBadge(res, (ImageView)view.findViewById(R.id.shopitem_image), item.item, this.tiles);
      ((TextView)view.findViewById(R.id.shopitem_text)).setText(ItemHelper.describeItem(this.getContext().getResources(), entry, this.hero));
      Button shopButton = (Button)view.findViewById(R.id.shopitem_shopbutton);
      boolean enabled;
      // Sell mode labels the button with calcItemBonus and enables it by canSell. Buy mode labels
      // it with the computed price and enables it only if the hero has enough gold for that price.
      if (this.sellMode) {
         shopButton.setText(this.resources.getString(R.string.shop_sellitem, ItemHelper.calcItemBonus(this.hero, item)));
         enabled = ItemHelper.canSell(this.hero, item);
      } else {
         int price = ItemHelper.calcItemValue(this.hero, item);
         shopButton.setText(this.resources.getString(R.string.shop_buyitem, price));
         enabled = ItemHelper.hasEnoughGold(this.hero, price);
      }

      shopButton.setEnabled(enabled);
      // New listeners are set on every bind, so a recycled row reports the current position and
      // item, not those of a row it showed before.
      shopButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View clicked) {
            ShopItemAdapter.getHandler(ShopItemAdapter.this).onShopButtonClick(position, item);
         }
      });
      ((Button)view.findViewById(R.id.shopitem_infobutton)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View clicked) {
            ShopItemAdapter.getHandler(ShopItemAdapter.this).onInfoButtonClick(position, item);
         }
      });
      return view;
   }
}
