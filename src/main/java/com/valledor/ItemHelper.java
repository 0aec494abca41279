/*
 * ItemHelper holds the item, gold and equipment rules for a player's GameState: pricing, buying,
 * selling, bonus drops, equipping, item use and moving loot between encounter states and the save.
 * Static methods act only on the GameState and GameContext passed in. Instance methods use the
 * session context (battle phase, achievements, forces, board, view) and the state context (save,
 * database, player), and read the active GameState from state.save.database. Gold is guarded by a
 * six-character hash: each change to classSpec.gold is followed by storing hashShortWrap of the
 * new value in goldCheck, and selling, applying and hasEnoughGold refuse while the two disagree,
 * so any new code that changes gold must refresh goldCheck right after. Items passed to the bag
 * carry a tag made by md5Short of the save seed followed by the item id.
 */
package com.valledor;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Has no state beyond the two contexts and the slot queue, and none of the static methods touch
 * them, so the static helpers can be called without an instance.
 */
public final class ItemHelper {

  /**
   * Session-side context; the instance methods read battle.phase, achievements, forces, board and
   * view through it.
   */
  private final GameContext2 session;
  /**
   * State-side context; supplies the save (database, player, stats, inventory) and the action
   * factory, and is passed on to removeEntry, addEntry and startEncounter.
   */
  private final GameContext state;
  /**
   * Collects slot indices touched by useSlot (markChanged) and setItemAt (setSlot), so whoever
   * reads it learns which entries of classSpec.slots changed since it was last consumed.
   */
  public final SlotQueue batch;

  public ItemHelper(GameContext2 session, GameContext state) {
    this.batch = new SlotQueue();
    this.session = session;
    this.state = state;
  }

  /**
   * Gate for moveItems: true only when the battle phase is non-zero and isSelectable accepts every
   * element; an empty collection passes whenever the phase is non-zero.
   */
  private boolean allAllowed(Collection<SaveState> collection) {
    // Checked before the loop because an empty collection would otherwise skip isSelectable's own
    // phase test and return true in phase 0.
    if (session.battle.phase == 0)
      return false;
    for (SaveState saveState : collection)
      if (!isSelectable(saveState))
        return false;
    return true;
  }

