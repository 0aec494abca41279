/*
 * Callbacks for changes to Encounter items in a view; six of them also receive the ActionResult of
 * the change, and three take no arguments.
 */
package com.valledor;

public interface ViewListener {
   void onItemSelected2(Encounter e);

   void onItemChanged(Encounter e, ActionResult result);

   void onItemAdded(Encounter e, ActionResult result);

   void onItemUpdated(Encounter e, ActionResult result);

   void onClear();

   void onReset3();

   void onItemResized(Encounter e, ActionResult result);

   void onItemMoved(Encounter e, ActionResult result);

   void onItemRemoved(Encounter e, ActionResult result);

   void onRefresh2();

   void onItemFocused(Encounter e);
}
