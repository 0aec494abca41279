/*
 * Holds item definitions that a parser fills under one key, serving lookups by name; bindTo, get
 * and clear all work on the one shared map.
 */
package com.valledor;

import java.util.HashMap;

public final class ConstantTable {

  private final HashMap<String, ItemDef> constants = new HashMap<String, ItemDef>();

  public void bindTo(ItemParser parser, String key) {
    // The parser writes straight into this table's map, so get sees its entries at once.
    parser.parseToSet(key, constants);
  }

  public void clear() {
    constants.clear();
  }

  public ItemDef get(String key) {
    // Missing keys are logged; the lookup then yields null.
    if (!constants.containsKey(key)) {
      DebugLog.debug(ChunkData.unscramble("") + key + XmlUtils.xorDecode(""));
    }
    return constants.get(key);
  }
}