  /**
   * Resolves a catalog name to an Item and passes count of it to addDefaultEntry with the
   * seed-and-id tag. An unknown name (parse returns null) does nothing, and an IOException is only
   * printed, so callers cannot tell whether the entry was added.
   */
  public static void applyItem( GameState gameState,  String itemName,  int count,  GameContext context) {
    Item item = context.catalog.parse(itemName);
    if(item != null) {
      try {
        // Inserting the seed at position 0 of an empty builder and then appending the id yields
        // seed followed by id; a seed "s1" and id "sword" would give md5Short("s1sword"), the same
        // tag form the other methods build.
        gameState.classSpec.addDefaultEntry( item,  count,  context,  AppFlags.md5Short(
                new StringBuilder().insert(0, gameState.seed).append(item.id.value()).toString()));
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
}

  /**
   * Appends up to four bonus parts, skipping any that are zero and separating the first three with
   * one space. Example: base 5, min 3, max 7, flat -2, multiplier 1.5 gives "5% 3-7 -2x1.5"; base
   * 0, min 4, max 4, flat 0, multiplier 1 gives just "4".
   */
  public static void appendBonus( int baseBonus,  int minBonus,  int maxBonus,  int flatBonus,  float multiplier,
                                 StringBuilder stringBuilder) {
    boolean appended = false;
    if (baseBonus != 0) {
      stringBuilder.append( baseBonus);
      stringBuilder.append( '%');
      appended = true;
    }
    // A range is written when either end is non-zero; equal ends print one number, so min 0 and
    // max 6 gives "0-6" and min 6, max 6 gives "6".
    if (minBonus != 0 ||  maxBonus != 0) {
      if (appended)
        stringBuilder.append( ' ');
      stringBuilder.append( minBonus);
      if ( minBonus !=  maxBonus) {
        stringBuilder.append( '-');
        stringBuilder.append( maxBonus);
      }
      appended = true;
    }
    if ( flatBonus != 0) {
      if (appended)
        stringBuilder.append( ' ');
      // Only non-zero values reach here, so positive values get an explicit '+', while negatives
      // get their minus from append itself.
      if ( flatBonus >= 0)
        stringBuilder.append( '+');
      stringBuilder.append( flatBonus);
    }
    // Exact float comparison: 0 and 1 both mean no multiplier. No space is written before the 'x',
    // so it follows directly whatever part came last.
    if ( multiplier != 0.0f &&  multiplier != 1.0f) {
      stringBuilder.append( 'x');
      stringBuilder.append( multiplier);
    }
  }

  /**
   * Public entry point with the same result as tryApplyOnce.
   */
  public static boolean tryApply( GameState gameState, ItemRef itemRef,  int quantity,  GameContext context) {
    return tryApplyOnce(gameState, itemRef, quantity, context);
  }

  /**
   * Picks the item whose presence makes refreshAllSlots reset bonusCounter: the main-hand item if
   * any, otherwise the off-hand item only when it is consumable, otherwise null.
   */
  public static ItemRef findEquippedItem(GameState gameState) {
    ItemRef item = gameState.classSpec.slotItem(ClassSpec.ClassSlot.MAIN_HAND);
    if (item != null)
      return item;
    ClassSpec.ClassSlot slot = ClassSpec.ClassSlot.OFF_HAND;
    ItemRef itemRef = gameState.classSpec.slotItem(slot);
    if (itemRef != null) {
      if (itemRef.item.isConsumable())
        return itemRef;
    }
    return null;
  }

  /**
   * Builds a one-line bag label: the ref's label, then a count part when count exceeds 1, then a
   * display-type part when the item has an enchantment; each part starts with a ButtonLabels text
   * and ends with ')'.
   */
  public static String describeItem( Resources resources,  BagEntry entry,  GameState gameState) {
    StringBuilder stringBuilder = new StringBuilder( entry.itemRef.label.value());
    // A count of 0 or 1 adds no count part.
    if ( entry.count.value() > 1) {
      stringBuilder.append( ButtonLabels.text(""));
      stringBuilder.append( entry.count.value());
      stringBuilder.append( ')');
    }
    if ( entry.itemRef.item.enchantment != null) {
      stringBuilder.append( ButtonLabels.text(""));
      // getDisplayTypeName returns an empty string for kinds it does not map, in which case the
      // part holds only its opening text and ')'.
      stringBuilder.append( getDisplayTypeName( resources,  entry.itemRef.item));
      stringBuilder.append( ')');
    }
    return stringBuilder.toString();
  }

  /**
   * Public entry point with the same result as trySellItem.
   */
  public static boolean trySell( GameState gameState, ItemRef itemRef,  RecordStore recordStore,  int quantity,  GameContext context) {
    return trySellItem(gameState, itemRef, recordStore, quantity, context);
  }

  /**
   * Maps thirteen ItemKind values to their string resources; any other kind returns an empty
   * string without touching resources, so a null Resources only fails for mapped kinds.
   */
  public static String getDisplayTypeName( Resources resources,  Item item) {

    int resourceId;

    switch (item.kind) {

      case RARE:
        resourceId = R.string.iteminfo_displaytypes_rare;
        break;

      case RARE_01:
        resourceId = R.string.iteminfo_displaytypes_rare01;
        break;

      case EXTRAORDINARY:
        resourceId = R.string.iteminfo_displaytypes_extraordinary;
        break;

      case EXTRAORDINARY_01:
        resourceId = R.string.iteminfo_displaytypes_extraordinary01;
        break;

      case LEGENDARY:
        resourceId = R.string.iteminfo_displaytypes_legendary;
        break;

      case LEGENDARY_01:
        resourceId = R.string.iteminfo_displaytypes_legendary01;
        break;

      case ORDINARY:
        resourceId = R.string.iteminfo_displaytypes_ordinary;
        break;

      case ORDINARY_01:
        resourceId = R.string.iteminfo_displaytypes_ordinary01;
        break;

      case QUEST:
        resourceId = R.string.iteminfo_displaytypes_quest;
        break;

      case SHENJI:
        resourceId = R.string.iteminfo_displaytypes_shenji;
        break;

      case SHENJI_01:
        resourceId = R.string.iteminfo_displaytypes_shenji01;
        break;

      case SHENJI_02:
        resourceId = R.string.iteminfo_displaytypes_shenji02;
        break;

      case SHENJI_03:
        resourceId = R.string.iteminfo_displaytypes_shenji03;
        break;

      default:
        return "";
    }
    // Reached only from a mapped case, so resourceId is always assigned here.
    return resources.getString(resourceId);
  }

  /**
   * Unit price used by tryBuyItem. A fingerprint is rebuilt from the item's fields and compared
   * with getName(); on a match the price is suffix plus a percentage of it, otherwise the fixed
   * 8888888 is returned, which the buyer's gold must then cover times the quantity.
   */
  public static int calcItemValue( GameState gameState,  ItemRef itemRef) {

    int result = 0;

    StringBuilder stringBuilder = new StringBuilder();

    // the item's fields must reproduce its stored fingerprint
    if (itemRef.item.isEquippable() && itemRef.item.enchantment != null) {
      // Field order is id, suffix, then spirit, stamina, strength, vitality, agility, dexterity,
      // luck, wisdom, power, defense; calcItemBonus and refreshItemInfo build the same string, so
      // the three must change together with whatever produces getName().
      stringBuilder.insert( 0, itemRef.item.id.value());
      stringBuilder.append( itemRef.item.suffix.value());
      stringBuilder.append( itemRef.item.enchantment.inventory.spirit.value());
      stringBuilder.append( itemRef.item.enchantment.inventory.stamina.value());
      stringBuilder.append( itemRef.item.enchantment.inventory.strength.value());
      stringBuilder.append( itemRef.item.enchantment.inventory.vitality.value());
      stringBuilder.append( itemRef.item.enchantment.inventory.agility.value());
      stringBuilder.append( itemRef.item.enchantment.inventory.dexterity.value());
      stringBuilder.append( itemRef.item.enchantment.inventory.luck.value());
      stringBuilder.append( itemRef.item.enchantment.inventory.wisdom.value());
      stringBuilder.append( itemRef.item.enchantment.inventory.power.value());
      stringBuilder.append( itemRef.item.enchantment.inventory.defense.value());
    } else {
      stringBuilder.insert( 0, itemRef.item.id.value());
      stringBuilder.append( itemRef.item.suffix.value());
    }
    // Multiplication runs before the integer division, so the markup is not truncated early.
    // Example: suffix 200 and fallback 66 give 200 + 13200 / 100 = 332; suffix 7 gives 7 + 462 /
    // 100 = 11.
    if (stringBuilder.toString().equals( itemRef.item.getName()))
      result =  itemRef.item.suffix.value() + itemRef.item.suffix.value() *
              getFallbackValue(gameState) / 100;
    else
      result =  8888888;

    return result;
  }

  /**
   * Writes min as a percentage and max after a slash, omitting zero parts: (10, 20) gives
   * "10%/20", (0, 20) gives "/20", (10, 0) gives "10%" and (0, 0) writes nothing.
   */
  public static void appendRange( int minRange,  int maxRange,  StringBuilder stringBuilder) {
    if (minRange != 0) {
      stringBuilder.append( minRange);
      stringBuilder.append( '%');
    }
    if (maxRange != 0) {
      stringBuilder.append( '/');
      stringBuilder.append( maxRange);
    }
  }

  /**
   * Purchase path. Every check that can fail runs before gold changes, then a 2-gold probe, the
   * real deduction and the goldCheck refresh, and finally the bag call; a false result means gold
   * and bag were left as they were, apart from the goldCheck rewrite on a failed probe.
   */
  private static boolean tryBuyItem( GameContext context,  SaveGame saveGame, GameState gameState,
                                      ItemRef itemRef,  RecordStore priceConstants,  int quantity) {
    // Computed in int arithmetic before any check; a unit price of 332 and quantity 3 give 996.
    int cost = calcItemValue(gameState, itemRef) * quantity;
    // While the application is locked no purchase goes through.
    if (ShusanApplication.getInstance().locked)
      return false;
    // Also fails when goldCheck no longer matches gold, since hasEnoughGold tests the hash first.
    if (!hasEnoughGold(gameState,  cost))
      return false;
    // When the bag already holds this key, its label must contain the ref's classes string and its
    // summary must equal count followed by key, so count 3 and key "k" need summary "3k". With no
    // entry both checks are skipped.
    BagEntry entry = gameState.classSpec.findEntry( itemRef.key);
    if (entry != null) {
      if (!entry.label.value().contains(itemRef.classes.value()))
        return false;
      if (!(entry.count.value() + entry.itemRef.key.value()).equals(entry.summary))
        return false;
    }

    // The ref's classes string must contain the item id, tying the ref to its item.
    if (!itemRef.classes.value().contains( itemRef.item.id.value()))
      return false;

    // Quest items are never bought.
    if( itemRef.item.kind ==
            Item.ItemKind.QUEST)
        return false;

    // a test deduction that leaves the gold unchanged means the counter is not trusted
    int oldGold = gameState.classSpec.gold.value();
    gameState.classSpec.gold = gameState.classSpec.gold.minus( 2);
    // On a failed probe goldCheck is rebuilt from the current gold before returning, so the hash
    // still matches and later gold checks are not blocked.
    if (oldGold ==  gameState.classSpec.gold.value()) {
      gameState.classSpec.goldCheck = hashShortWrap(gameState.classSpec.gold.value() + "");
      return false;
    }
    // The probe's 2 is added back before the real deduction, so the net change is exactly cost;
    // goldCheck is refreshed straight after, and leaving that out would make every later sell,
    // apply or buy refuse on the hash check.
    gameState.classSpec.gold = gameState.classSpec.gold.add( 2);
    gameState.classSpec.gold = gameState.classSpec.gold.minus( cost);
    gameState.classSpec.goldCheck = hashShortWrap(gameState.classSpec.gold.value() + "");

    // Tag in the usual seed-then-id form, passed with the ref and quantity to addSecondaryFlagged.
    String md5Short =  AppFlags.md5Short( new StringBuilder().insert(0, gameState.seed).append( itemRef.item.id.value()).toString());
    gameState.classSpec.addSecondaryFlagged( context,  itemRef,
                                                    quantity,  md5Short);
    return true;

  }

  /**
   * Calls consumeSecondary for the key and amount first; when it refuses, nothing else happens and
   * false is returned, otherwise the same ref and amount are passed to addSecondaryFlagged with
   * the seed-and-id tag.
   */
  public static boolean discardItem( GameContext sessionContext,  GameState gameState,  ItemRef itemRef,  int amount) {
    if (!gameState.classSpec.consumeSecondary( itemRef.key.value(),  amount)){
      return false;
    }
    String hashShort =  AppFlags.md5Short( new StringBuilder().insert(0, gameState.seed).append( itemRef.item.id.value()).toString());
    gameState.classSpec.addSecondaryFlagged( sessionContext,
                                                    itemRef,
                                                    amount,
                                                    hashShort);
    return true;
  }

  /**
   * Builds an action from the counter type through state.actionFactory and lets
   * session.achievements decide; useItem calls this before consuming a skill item and stops when
   * it returns false.
   */
  private boolean canAct( GameState gameState,  ActionType.CounterType counterType) {
    return session.achievements.tryResolveTurn( gameState,  state.actionFactory.create( counterType));
  }

  /**
   * Sale path. Integrity checks come first, then the payout, the bag count and the gold change,
   * and last the bonus drops that depend on the item's score. A false result comes only from the
   * checks before gold changes; once gold is credited the method returns true whatever the bonus
   * stage does.
   */
  private static boolean trySellItem( GameState gameState,  ItemRef itemRef,  RecordStore recordStore,
                                        int quantity,  GameContext context) {
    //只有当金额校正了才能使用
    if (!hashShortWrap(gameState.classSpec.gold.value() + "").equals(gameState.classSpec.goldCheck))
      return false;

    // Same application lock that blocks purchases.
    if (ShusanApplication.getInstance().locked)
      return false;

    // Same bag-entry integrity test as in tryBuyItem: label must contain classes and summary must
    // equal count plus key.
    BagEntry entry = gameState.classSpec.findEntry( itemRef.key);
    if (entry != null) {
      if (!entry.label.value().contains(itemRef.classes.value()))
        return false;
      if (!(entry.count.value() + entry.itemRef.key.value()).equals(entry.summary))
        return false;
    }

    if (!itemRef.classes.value().contains( itemRef.item.id.value()))
      return false;

    // Selling also needs the key to contain the item id, a test the purchase path does not make.
    if (!itemRef.key.value().contains( itemRef.item.id.value()))
      return false;

    // calcItemBonus yields 131400 or 0 per unit, so quantity 2 pays 262800 when the fingerprint
    // matches and nothing when it does not.
    int amount = calcItemBonus(gameState, itemRef) * quantity;

    if (!canSell(gameState, itemRef))
      return false;

    // Gold is credited only after the bag count was reduced, so a failed consumeCount leaves gold
    // untouched.
    if (!gameState.classSpec.consumeCount( itemRef.key.value(),  quantity))
      return false;

    gameState.classSpec.gold = gameState.classSpec.gold.add( amount);
    gameState.classSpec.goldCheck = hashShortWrap(gameState.classSpec.gold.value() + "");
    Item result;

    // The bonus stage runs only for equippable items of a kind other than ORDINARY; everything
    // else stops at the plain payout.
    if (itemRef.item.isEquippable() && itemRef.item.kind != Item.ItemKind.ORDINARY) {

      ObfuscatedCounter fishCounter = new ObfuscatedCounter(1);

      // First tier: a score of 234 or more on a non-unique, non-special item of one of seven kinds
      // passes a named item with count 2 to applyItem. SHENJI kinds and QUEST never reach this
      // tier.
      if (itemRef.score( itemRef.spellPower.value(),
              itemRef.power.value(),
              itemRef.stamina.value(),
              itemRef.fortune.value(),
              itemRef.guard.value(),
              itemRef.agility.value(),
              itemRef.spirit.value(),
              itemRef.item) >= 234 &&
              itemRef.item.isEquippable() &&
              itemRef.item.kind != Item.ItemKind.ORDINARY &&
              !itemRef.item.isUnique() && !itemRef.item.isSpecial() && (
              itemRef.item.kind == Item.ItemKind.ORDINARY_01 ||
              itemRef.item.kind == Item.ItemKind.LEGENDARY ||
              itemRef.item.kind == Item.ItemKind.LEGENDARY_01 ||
              itemRef.item.kind == Item.ItemKind.EXTRAORDINARY ||
              itemRef.item.kind == Item.ItemKind.EXTRAORDINARY_01 ||
              itemRef.item.kind == Item.ItemKind.RARE ||
              itemRef.item.kind == Item.ItemKind.RARE_01)) {

        // Each kind has its own branch and name lookup, so a kind can get a different item without
        // touching the others.
        if (itemRef.item.kind == Item.ItemKind.ORDINARY_01) {
          String itemName = ButtonLabels.text("");
          applyItem( gameState,  itemName, 2, context);

        } else if (itemRef.item.kind == Item.ItemKind.LEGENDARY) {
          String itemName = ButtonLabels.text("");
          applyItem( gameState,  itemName, 2, context);
        } else if (itemRef.item.kind == Item.ItemKind.LEGENDARY_01) {
          String itemName = ButtonLabels.text("");
          applyItem( gameState,  itemName, 2, context);
        } else if (itemRef.item.kind == Item.ItemKind.EXTRAORDINARY) {
          String itemName = ButtonLabels.text("");
          applyItem( gameState,  itemName, 2, context);
        } else if (itemRef.item.kind == Item.ItemKind.EXTRAORDINARY_01) {
          String itemName = ButtonLabels.text("");
          applyItem( gameState,  itemName, 2, context);
        } else if (itemRef.item.kind == Item.ItemKind.RARE) {
          String itemName = ButtonLabels.text("");
          applyItem( gameState,  itemName, 2, context);
        } else if (itemRef.item.kind == Item.ItemKind.RARE_01) {
          String itemName = ButtonLabels.text("");
          applyItem( gameState,  itemName, 2, context);
        }
      } else
        if (itemRef.score( itemRef.spellPower.value(),
            itemRef.power.value(),
            itemRef.stamina.value(),
            itemRef.fortune.value(),
            itemRef.guard.value(),
            itemRef.agility.value(),
            itemRef.spirit.value(),
            itemRef.item) >= 210 &&
            itemRef.item.isEquippable() &&
            itemRef.item.kind != Item.ItemKind.ORDINARY &&
            !itemRef.item.isUnique() && !itemRef.item.isSpecial() && (
            itemRef.item.kind == Item.ItemKind.ORDINARY_01 ||
            itemRef.item.kind == Item.ItemKind.LEGENDARY ||
            itemRef.item.kind == Item.ItemKind.LEGENDARY_01 ||
            itemRef.item.kind == Item.ItemKind.EXTRAORDINARY ||
            itemRef.item.kind == Item.ItemKind.EXTRAORDINARY_01 ||
            itemRef.item.kind == Item.ItemKind.RARE ||
            itemRef.item.kind == Item.ItemKind.RARE_01)) {

          if (itemRef.item.kind == Item.ItemKind.ORDINARY_01) {
            String itemName = ButtonLabels.text("");
            applyItem( gameState,  itemName, 1, context);

          } else if (itemRef.item.kind == Item.ItemKind.LEGENDARY) {
            String itemName = ButtonLabels.text("");
            applyItem( gameState,  itemName, 1, context);
          } else if (itemRef.item.kind == Item.ItemKind.LEGENDARY_01) {
            String itemName = ButtonLabels.text("");
            applyItem( gameState,  itemName, 1, context);
          } else if (itemRef.item.kind == Item.ItemKind.EXTRAORDINARY) {
            String itemName = ButtonLabels.text("");
            applyItem( gameState,  itemName, 1, context);
          } else if (itemRef.item.kind == Item.ItemKind.EXTRAORDINARY_01) {
            String itemName = ButtonLabels.text("");
            applyItem( gameState,  itemName, 1, context);
          } else if (itemRef.item.kind == Item.ItemKind.RARE) {
            String itemName = ButtonLabels.text("");
            applyItem( gameState,  itemName, 1, context);
          } else if (itemRef.item.kind == Item.ItemKind.RARE_01) {
            String itemName = ButtonLabels.text("");
            applyItem( gameState,  itemName, 1, context);
          }
        }

      // Independent of the tier above: any score over 149, SHENJI kinds included, enters the
      // second drop stage.
      if (itemRef.score( itemRef.spellPower.value(),
              itemRef.power.value(),
              itemRef.stamina.value(),
              itemRef.fortune.value(),
              itemRef.guard.value(),
              itemRef.agility.value(),
              itemRef.spirit.value(),
              itemRef.item) > 149) {

        // The three count counters start at 1; the two per-kind extras start at 0 and are filled
        // from the kind table below.
        ObfuscatedCounter fishCounter_special_item_Normal = new ObfuscatedCounter(1);
        ObfuscatedCounter fishCounter_special_normal = new ObfuscatedCounter(1);
        ObfuscatedCounter fishCounter_special_item = new ObfuscatedCounter(1);
        ObfuscatedCounter fishCounter_special = new ObfuscatedCounter(0);
        ObfuscatedCounter fishCounter_item = new ObfuscatedCounter(0);

        // Per-kind extras: for example RARE gives special 2 and item 6, SHENJI_03 gives special 3
        // and item 9, and ORDINARY_01 and LEGENDARY only item 1. Kinds not listed keep both at 0.
        if (itemRef.item.kind == Item.ItemKind.ORDINARY_01 || itemRef.item.kind == Item.ItemKind.LEGENDARY) {
          fishCounter_item = fishCounter_item.add(1);
        } else if (itemRef.item.kind == Item.ItemKind.LEGENDARY_01) {
          fishCounter_item = fishCounter_item.add(2);
        } else if (itemRef.item.kind == Item.ItemKind.EXTRAORDINARY) {
          fishCounter_special = fishCounter_special.add(1);
          fishCounter_item = fishCounter_item.add(3);
        } else if (itemRef.item.kind == Item.ItemKind.EXTRAORDINARY_01) {
          fishCounter_special = fishCounter_special.add(1);
          fishCounter_item = fishCounter_item.add(4);
        } else if (itemRef.item.kind == Item.ItemKind.RARE) {
          fishCounter_special = fishCounter_special.add(2);
          fishCounter_item = fishCounter_item.add(6);
        } else if (itemRef.item.kind == Item.ItemKind.RARE_01) {
          fishCounter_special = fishCounter_special.add(1);
          fishCounter_item = fishCounter_item.add(6);
        } else if (itemRef.item.kind == Item.ItemKind.SHENJI) {
          fishCounter_special = fishCounter_special.add(2);
          fishCounter_item = fishCounter_item.add(6);
        } else if (itemRef.item.kind == Item.ItemKind.SHENJI_01) {
          fishCounter_special = fishCounter_special.add(2);
          fishCounter_item = fishCounter_item.add(7);
        } else if (itemRef.item.kind == Item.ItemKind.SHENJI_02) {
          fishCounter_special = fishCounter_special.add(2);
          fishCounter_item = fishCounter_item.add(8);
        } else if (itemRef.item.kind == Item.ItemKind.SHENJI_03) {
          fishCounter_special = fishCounter_special.add(3);
          fishCounter_item = fishCounter_item.add(9);
        }
        // Non-unique SHENJI and RARE_01 items skip the threshold drops and go to the score-derived
        // counts in the else branch; unique items always take this branch.
        if ((itemRef.item.kind != Item.ItemKind.SHENJI && itemRef.item.kind !=
                Item.ItemKind.RARE_01) || itemRef.item.isUnique()) {

          // The drop inside runs for every value above 0.65; only adding the item extra depends on
          // 0.95. For RARE the count is 1 + 2 = 3, or 3 + 6 = 9 above 0.95.
          if (itemRef.chanceOf( itemRef.spellPower.value(),
                 itemRef.agility.value(),
                 itemRef.spirit.value()) > 0.65F) {
            fishCounter_special_item_Normal = fishCounter_special_item_Normal.plus(fishCounter_special);
            if (itemRef.chanceOf( itemRef.spellPower.value(),
                   itemRef.agility.value(),
                   itemRef.spirit.value()) > 0.95F)
              fishCounter_special_item_Normal = fishCounter_special_item_Normal.plus(fishCounter_item);
              String itemName = ButtonLabels.text("");
              result = context.catalog.parse(itemName);
              try {
                String md5Short =  AppFlags.md5Short( new StringBuilder().insert(0, gameState.seed).append( result.id.value()).toString());
                gameState.classSpec.addDefaultEntry( result,
                        fishCounter_special_item_Normal.value(),
                         context,
                        md5Short);
              } catch (IOException e) {
                e.printStackTrace();
              }

          }

          // Same pattern on stamina: count is 1 + special above 0.8, plus item above 1.1.
          if (itemRef.ratioOf( itemRef.stamina.value()) > 0.8F) {
            fishCounter_special_normal = fishCounter_special_normal.plus(fishCounter_special);
            if (itemRef.ratioOf( itemRef.stamina.value()) > 1.1F)
              fishCounter_special_normal = fishCounter_special_normal.plus(fishCounter_item);
            String itemName = ButtonLabels.text("");
            result = context.catalog.parse(itemName);
            try {
                String md5Short =  AppFlags.md5Short( new StringBuilder().insert(0, gameState.seed).append( result.id.value()).toString());
                gameState.classSpec.addDefaultEntry( result,
                        fishCounter_special_normal.value(),
                         context,
                        md5Short);
            } catch (IOException e) {
              e.printStackTrace();
            }
          }

          // With no fortune the fortune drops below are skipped; the early true matches the
          // method's final result.
          if (itemRef.fortune.value() <= 0)
            return true;

          // Only the first matching trait is tried, checked in the order consumable, stackable,
          // tradable, level-gated, so an item with several traits uses the earliest; all four
          // share one counter that starts at 1.
          if (itemRef.item.isConsumable()) {
            // Strict thresholds: above 0.07 adds special, above 0.09 also adds item.
            if (itemRef.bonusFloat( itemRef.fortune.value(),
                       itemRef.spirit.value()) > 0.07F) {
              fishCounter_special_item = fishCounter_special_item.plus(fishCounter_special);
              if (itemRef.bonusFloat( itemRef.fortune.value(),
                     itemRef.spirit.value()) > 0.09F)
                fishCounter_special_item = fishCounter_special_item.plus(fishCounter_item);

              String itemName = ButtonLabels.text("");
              result = context.catalog.parse(itemName);
              try {
                String md5Short =  AppFlags.md5Short( new StringBuilder().insert(0, gameState.seed).append( result.id.value()).toString());
                gameState.classSpec.addDefaultEntry( result,
                        fishCounter_special_item.value(),
                         context,
                        md5Short);
              } catch (IOException e) {
                e.printStackTrace();
              }
            }

          } else if (itemRef.item.isStackable()) {
            // Inclusive thresholds here: 0.04 exactly already counts, and 0.055 exactly adds the
            // item extra.
            if (itemRef.chanceBonus( itemRef.fortune.value(),
                   itemRef.spirit.value()) >= 0.04F) {
              fishCounter_special_item = fishCounter_special_item.plus(fishCounter_special);
              if (itemRef.chanceBonus( itemRef.fortune.value(),
                     itemRef.spirit.value()) >= 0.055F)
                fishCounter_special_item = fishCounter_special_item.plus( fishCounter_item);

              String itemName = ButtonLabels.text("");
              result = context.catalog.parse(itemName);
              try {
                String md5Short =  AppFlags.md5Short( new StringBuilder().insert(0, gameState.seed).append( result.id.value()).toString());
                gameState.classSpec.addDefaultEntry( result,
                        fishCounter_special_item.value(),
                         context,
                        md5Short);
              } catch (IOException e) {
                e.printStackTrace();
              }
            }

          } else if (itemRef.item.isTradable()) {
            // Inclusive thresholds on rateOf: 0.6 adds special, 0.8 adds item.
            if (itemRef.rateOf( itemRef.fortune.value()) >= 0.6F) {
              fishCounter_special_item = fishCounter_special_item.plus(fishCounter_special);
              if (itemRef.rateOf( itemRef.fortune.value()) >= 0.8F)
                fishCounter_special_item = fishCounter_special_item.plus(fishCounter_item);

              String itemName = ButtonLabels.text("");
              result = context.catalog.parse(itemName);
              try {
                String md5Short =  AppFlags.md5Short( new StringBuilder().insert(0, gameState.seed).append( result.id.value()).toString());
                gameState.classSpec.addDefaultEntry( result,
                        fishCounter_special_item.value(),
                         context,
                        md5Short);
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
          } else if (itemRef.item.hasLevelGate()) {
            // Strict integer thresholds on tierOf: 201 adds special, 321 adds item.
            if (itemRef.tierOf( itemRef.fortune.value()) > 200) {
              fishCounter_special_item = fishCounter_special_item.plus(fishCounter_special);
              if (itemRef.tierOf( itemRef.fortune.value()) > 320)
                fishCounter_special_item = fishCounter_special_item.plus(fishCounter_item);

              String itemName = ButtonLabels.text("");
              result = context.catalog.parse(itemName);
              try {
                String md5Short =  AppFlags.md5Short( new StringBuilder().insert(0, gameState.seed).append( result.id.value()).toString());
                gameState.classSpec.addDefaultEntry( result,
                        fishCounter_special_item.value(),
                         context,
                        md5Short);
              } catch (IOException e) {
                e.printStackTrace();
              }
            }

          }
        } else {

          // Score-derived count with integer division, capped at 7: score 212 gives 70 - 69 = 1,
          // score 225 gives 6, and any score of 228 or more gives 7; scores from 150 to 209 give
          // nothing.
          int firstCount = itemRef.score( itemRef.spellPower.value(),
                  itemRef.power.value(),
                  itemRef.stamina.value(),
                  itemRef.fortune.value(),
                  itemRef.guard.value(),
                  itemRef.agility.value(),
                  itemRef.spirit.value(),
                  itemRef.item) / 3 - 69;
          if (firstCount > 7)
            firstCount = 7;
          if (firstCount > 0) {
            String itemName = ButtonLabels.text("");
            result = context.catalog.parse(itemName);
            try {
              String md5Short =  AppFlags.md5Short( new StringBuilder().insert(0, gameState.seed).append( result.id.value()).toString());
              gameState.classSpec.addDefaultEntry( result,
                      firstCount,
                       context,
                      md5Short);
            } catch (IOException e) {
              e.printStackTrace();
            }
          }

          // Second count uses offset 77, so it becomes positive only from score 234 (78 - 77 = 1);
          // score 240 gives 3. A non-positive value ends the method at once with true.
          int secondCount = itemRef.score( itemRef.spellPower.value(),
                  itemRef.power.value(),
                  itemRef.stamina.value(),
                  itemRef.fortune.value(),
                  itemRef.guard.value(),
                  itemRef.agility.value(),
                  itemRef.spirit.value(),
                  itemRef.item) / 3 - 77;
          if (secondCount > 7)
            secondCount = 7;
          if (secondCount <= 0)
            return true;
          String itemName = ButtonLabels.text("");
          result = context.catalog.parse(itemName);
          try {
            String md5Short =  AppFlags.md5Short( new StringBuilder().insert(0, gameState.seed).append( result.id.value()).toString());
            gameState.classSpec.addDefaultEntry( result,
                    secondCount,
                     context,
                    md5Short);
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }

    }
    // True even when no bonus was passed on; the sale itself already succeeded.
    return true;
  }

  /**
   * Gathers the non-null bundle of every equipped slot item, in ClassSlot declaration order, into
   * gameState.bundles; when no slot yields a bundle the field is set to null, never to an empty
   * array.
   */
  public static void collectBundles( GameState gameState) {
    StatBundle[] bundles = null;
    ArrayList<StatBundle> stats = null;

    for (ClassSpec.ClassSlot slot :  ClassSpec.ClassSlot.values()) {
      ItemRef itemRef = gameState.classSpec.slotItem( slot);
      if (itemRef == null)
        continue;
      StatBundle itemStatBundle = itemRef.item.bundle;
      if ( itemStatBundle == null)
        continue;
      if (stats == null)
        stats = new ArrayList<>();
      stats.add( itemStatBundle);
    }
    if (stats!= null) bundles = stats.toArray(new StatBundle[stats.size()]);

    if (bundles != null) {
      gameState.bundles = bundles;
      return;
    }
    gameState.bundles = null;
  }

  /**
   * Produces the six-character hex hash that guards gold: each char becomes one byte, the digest
   * is hex-encoded and cut to its first six characters. The algorithm name comes from
   * ButtonLabels; if getInstance throws, the empty string is returned, which will not equal a hash
   * stored earlier.
   */
  public static String hashShortWrap( String input) {
    MessageDigest digest = null;
    try {
      digest= MessageDigest.getInstance( ButtonLabels.text(""));
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
    // The cast keeps only the low 8 bits of each char; decimal gold strings such as "1500" are
    // plain digits, so nothing is lost for them.
    char[] inputChars = input.toCharArray();
    byte[] inputBytes = new byte[inputChars.length];
    for (int j = 0; j < inputChars.length; j++) {
      inputBytes[j] = (byte) inputChars[j];
    }
    byte[] hashBytes = digest.digest(inputBytes);
    StringBuffer hexString = new StringBuffer();
    for (byte hashByte : hashBytes) {
      int localInt = 0xff & hashByte;
      if (localInt < 0x10)
        hexString.append("");
      hexString.append(Integer.toHexString(localInt));
    }

    // Only the first six characters are compared anywhere in this class, so goldCheck always holds
    // this prefix.
    return hexString.toString().substring(0, 6);
  }

  /**
   * Applies the enchantment stats of one equipped slot item, but only after two checks; any failed
   * check returns silently and that slot's stats are not applied.
   */
  @SuppressLint("SuspiciousIndentation")
  private void refreshItemInfo( GameState gameState,  ClassSpec.ClassSlot slot) {

    ItemRef itemRef = gameState.classSpec.slotItem( slot);

    if (itemRef == null)
      return;

    // When any of the five stats is positive, the key must contain the decimal text of all five,
    // zeros included: spellPower 12 and power 0 need both "12" and "0" in the key. With all five
    // at 0 or below this check is skipped.
    if ( itemRef.spellPower.value() > 0 ||  itemRef.power.value() > 0 ||
             itemRef.stamina.value() > 0 ||  itemRef.fortune.value() > 0 ||
             itemRef.guard.value() > 0) {


      if (!itemRef.key.value().contains(Integer.toString( itemRef.spellPower.value())))
        return;
      if (!itemRef.key.value().contains(Integer.toString( itemRef.power.value())))
        return;
      if (!itemRef.key.value().contains(Integer.toString( itemRef.stamina.value())))
        return;
      if (!itemRef.key.value().contains(Integer.toString( itemRef.fortune.value())))
        return;
      if (!itemRef.key.value().contains(Integer.toString( itemRef.guard.value())))
        return;
    }

    StringBuilder stringBuilder = new StringBuilder();

    // Same fingerprint as calcItemValue, but without the isEquippable condition: any enchanted
    // item uses all ten stats.
    if ( itemRef.item.enchantment != null) {
      stringBuilder .insert(0, itemRef.item.id.value());
      stringBuilder.append(itemRef.item.suffix.value());
      stringBuilder.append(itemRef.item.enchantment.inventory.spirit.value());
      stringBuilder.append(itemRef.item.enchantment.inventory.stamina.value());
      stringBuilder.append(itemRef.item.enchantment.inventory.strength.value());
      stringBuilder.append(itemRef.item.enchantment.inventory.vitality.value());
      stringBuilder.append(itemRef.item.enchantment.inventory.agility.value());
      stringBuilder.append(itemRef.item.enchantment.inventory.dexterity.value());
      stringBuilder.append(itemRef.item.enchantment.inventory.luck.value());
      stringBuilder.append(itemRef.item.enchantment.inventory.wisdom.value());
      stringBuilder.append(itemRef.item.enchantment.inventory.power.value());
      stringBuilder.append(itemRef.item.enchantment.inventory.defense.value());
    } else {
      stringBuilder .insert(0, itemRef.item.id.value());
      stringBuilder.append(itemRef.item.suffix.value());
    }
    if (!stringBuilder.toString().equals(itemRef.item.getName()))
      return;

    // Stats are handed to session.forces only when both the enchantment and its inventory exist.
    if ( itemRef.item.enchantment != null &&  itemRef.item.enchantment.inventory != null)
      session.forces.applyStats( gameState,  itemRef.item.enchantment
                                .inventory,  itemRef);
  }

  /**
   * Decides whether an encounter state may be accepted: disabled states never, nothing in phase 0,
   * in phases 3 and 4 only states that have entries, and in every other non-zero phase always.
   */
  private boolean isSelectable( SaveState saveState) {
    if (saveState.isDisabled())
      return false;
    int phase = session.battle.phase;
    if (phase == 0)
      return false;
    return phase == 3 || phase == 4 ?
            !saveState.hasNoEntries() : true;
  }

  /**
   * Per-unit payout for selling and applying: the same fingerprint test as calcItemValue, answered
   * with the fixed 131400 on a match and 0 otherwise, so the payout does not depend on suffix.
   */
  public static int calcItemBonus( GameState gameState,  ItemRef itemRef) {

    StringBuilder stringBuilder = new StringBuilder();

    if (itemRef.item.isEquippable() && itemRef.item.enchantment != null) {
      stringBuilder.insert( 0, itemRef.item.id.value());
      stringBuilder.append( itemRef.item.suffix.value());
      stringBuilder.append( itemRef.item.enchantment.inventory.spirit.value());
      stringBuilder.append( itemRef.item.enchantment.inventory.stamina.value());
      stringBuilder.append( itemRef.item.enchantment.inventory.strength.value());
      stringBuilder.append( itemRef.item.enchantment.inventory.vitality.value());
      stringBuilder.append( itemRef.item.enchantment.inventory.agility.value());
      stringBuilder.append( itemRef.item.enchantment.inventory.dexterity.value());
      stringBuilder.append( itemRef.item.enchantment.inventory.luck.value());
      stringBuilder.append( itemRef.item.enchantment.inventory.wisdom.value());
      stringBuilder.append( itemRef.item.enchantment.inventory.power.value());
      stringBuilder.append( itemRef.item.enchantment.inventory.defense.value());
    } else {
      stringBuilder.insert( 0, itemRef.item.id.value());
      stringBuilder.append( itemRef.item.suffix.value());
    }
    if (stringBuilder.toString().equals( itemRef.item.getName())) {
      itemRef.item.suffix.value();
      itemRef.item.suffix.value();
      getFallbackValue(gameState);
      return 131400 ;
    }
    else
      return 0 ;
  }

  /**
   * Mirrors trySellItem step for step except that it has no application lock check; the payout and
   * both bonus stages are the same code, so a change to one method needs the same change in the
   * other.
   */
  private static boolean tryApplyOnce( GameState gameState,  ItemRef itemRef,  int quantity,  GameContext context) {

    // Refuses while gold and goldCheck disagree, before anything is read from the bag.
    if (!hashShortWrap(gameState.classSpec.gold.value() + "").equals(gameState.classSpec.goldCheck))
      return false;

    // Bag entry must still match its label and count-plus-key summary, as in the sale path.
    BagEntry entry = gameState.classSpec.findEntry( itemRef.key);
    if (entry != null) {
      if (!entry.label.value().contains(itemRef.classes.value()))
        return false;
      if (!(entry.count.value() + entry.itemRef.key.value()).equals(entry.summary))
        return false;
    }

    if (!itemRef.classes.value().contains( itemRef.item.id.value()))
      return false;

    if (!itemRef.key.value().contains( itemRef.item.id.value()))
      return false;

    // 131400 or 0 per unit, multiplied by quantity before the bag is touched.
    int amount = calcItemBonus(gameState, itemRef) * quantity;

    if (!canSell(gameState, itemRef))
      return false;

    // The bag count is reduced before gold is credited; a refusal here leaves gold unchanged.
    if (!gameState.classSpec.consumeCount( itemRef.key.value(),  quantity))
      return false;

    // Credit and hash refresh stay together so the next check on goldCheck still passes.
    gameState.classSpec.gold = gameState.classSpec.gold.add( amount);
    gameState.classSpec.goldCheck = hashShortWrap(gameState.classSpec.gold.value() + "");
    Item result;

    // Bonus drops apply only to equippable, non-ORDINARY items.
    if (itemRef.item.isEquippable() && itemRef.item.kind != Item.ItemKind.ORDINARY) {

      ObfuscatedCounter fishCounter = new ObfuscatedCounter(1);

      // A score of 234 or more on a non-unique, non-special item of the seven listed kinds passes
      // a count of 2 to applyItem.
      if (itemRef.score( itemRef.spellPower.value(),
              itemRef.power.value(),
              itemRef.stamina.value(),
              itemRef.fortune.value(),
              itemRef.guard.value(),
              itemRef.agility.value(),
              itemRef.spirit.value(),
              itemRef.item) >= 234 &&
              itemRef.item.isEquippable() &&
              itemRef.item.kind != Item.ItemKind.ORDINARY &&
              !itemRef.item.isUnique() && !itemRef.item.isSpecial() && (
              itemRef.item.kind == Item.ItemKind.ORDINARY_01 ||
              itemRef.item.kind == Item.ItemKind.LEGENDARY ||
              itemRef.item.kind == Item.ItemKind.LEGENDARY_01 ||
              itemRef.item.kind == Item.ItemKind.EXTRAORDINARY ||
              itemRef.item.kind == Item.ItemKind.EXTRAORDINARY_01 ||
              itemRef.item.kind == Item.ItemKind.RARE ||
              itemRef.item.kind == Item.ItemKind.RARE_01)) {

        if (itemRef.item.kind == Item.ItemKind.ORDINARY_01) {
          String itemName = ButtonLabels.text("");
          applyItem( gameState,  itemName, 2, context);

        } else if (itemRef.item.kind == Item.ItemKind.LEGENDARY) {
          String itemName = ButtonLabels.text("");
          applyItem( gameState,  itemName, 2, context);
        } else if (itemRef.item.kind == Item.ItemKind.LEGENDARY_01) {
          String itemName = ButtonLabels.text("");
          applyItem( gameState,  itemName, 2, context);
        } else if (itemRef.item.kind == Item.ItemKind.EXTRAORDINARY) {
          String itemName = ButtonLabels.text("");
          applyItem( gameState,  itemName, 2, context);
        } else if (itemRef.item.kind == Item.ItemKind.EXTRAORDINARY_01) {
          String itemName = ButtonLabels.text("");
          applyItem( gameState,  itemName, 2, context);
        } else if (itemRef.item.kind == Item.ItemKind.RARE) {
          String itemName = ButtonLabels.text("");
          applyItem( gameState,  itemName, 2, context);
        } else if (itemRef.item.kind == Item.ItemKind.RARE_01) {
          String itemName = ButtonLabels.text("");
          applyItem( gameState,  itemName, 2, context);
        }
      } else
        if (itemRef.score( itemRef.spellPower.value(),
                itemRef.power.value(),
                itemRef.stamina.value(),
                itemRef.fortune.value(),
                itemRef.guard.value(),
                itemRef.agility.value(),
                itemRef.spirit.value(),
                itemRef.item) >= 210 &&
                itemRef.item.isEquippable() &&
                itemRef.item.kind != Item.ItemKind.ORDINARY &&
                !itemRef.item.isUnique() && !itemRef.item.isSpecial() && (
                itemRef.item.kind == Item.ItemKind.ORDINARY_01 ||
                itemRef.item.kind == Item.ItemKind.LEGENDARY ||
                itemRef.item.kind == Item.ItemKind.LEGENDARY_01 ||
                itemRef.item.kind == Item.ItemKind.EXTRAORDINARY ||
                itemRef.item.kind == Item.ItemKind.EXTRAORDINARY_01 ||
                itemRef.item.kind == Item.ItemKind.RARE ||
                itemRef.item.kind == Item.ItemKind.RARE_01)) {

          if (itemRef.item.kind == Item.ItemKind.ORDINARY_01) {
            String itemName = ButtonLabels.text("");
            applyItem( gameState,  itemName, 1, context);

          } else if (itemRef.item.kind == Item.ItemKind.LEGENDARY) {
            String itemName = ButtonLabels.text("");
            applyItem( gameState,  itemName, 1, context);
          } else if (itemRef.item.kind == Item.ItemKind.LEGENDARY_01) {
            String itemName = ButtonLabels.text("");
            applyItem( gameState,  itemName, 1, context);
          } else if (itemRef.item.kind == Item.ItemKind.EXTRAORDINARY) {
            String itemName = ButtonLabels.text("");
            applyItem( gameState,  itemName, 1, context);
          } else if (itemRef.item.kind == Item.ItemKind.EXTRAORDINARY_01) {
            String itemName = ButtonLabels.text("");
            applyItem( gameState,  itemName, 1, context);
          } else if (itemRef.item.kind == Item.ItemKind.RARE) {
            String itemName = ButtonLabels.text("");
            applyItem( gameState,  itemName, 1, context);
          } else if (itemRef.item.kind == Item.ItemKind.RARE_01) {
            String itemName = ButtonLabels.text("");
            applyItem( gameState,  itemName, 1, context);
          }
        }

      // Runs for any score of 150 or more, whatever happened in the tier above.
      if (itemRef.score( itemRef.spellPower.value(),
              itemRef.power.value(),
              itemRef.stamina.value(),
              itemRef.fortune.value(),
              itemRef.guard.value(),
              itemRef.agility.value(),
              itemRef.spirit.value(),
              itemRef.item) > 149) {

        ObfuscatedCounter fishCounter_special_item_Normal = new ObfuscatedCounter(1);
        ObfuscatedCounter fishCounter_special_normal = new ObfuscatedCounter(1);
        ObfuscatedCounter fishCounter_special_item = new ObfuscatedCounter(1);
        ObfuscatedCounter fishCounter_special = new ObfuscatedCounter(0);
        ObfuscatedCounter fishCounter_item = new ObfuscatedCounter(0);

        // Kind table for the two extras; kinds not listed, such as QUEST, leave both at 0.
        if (itemRef.item.kind == Item.ItemKind.ORDINARY_01 || itemRef.item.kind == Item.ItemKind.LEGENDARY) {
          fishCounter_item = fishCounter_item.add(1);
        } else if (itemRef.item.kind == Item.ItemKind.LEGENDARY_01) {
          fishCounter_item = fishCounter_item.add(2);
        } else if (itemRef.item.kind == Item.ItemKind.EXTRAORDINARY) {
          fishCounter_special = fishCounter_special.add(1);
          fishCounter_item = fishCounter_item.add(3);
        } else if (itemRef.item.kind == Item.ItemKind.EXTRAORDINARY_01) {
          fishCounter_special = fishCounter_special.add(1);
          fishCounter_item = fishCounter_item.add(4);
        } else if (itemRef.item.kind == Item.ItemKind.RARE) {
          fishCounter_special = fishCounter_special.add(2);
          fishCounter_item = fishCounter_item.add(6);
        } else if (itemRef.item.kind == Item.ItemKind.RARE_01) {
          fishCounter_special = fishCounter_special.add(1);
          fishCounter_item = fishCounter_item.add(6);
        } else if (itemRef.item.kind == Item.ItemKind.SHENJI) {
          fishCounter_special = fishCounter_special.add(2);
          fishCounter_item = fishCounter_item.add(6);
        } else if (itemRef.item.kind == Item.ItemKind.SHENJI_01) {
          fishCounter_special = fishCounter_special.add(2);
          fishCounter_item = fishCounter_item.add(7);
        } else if (itemRef.item.kind == Item.ItemKind.SHENJI_02) {
          fishCounter_special = fishCounter_special.add(2);
          fishCounter_item = fishCounter_item.add(8);
        } else if (itemRef.item.kind == Item.ItemKind.SHENJI_03) {
          fishCounter_special = fishCounter_special.add(3);
          fishCounter_item = fishCounter_item.add(9);
        }
        // Unique items and kinds other than SHENJI and RARE_01 use the threshold drops; the
        // remaining two kinds use the capped score counts.
        if ((itemRef.item.kind != Item.ItemKind.SHENJI && itemRef.item.kind !=
                Item.ItemKind.RARE_01) || itemRef.item.isUnique()) {

          // Drop for every value above 0.65, with the item extra added only above 0.95.
          if (itemRef.chanceOf( itemRef.spellPower.value(),
                 itemRef.agility.value(),
                 itemRef.spirit.value()) > 0.65F) {
            fishCounter_special_item_Normal = fishCounter_special_item_Normal.plus(fishCounter_special);
            if (itemRef.chanceOf( itemRef.spellPower.value(),
                   itemRef.agility.value(),
                   itemRef.spirit.value()) > 0.95F)
              fishCounter_special_item_Normal = fishCounter_special_item_Normal.plus(fishCounter_item);
              String itemName = ButtonLabels.text("");
              result = context.catalog.parse(itemName);
              try {
                String md5Short =  AppFlags.md5Short( new StringBuilder().insert(0, gameState.seed).append( result.id.value()).toString());
                gameState.classSpec.addDefaultEntry( result,
                        fishCounter_special_item_Normal.value(),
                         context,
                        md5Short);
              } catch (IOException e) {
                e.printStackTrace();
              }

          }

          // Stamina ratio: above 0.8 the count is 1 + special, above 1.1 the item extra is added
          // as well.
          if (itemRef.ratioOf( itemRef.stamina.value()) > 0.8F) {
            fishCounter_special_normal = fishCounter_special_normal.plus(fishCounter_special);
            if (itemRef.ratioOf( itemRef.stamina.value()) > 1.1F)
              fishCounter_special_normal = fishCounter_special_normal.plus(fishCounter_item);
            String itemName = ButtonLabels.text("");
            result = context.catalog.parse(itemName);
            try {
                String md5Short =  AppFlags.md5Short( new StringBuilder().insert(0, gameState.seed).append( result.id.value()).toString());
                gameState.classSpec.addDefaultEntry( result,
                        fishCounter_special_normal.value(),
                         context,
                        md5Short);
            } catch (IOException e) {
              e.printStackTrace();
            }
          }

          // No fortune means no fortune drops; true is returned.
          if (itemRef.fortune.value() <= 0)
            return true;

          // First matching trait wins; the order is consumable, stackable, tradable, level-gated.
          if (itemRef.item.isConsumable()) {
            if (itemRef.bonusFloat( itemRef.fortune.value(),
                       itemRef.spirit.value()) > 0.07F) {
              fishCounter_special_item = fishCounter_special_item.plus(fishCounter_special);
              if (itemRef.bonusFloat( itemRef.fortune.value(),
                     itemRef.spirit.value()) > 0.09F)
                fishCounter_special_item = fishCounter_special_item.plus(fishCounter_item);

              String itemName = ButtonLabels.text("");
              result = context.catalog.parse(itemName);
              try {
                String md5Short =  AppFlags.md5Short( new StringBuilder().insert(0, gameState.seed).append( result.id.value()).toString());
                gameState.classSpec.addDefaultEntry( result,
                        fishCounter_special_item.value(),
                         context,
                        md5Short);
              } catch (IOException e) {
                e.printStackTrace();
              }
            }

          } else if (itemRef.item.isStackable()) {
            if (itemRef.chanceBonus( itemRef.fortune.value(),
                   itemRef.spirit.value()) >= 0.04F) {
              fishCounter_special_item = fishCounter_special_item.plus(fishCounter_special);
              if (itemRef.chanceBonus( itemRef.fortune.value(),
                     itemRef.spirit.value()) >= 0.055F)
                fishCounter_special_item = fishCounter_special_item.plus( fishCounter_item);

              String itemName = ButtonLabels.text("");
              result = context.catalog.parse(itemName);
              try {
                String md5Short =  AppFlags.md5Short( new StringBuilder().insert(0, gameState.seed).append( result.id.value()).toString());
                gameState.classSpec.addDefaultEntry( result,
                        fishCounter_special_item.value(),
                         context,
                        md5Short);
              } catch (IOException e) {
                e.printStackTrace();
              }
            }

          } else if (itemRef.item.isTradable()) {
            if (itemRef.rateOf( itemRef.fortune.value()) >= 0.6F) {
              fishCounter_special_item = fishCounter_special_item.plus(fishCounter_special);
              if (itemRef.rateOf( itemRef.fortune.value()) >= 0.8F)
                fishCounter_special_item = fishCounter_special_item.plus(fishCounter_item);

              String itemName = ButtonLabels.text("");
              result = context.catalog.parse(itemName);
              try {
                String md5Short =  AppFlags.md5Short( new StringBuilder().insert(0, gameState.seed).append( result.id.value()).toString());
                gameState.classSpec.addDefaultEntry( result,
                        fishCounter_special_item.value(),
                         context,
                        md5Short);
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
          } else if (itemRef.item.hasLevelGate()) {
            // Both tierOf tests are strict: 200 itself does not qualify.
            if (itemRef.tierOf( itemRef.fortune.value()) > 200) {
              fishCounter_special_item = fishCounter_special_item.plus(fishCounter_special);
              if (itemRef.tierOf( itemRef.fortune.value()) > 320)
                fishCounter_special_item = fishCounter_special_item.plus(fishCounter_item);

              String itemName = ButtonLabels.text("");
              result = context.catalog.parse(itemName);
              try {
                String md5Short =  AppFlags.md5Short( new StringBuilder().insert(0, gameState.seed).append( result.id.value()).toString());
                gameState.classSpec.addDefaultEntry( result,
                        fishCounter_special_item.value(),
                         context,
                        md5Short);
              } catch (IOException e) {
                e.printStackTrace();
              }
            }

          }
        } else {

          // Integer score / 3 minus 69, capped at 7; scores below 210 give no first drop.
          int firstCount = itemRef.score( itemRef.spellPower.value(),
                  itemRef.power.value(),
                  itemRef.stamina.value(),
                  itemRef.fortune.value(),
                  itemRef.guard.value(),
                  itemRef.agility.value(),
                  itemRef.spirit.value(),
                  itemRef.item) / 3 - 69;
          if (firstCount > 7)
            firstCount = 7;
          if (firstCount > 0) {
            String itemName = ButtonLabels.text("");
            result = context.catalog.parse(itemName);
            try {
              String md5Short =  AppFlags.md5Short( new StringBuilder().insert(0, gameState.seed).append( result.id.value()).toString());
              gameState.classSpec.addDefaultEntry( result,
                      firstCount,
                       context,
                      md5Short);
            } catch (IOException e) {
              e.printStackTrace();
            }
          }

          // Offset 77 means a second drop needs a score of at least 234.
          int secondCount = itemRef.score( itemRef.spellPower.value(),
                  itemRef.power.value(),
                  itemRef.stamina.value(),
                  itemRef.fortune.value(),
                  itemRef.guard.value(),
                  itemRef.agility.value(),
                  itemRef.spirit.value(),
                  itemRef.item) / 3 - 77;
          if (secondCount > 7)
            secondCount = 7;
          if (secondCount <= 0)
            return true;
          String itemName = ButtonLabels.text("");
          result = context.catalog.parse(itemName);
          try {
            String md5Short =  AppFlags.md5Short( new StringBuilder().insert(0, gameState.seed).append( result.id.value()).toString());
            gameState.classSpec.addDefaultEntry( result,
                    secondCount,
                     context,
                    md5Short);
          } catch (IOException e) {
            e.printStackTrace();
          }
        }

      }
    }
    // True even when no bonus was passed on.
    return true;

  }

  /**
   * True exactly when the item reports itself sellable; both sale paths stop on false before the
   * bag or gold change.
   */
  public static boolean canSell( GameState gameState,  ItemRef itemRef) {
    if (!itemRef.item.isSellable())
      return false;
    return true;
  }

  /**
   * Public entry point with the same result as tryBuyItem.
   */
  public static boolean tryBuy( GameContext sessionContext,  SaveGame saveGame, GameState gameState,
                                     ItemRef itemRef, RecordStore priceConstants, int quantity) {
    return tryBuyItem(sessionContext,  saveGame, gameState, itemRef, priceConstants, quantity);
  }

  /**
   * Percentage markup for calcItemValue: the value of Chance.fallbackCounter when its string test
   * passes, otherwise 66.
   */
  @SuppressLint("SuspiciousIndentation")
  private static int getFallbackValue( GameState gameState) {
    ObfuscatedCounter counter = Chance.fallbackCounter;
    if ("".equals(counter.value() + ""))
      return counter.value();
    return 66;
  }

  /**
   * Reduces the bag count by quantity and, only if that succeeds, passes the ref and quantity to
   * addSecondary (the plain variant, not the flagged one) with the seed-and-id tag.
   */
  public static boolean tryUseOnSlot( GameContext context,  GameState gameState,  ItemRef itemRef,
                                     int quantity) {
    if (!gameState.classSpec.consumeCount( itemRef.key.value(),
            quantity))
      return false;
    String hashShortWrap =  AppFlags.md5Short( new StringBuilder().insert(0, gameState.seed).append( itemRef.item.id.value()).toString());
    gameState.classSpec.addSecondary( context,
                                             itemRef,
                                             quantity,
                                             hashShortWrap);
    return true;
  }

  /**
   * False whenever the hash no longer matches, however much gold there is; otherwise the test is
   * inclusive, so gold 100 covers an amount of 100.
   */
  @SuppressLint("SuspiciousIndentation")
  public static boolean hasEnoughGold( GameState gameState,  int amount) {

    if (!hashShortWrap(gameState.classSpec.gold.value() + "").equals(gameState.classSpec.goldCheck))
      return false;

    return  gameState.classSpec.gold.value() >=  amount;
  }

  /**
   * slotIndex indexes classSpec.slots directly, so it must be a valid index; the change is
   * recorded in batch after useItem returns, even when useItem did nothing.
   */
  public void useSlot( int slotIndex) {
    useItem(state.save.database.classSpec.slots[slotIndex]);
    batch.markChanged(slotIndex);
  }

  /**
   * Equip path: equippable, level rule, a session check while paused, and one unit taken from the
   * bag, all before any slot changes. Then the target slot is cleared, hand conflicts resolved,
   * the ref placed and forces applied and refreshed; returns true only when the ref was placed.
   */
  public boolean tryEquip( ItemRef itemRef,
                             ClassSpec.ClassSlot slot) {

    if (!itemRef.item.isEquippable())
      return false;

    GameState db = state.save.database;

    if (!meetsLevel(itemRef, db))
      return false;

    // The session check runs only while the save's stats are paused.
    if (state.save.stats.paused) {
      if (!session.forces.isSessionOk(db,
              db.getName()))
        return false;
    }

    // Taken from the bag before anything is unequipped, so a refusal leaves the equipment
    // unchanged.
    if (!db.classSpec.consumeCount( itemRef.key.value(), 1))
      return false;

    // The target slot is always cleared first, so its old item's effects are removed before the
    // new ones are applied.
    unequip( db, slot);

    // A heavy item in any slot clears the off-hand, and equipping into the off-hand clears a heavy
    // main-hand item, so a heavy item never shares the hands with an off-hand item.
    if ( itemRef.item.isHeavy())
      unequip( db,
              ClassSpec.ClassSlot.OFF_HAND);
    else if ( slot == ClassSpec.ClassSlot.OFF_HAND) {
      ItemRef armorRef = db.classSpec.slotItem( ClassSpec.ClassSlot.MAIN_HAND);
      if (armorRef != null)
        if (armorRef.item.isHeavy())
          unequip( db,
                  ClassSpec.ClassSlot.MAIN_HAND);
    }

    ShusanApplication.setBusy(0);
    // Slot assignment comes before applyForce and refreshStats so both see the new item in place.
    db.classSpec.setSlot(slot,  itemRef);
    session.forces.applyForce(db,  itemRef.item);
    session.forces.refreshStats(db);
    return true;
  }

  /**
   * Writes the slot array and records the index in batch, without bag changes and without applying
   * or removing any effects.
   */
  public void setItemAt( ItemRef itemRef, int slotIndex) {
    state.save.database.classSpec.slots[slotIndex] = itemRef;
    batch.setSlot(slotIndex);
  }

  /**
   * Silently does nothing for non-equippable refs, an empty slot, or a failed session check while
   * paused; the ref is only tested for equippability, while the slot decides what is removed.
   */
  public void tryUnequip( ItemRef itemRef, ClassSpec.ClassSlot slot) {
    if (!itemRef.item.isEquippable())
      return;
    GameState db = state.save.database;
    if (db.classSpec.isSlotEmpty(slot))
      return;
    if (state.save.stats.paused) {
      if (!session.forces.isSessionOk(db,
              db.getName()))
        return;
    }
    ShusanApplication.setBusy(0);
    unequip(db, slot);
    session.forces.refreshStats(db);
  }

  /**
   * Runs clearItem on each state, which settles its secondary counter into gold and then tries
   * addItem.
   */
  public void refreshAll( Iterable<SaveState> items) {
    for (SaveState m : items)
      clearItem(m);
  }

  /**
   * Does nothing on an empty slot; otherwise removeEntry gets the slot item with its tag, then the
   * slot is cleared and its effects removed. The tag uses the seed of state.save.database, not of
   * the gameState argument.
   */
  public void unequip( GameState gameState,  ClassSpec.ClassSlot slot) {
    ItemRef itemRef = gameState.classSpec.slotItem( slot);
    if (itemRef == null)
      return;

    String md5Short =  AppFlags.md5Short( new StringBuilder().insert(0, state.save.database.seed).append( itemRef.item.id.value()).toString());
    gameState.classSpec.removeEntry(state,  itemRef,
                                           md5Short);
    gameState.classSpec.setSlot( slot, null);
    session.forces.clearItemEffects( gameState,  itemRef.item);
  }

  /**
   * Handles one encounter state: an accepted state goes through onItemRemoved, discardItemCore and
   * addItem; a rejected one through onItemAdded and clearItem.
   */
  public void processItem( SaveState saveState) {
    if (isSelectable(saveState)) {
      session.board.inventory.onItemRemoved(saveState);
      discardItemCore(saveState);
      addItem(saveState);
      return;
    }
    session.board.inventory.onItemAdded(saveState);
    clearItem(saveState);
  }

  /**
   * Level rule for equipping: nine kinds need a level of at least 0, SHENJI_02 needs 150 and
   * SHENJI_03 needs 170 (149 fails), ORDINARY always passes, and any other kind, QUEST included,
   * always fails.
   */
  public boolean meetsLevel( ItemRef itemRef,  GameState gameState) {
    Item.ItemKind kind = itemRef.item.kind;
    if (kind == Item.ItemKind.ORDINARY_01 ||
            kind == Item.ItemKind.LEGENDARY ||
            kind == Item.ItemKind.LEGENDARY_01 ||
            kind == Item.ItemKind.EXTRAORDINARY ||
            kind == Item.ItemKind.EXTRAORDINARY_01 ||
            kind == Item.ItemKind.RARE ||
            kind == Item.ItemKind.RARE_01 ||
            kind == Item.ItemKind.SHENJI ||
            kind == Item.ItemKind.SHENJI_01)
      return gameState.levelCounter.value() >= 0;
    if (kind == Item.ItemKind.SHENJI_02)
      return gameState.levelCounter.value() >= 150;
    if (kind == Item.ItemKind.SHENJI_03)
      return gameState.levelCounter.value() >= 170;
    return kind == Item.ItemKind.ORDINARY;
  }

  /**
   * Order matters: restore reads saveState.database and clearItem reads
   * saveState.secondaryCounter, so reset runs only after both.
   */
  public void discardItemCore( SaveState saveState) {
    GameContext context = state;
    context.save.database.classSpec.restore(saveState.database, context);
    clearItem(saveState);
    saveState.reset();
  }

  /**
   * Runs discardItemCore on each state in iteration order.
   */
  public void discardAll( Iterable<SaveState> items) {
    for (SaveState itemState : items)
      discardItemCore(itemState);
  }

  /**
   * Resets bonusCounter when findEquippedItem finds an item, even if the class spec is locked;
   * when locked, the method stops before any slot is refreshed. Slots then refresh in a fixed
   * order, with refreshSkills between the off-hand and head slots, and finishRefresh last.
   */
  public void refreshAllSlots( GameState db) {

    ItemRef itemRef = findEquippedItem(db);
    if (itemRef != null)
      db.bonusCounter =new ObfuscatedCounter(0);

    if (state.save.database.classSpec.isLocked())
      return;

    refreshItemInfo(db, ClassSpec.ClassSlot.MAIN_HAND);
    refreshItemInfo(db, ClassSpec.ClassSlot.OFF_HAND);
    ActionHelper.refreshSkills(db, state);
    refreshItemInfo(db, ClassSpec.ClassSlot.HEAD);
    refreshItemInfo(db, ClassSpec.ClassSlot.BODY);
    refreshItemInfo(db, ClassSpec.ClassSlot.HANDS);
    refreshItemInfo(db, ClassSpec.ClassSlot.FEET);
    refreshItemInfo(db, ClassSpec.ClassSlot.WAIST);
    refreshItemInfo(db, ClassSpec.ClassSlot.NECK);
    refreshItemInfo(db, ClassSpec.ClassSlot.RING);
    refreshItemInfo(db, ClassSpec.ClassSlot.ACCESSORY);

    ActionHelper.finishRefresh(db);
  }

  /**
   * Needs at least count units held; then one consumeCount call takes them and startEncounter
   * receives the ref, count and the database location.
   */
  public void applyItemCount( ItemRef itemRef, int count) {
    if (state.save.database.classSpec.countOf( itemRef.key.value()) < count)
      return;
    state.save.database.classSpec.consumeCount( itemRef.key.value(),
            count);
    GameContext context = state;
    SaveGame saveGame = context.save;
    saveGame.player.startEncounter(itemRef,  count,  saveGame.database.location,  context);
  }

  /**
   * Calls addItem on every state even after one refuses, so the rest are still processed; the
   * result is false when any refused and true for an empty input.
   */
  public boolean moveAll( Iterable<SaveState> items) {
    boolean canMoveAll = true;//是不是全部可以移动
    for (SaveState itemState : items ) {
      if (!addItem(itemState))
        canMoveAll = false;
    }
    return canMoveAll;
  }

  /**
   * A state with pending changes is refused and left as it is; otherwise its encounter is removed
   * from the player and the ledger's end event gets the player and the state's tracker.
   */
  public boolean addItem( SaveState saveState) {
    if (saveState.hasChanges())
      return false;
    state.save.player.removeEncounter(saveState);
    session.board.ledger.fireEnd(state.save.player,  saveState.tracker);
    return true;
  }

  /**
   * The secondary counter is added to gold only while the gold hash still matches, and the hash is
   * refreshed after. The counter is zeroed in both cases, so with a mismatched hash its amount is
   * not added; addItem then runs whatever happened with the gold.
   */
  public void clearItem( SaveState saveState) {
    if (hashShortWrap(state.save.database.classSpec.gold.value() + "").equals(state.save.database.classSpec.goldCheck)) {
      ClassSpec classSpec = state.save.database.classSpec;
      classSpec.gold = classSpec.gold.plus(saveState.secondaryCounter);
        state.save.database.classSpec.goldCheck = hashShortWrap(
                state.save.database.classSpec.gold.value() + "");
    }
    saveState.secondaryCounter =  new ObfuscatedCounter(0);
    addItem(saveState);
  }

  /**
   * Does nothing on an empty slot. Otherwise one unit of the passed itemRef, tagged from its own
   * id, goes to addEntry, the slot is cleared, and the effects of the item that was in the slot
   * are removed.
   */
  public void replaceItem( GameState gameState,
                          ClassSpec.ClassSlot slot,
                          ItemRef itemRef) {
    ItemRef oldItem = gameState.classSpec.slotItem( slot);
    if (oldItem == null)
      return;
    String hashShort =  AppFlags.md5Short( new StringBuilder().insert(0, state.save.database.seed).append( itemRef.item.id.value()).toString());
    gameState.classSpec.addEntry( itemRef,  1,  state,
                                         hashShort);
    gameState.classSpec.setSlot( slot, null);
    session.forces.clearItemEffects( gameState,  oldItem.item);
  }

  public void moveItems( Collection<SaveState> items,  int targetPos) {
    // the loot is told once, when the fight is over (the last kill ends it first), and when something was won
    if (state.save.stats.paused || items.isEmpty() && targetPos == 0)
      return;
    // Accepted batches are announced, restored with discardAll, moved with moveAll and redrawn;
    // rejected batches are announced differently and settled through refreshAll.
    if (allAllowed(items)) {
      session.board.inventory.onItemsAdded(items, targetPos);
      discardAll(items);
      moveAll(items);
      session.view.refreshSlots();
      return;
    }
    session.board.inventory.onItemsRemoved(items, targetPos);
    refreshAll(items);
  }

  /**
   * Alias with the same effect as moveItems.
   */
  public void updateStatus( Collection<SaveState> items,  int targetPos) { moveItems(items, targetPos); }

  /**
   * Item use, chosen by the item's category against ButtonLabels texts: skill items resolved
   * through canAct, level-and-roll items, items that add to storedCounter, and a fingerprinted
   * default path. Each path returns on its own, and a unit is taken from the bag only after its
   * path's conditions pass.
   */
  public void useItem( ItemRef itemRef) {
    if (!itemRef.item.isUsable())
      return;
    GameState db = state.save.database;
    if (itemRef.item.category.value.equals(ButtonLabels.text(""))) {
      // The first three paths require the bag to contain the item id before anything else.
      if (!db.classSpec.containsKey(itemRef.item.id.value()))
        return;

      // Each id maps to one of thirty counter types, SKILL_01 to SKILL_30; the unit is consumed by
      // id only after canAct succeeds, and an id matching none of them consumes nothing.
      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_01))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_02))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_03))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_04))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_05))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_06))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_07))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_08))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_09))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_10))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_11))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_12))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_13))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_14))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_15))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_16))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_17))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_18))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_19))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_20))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_21))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_22))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_23))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_24))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_25))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_26))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_27))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_28))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_29))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if (!canAct(db, ActionType.CounterType.SKILL_30))
          return;
        db.classSpec.consumeCount(itemRef.item.id.value(), 1);
        return;
      }

      // Skill-category items never fall through to the later paths, even when no id matched.
      return;
    } else if (itemRef.item.category.value.equals(ButtonLabels.text("")) && itemRef.item.id.value().contains(ButtonLabels.text(""))) {

      if (!db.classSpec.containsKey(itemRef.item.id.value()))
        return;

      // Nine ids, each with a level floor (above 18, 38, 58, 78, 98, 118, 128, 138, 148) and a
      // roll value rising from 100 to 900 in steps of 100. A unit is consumed only when the level
      // is strictly above the floor and checkRoll passes; level 18 with the first id does nothing.
      if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if ( db.levelCounter.value() > 18) {
          if (db.checkRoll(new NamedNumber(ButtonLabels.text(""), 100))) {
            db.classSpec.consumeCount(itemRef.item.id.value(), 1);
            return;
          }
        }

      } else if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if ( db.levelCounter.value() > 38) {
          if (db.checkRoll(new NamedNumber(ButtonLabels.text(""), 200))) {
            db.classSpec.consumeCount(itemRef.item.id.value(), 1);
            return;
          }
        }

      } else if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if ( db.levelCounter.value() > 58) {
          if (db.checkRoll(new NamedNumber(ButtonLabels.text(""), 300))) {
            db.classSpec.consumeCount(itemRef.item.id.value(), 1);
            return;
          }
        }

      } else if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if ( db.levelCounter.value() > 78) {
          if (db.checkRoll(new NamedNumber(ButtonLabels.text(""), 400))) {
            db.classSpec.consumeCount(itemRef.item.id.value(), 1);
            return;
          }
        }

      } else if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if ( db.levelCounter.value() > 98) {
          if (db.checkRoll(new NamedNumber(ButtonLabels.text(""), 500))) {
            db.classSpec.consumeCount(itemRef.item.id.value(), 1);
            return;
          }
        }

      } else if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if ( db.levelCounter.value() > 118) {
          if (db.checkRoll(new NamedNumber(ButtonLabels.text(""), 600))) {
            db.classSpec.consumeCount(itemRef.item.id.value(), 1);
            return;
          }
        }

      } else if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if ( db.levelCounter.value() > 128) {
          if (db.checkRoll(new NamedNumber(ButtonLabels.text(""), 700))) {
            db.classSpec.consumeCount(itemRef.item.id.value(), 1);
            return;
          }
        }

      } else if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if ( db.levelCounter.value() > 138) {
          if (db.checkRoll(new NamedNumber(ButtonLabels.text(""), 800))) {
            db.classSpec.consumeCount(itemRef.item.id.value(), 1);
            return;
          }
        }

      } else if (itemRef.item.id.value().equals(ButtonLabels.text(""))) {
        if ( db.levelCounter.value() > 148) {
          if (db.checkRoll(new NamedNumber(ButtonLabels.text(""), 900))) {
            db.classSpec.consumeCount(itemRef.item.id.value(), 1);
            return;
          }
        }

      }
      return;
    } else if (itemRef.item.category.value.equals(ButtonLabels.text("")) && itemRef.item.id.value().contains(ButtonLabels.text(""))) {
      if (!db.classSpec.containsKey(itemRef.item.id.value()))
        return;

      if (!db.classSpec.consumeCount( itemRef.key.value(), 1))
        return;

      // Increment choice: 200 when the id contains the first text; otherwise 2000 or 0 from the
      // third text when the id lacks the second text; an id that has the second text keeps 800.
      int increment = 800;
      if (itemRef.item.id.value().contains(ButtonLabels.text("")))
        increment = 200;
      else if (!itemRef.item.id.value().contains(ButtonLabels.text("")))
        increment = itemRef.item.id.value().contains(ButtonLabels.text("")) ? 2000 : 0;

      db.storedCounter = db.storedCounter.add(increment);

      // the stored amount is capped at 18000
      if (db.storedCounter.value() > 18000) db.storedCounter =
              new ObfuscatedCounter(18000);
      // Display text follows the capped value as a decimal string, so a capped counter shows
      // "18000".
      db.displayValue = db.storedCounter.value() + "";

      return;
    }

    // The player lock blocks only this default path; the three category paths above ignore it.
    if (state.save.player.locked)
      return;

    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder .insert(0, itemRef.item.id.value());
    stringBuilder.append(itemRef.item.suffix.value());

    // Only id and suffix make up this fingerprint; on a mismatch nothing is consumed or applied.
    if (stringBuilder.toString().equals(itemRef.item.getName())) {

        if (!db.classSpec.consumeCount( itemRef.key.value(), 1))
            return;

        // Effects use the item's amount and are applied after the unit is consumed, so a failed
        // consumeCount applies nothing.
        session.forces.applyItemEffects( db,  null,
                itemRef.item.amount);

        // Inventory removal comes last, after the unit was taken and its effects applied.
        state.save.inventory.removeItem( itemRef.item);
    }
  }

}
