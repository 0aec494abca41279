package com.valledor;

public interface ViewListener {
   void onItemSelected2(Encounter e);

   void onItemChanged(Encounter e, ActionResult _event);

   void onItemAdded(Encounter e, ActionResult _event);

   void onItemUpdated(Encounter e, ActionResult _event);

   void onClear();

   void onReset3();

   void onItemResized(Encounter e, ActionResult _event);

   void onItemMoved(Encounter e, ActionResult _event);

   void onItemRemoved(Encounter e, ActionResult _event);

   void onRefresh2();

   void onItemFocused(Encounter e);
}
