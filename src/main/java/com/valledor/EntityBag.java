/*
 * Groups a save-state root with lists of slots, action requests and item stacks, and reports
 * whether any of them holds content.
 */
package com.valledor;

import java.util.ArrayList;

public final class EntityBag {

  public final SaveState root = new SaveState();
  public final ArrayList<Slot> bodies = new ArrayList<Slot>();
  public final ArrayList<ActionRequest> events = new ArrayList<ActionRequest>();
  public final ArrayList<ItemStack> triggers = new ArrayList<ItemStack>();

  public boolean isEmpty() {
    // The root counts as content whenever it reports changes, even if all three lists are empty.
    if (root.hasAnyChanges()) return false;
    if (!bodies.isEmpty()) return false;
    if (!events.isEmpty()) return false;
    if (!triggers.isEmpty()) return false;
    return true;
  }
}
