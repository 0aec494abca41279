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

public final class ShopItemAdapter extends ArrayAdapter<HeroRecruit> {
   private final BitmapLoader imageLoader;
   private final BitmapTiles actionListener;
   private final GameState priceCalculator;
   private final ValueChangeListener infoHandler;
   private final boolean sellMode;
   private final Resources resources;

   public ShopItemAdapter(
      Context context, BitmapTiles tiles, BitmapLoader loader, GameState gameState, java.util.List<HeroRecruit> entries, ValueChangeListener handler, boolean sellMode
   ) {
      super(context, 0, entries);
      this.imageLoader = loader;
      this.actionListener = tiles;
      this.priceCalculator = gameState;
      this.infoHandler = handler;
      this.sellMode = sellMode;
      this.resources = context.getResources();
   }

   public static ValueChangeListener getHandler(ShopItemAdapter adapter) {
      return adapter.infoHandler;
   }

   @Override
   public long getItemId(int position) {
      return this.getItem(position).heroInfo.item.info.key.hashCode();
   }

   @Override
   public View getView(final int position, View view, ViewGroup parent) {
      HeroRecruit recruit = this.getItem(position);
      final ItemRef item = recruit.heroInfo;
      if (view == null) {
         view = View.inflate(this.getContext(), R.layout.shopitemview, null);
      }

      BitmapLoader loader = this.imageLoader;
      Resources res = this.resources;
      loader.bindImageWithBadge(res, (ImageView)view.findViewById(R.id.shopitem_image), item.item, this.actionListener);
      ((TextView)view.findViewById(R.id.shopitem_text)).setText(ItemHelper.describeItem(this.getContext().getResources(), recruit, this.priceCalculator));
      Button shopButton = (Button)view.findViewById(R.id.shopitem_shopbutton);
      boolean enabled;
      if (this.sellMode) {
         shopButton.setText(this.resources.getString(R.string.shop_sellitem, ItemHelper.calcItemBonus(this.priceCalculator, item)));
         enabled = ItemHelper.canStack(this.priceCalculator, item);
      } else {
         int price = ItemHelper.calcItemValue(this.priceCalculator, item);
         shopButton.setText(this.resources.getString(R.string.shop_buyitem, price));
         enabled = ItemHelper.isSessionValid(this.priceCalculator, price);
      }

      shopButton.setEnabled(enabled);
      shopButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View clicked) {
            ShopItemAdapter.getHandler(ShopItemAdapter.this).onValueChanged(position, item);
         }
      });
      ((Button)view.findViewById(R.id.shopitem_infobutton)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View clicked) {
            ShopItemAdapter.getHandler(ShopItemAdapter.this).onValueRemoved(position, item);
         }
      });
      return view;
   }
}
