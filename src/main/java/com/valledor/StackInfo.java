package com.valledor;

/**
 * Pairs a character's stats with an array of slots.
 */
public final class StackInfo {
   public final CharacterStats inventory;
   public final Slot[] slots;

   public StackInfo(CharacterStats inventory, Slot[] slots) {
      this.inventory = inventory;
      this.slots = slots;
   }

   public int count(boolean flag) {
      // Gives 0 when there are no stats. Otherwise it passes the flag on to score.
      return this.inventory == null ? 0 : this.inventory.score(flag);
   }
}
