/*
 * Holds a mod's name together with string-keyed maps of items and events; hasItem looks only at
 * the keys of the items map.
 */
package com.valledor;

import java.util.HashMap;

public final class ModRegistry {
  public final String modName;
  public final HashMap<String, NamedValue> items =
      new HashMap<String,NamedValue>();
  public final HashMap<String, TagGroup> events =
      new HashMap<String, TagGroup>();

  public ModRegistry(String name) {
    modName = name;
  }

  public boolean hasItem(String id) {
    return items.containsKey(id);
  }
}
