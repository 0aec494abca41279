/*
 * Evaluates and applies scripted conditions, costs and rewards against the save's GameState. Every
 * ScriptAction or ScriptStep carries an expected string that must equal its type name, key and
 * amount joined together; for example, type FLAG, key door and amount 2 give FLAGdoor2. runScript
 * walks a RuleSet's steps, fills an EntityBag with events, tasks and items, then pushes the bag's
 * root into the state. The static helpers check or charge Section fragments and replace
 * $playername in texts, and md5Short supplies the short hash that cross-checks the stored gold.
 */
package com.valledor;

import com.dalrodex.jianrpg2.ShusanApplication;

import java.io.IOException;
import java.security.MessageDigest;

public final class EventChecker {
    private final GameContext2 handler;
    private final GameContext context;
    /**
     * Shared roll given to every Slot that addEvent builds.
     */
    private static final Modifier defaultRoll = new Modifier(1, 1);

    public EventChecker(GameContext2 gameHandler, GameContext gameContext) {
        handler = gameHandler;
        context = gameContext;
    }

    // An action is only honoured when its checksum (type name + key + amount) matches.
    public static void applyAction(GameContext context, ScriptAction action) {
        GameState state = context.save.database;
        if ((action.type.name() + action.key + action.amount).equals(action.expected)) {
            // Only COST changes anything: for gold the amount is subtracted from the state and
            // added to the inventory's extra total; any other key takes that many of the item.
            // Every other type does nothing.
            switch (action.type) {
                case COST:
                    if (ResourceRegistry.isGold(action.key)) {
                        state.addGold(-action.amount);
                        context.save.inventory.addExtraTotal(action.amount);
                        return;
                    }
                    state.takeItem(action.key, action.amount);
                    break;
                default:
                    break;
            }
        }
    }

    private void addEvent(GameState state, String key, int value, EntityBag bag) {
        // A value of -99 gives the slot a weight of -99, otherwise the weight is 1; the value
        // itself is passed on unchanged.
        int weight = 1;
        if (value == 5999) {
            value = 5999;
        } else if (value == -99) {
            weight = -99;
        }
        // For an unknown key the template lookup logs and returns null, so the slot may hold no
        // icon.
        IconRef icon = context.templates.get(key);
        Slot slot = new Slot(icon, weight, value, defaultRoll);
        // The slot is registered with the handler's forces and also kept in the bag, so
        // runScript's result lists it.
        handler.forces.addSlot(state, slot);
        bag.bodies.add(slot);
    }

    /**
     * Checks one action: a checksum mismatch fails it and unlisted types pass. For gold, the
     * stored gold's decimal text must also hash through md5Short to classSpec.goldCheck, so a gold
     * value changed without updating that tag fails every gold condition.
     */
    private static boolean checkCondition(GameContext context, ScriptAction action) {
        GameState state = context.save.database;
        if ((action.type.name() + action.key + action.amount).equals(action.expected)) {
            switch (action.type) {
                case FLAG:
                    return state.checkFlag(action.key, action.amount);
                case COST:
                case HAS_AMOUNT:
                    if (ResourceRegistry.isGold(action.key)) {
                        boolean matchTag = md5Short(state.classSpec.gold.getValue() + "").
                                equals(state.classSpec.goldCheck);
                        return matchTag && state.classSpec.gold.getValue() >= action.amount;
                    } else {
                        return state.hasItem(action.key, action.amount);
                    }
                case LEVEL:
                    // The key must be a decimal number; otherwise Integer.valueOf throws
                    // NumberFormatException.
                    return state.checkLevel(Integer.valueOf(action.key), action.amount);
                case COUNTER:
                    // valueOf throws IllegalArgumentException when the key names no CounterType
                    // constant.
                    return state.countActions(ActionType.CounterType.valueOf(action.key), context) >= action.amount;
                case ITEM_COUNT:
                    return context.save.inventory.getCount(action.key) >= action.amount;
                default:
                    return true;
            }
        }
        return false;
    }

    /**
     * Charges every COST fragment of the section in order and reports whether all were paid; other
     * fragment types are ignored, and a section without fragments passes. Costs are taken one at a
     * time, so when a later one fails the earlier ones stay deducted.
     */
    private static boolean checkConditionList(GameState state, Section section, boolean defaultVal) {
        if (!section.hasFragments()) {
            return true;
        }
        for (ScriptAction action : section.fragments) {
            if (action.type == ScriptAction.ActionType.COST) {
                int cost = action.amount;
                String key = action.type.name() + action.key + action.amount;
                if (!key.equals(action.expected)) {
                    return false;
                }
                // A negative cost is clamped to 0, so it can never add gold or items; the gold
                // branch checks the balance before subtracting.
                if (cost < 0) {
                    cost = 0;
                }
                if (ResourceRegistry.isGold(action.key)) {
                    if (state.classSpec.gold.getValue() < cost) {
                        return false;
                    }
                    state.addGold(-cost);
                } else {
                    // takeItem's result decides: false stops the whole check.
                    if (!state.takeItem(action.key, cost)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * The request is added to the bag only when resolveTurnAt accepts it for this value.
     */
    private void addTask(GameState state, ActionType.CounterType type, EntityBag bag, int value) {
        ActionRequest request = context.actionFactory.create(type);
        if (handler.achievements.resolveTurnAt(state, request, value)) {
            bag.events.add(request);
        }
    }

    public static String expandPlayerText(RuleSet ruleSet, GameState state) {
        return expandScriptText(ruleSet, state);
    }

    public static String expandConditionText(Section section, GameState state) {
        return expandConditionName(section, state);
    }

    private static String expandScriptText(RuleSet ruleSet, GameState state) {
        return replacePlayerName(ruleSet.name, state);
    }

    /**
     * Returns null when there are no steps or when the bag ends up empty. Otherwise the state
     * absorbs the bag's root and the forces receive its primary counter.
     */
    private EntityBag runScript(GameState state, RuleSet ruleSet) {
        ScriptStep[] steps = ruleSet.steps;
        if (steps == null || steps.length == 0) {
            return null;
        }
        EntityBag bag = new EntityBag();
        for (ScriptStep step : ruleSet.steps) {
            int value = step.value;
            String key = step.kind.name() + step.text + value;
            // The first step whose checksum fails ends the loop; steps before it have already
            // taken effect and are not undone.
            if (!key.equals(step.expected)) {
                break;
            }
            switch (step.kind) {
                case EVENT:
                    addEvent(state, step.text, step.value, bag);
                    break;
                case TASK:
                    addTask(state, ActionType.CounterType.valueOf(step.text), bag, step.value);
                    break;
                case SCRIPT_FILE:
                    runScriptFile(state, step.text, bag);
                    break;
                case ITEM:
                    addItem(state, step.text, step.value, bag);
                    break;
                case SET_VALUE:
                    state.setCounter(step.text, step.value);
                    break;
                // These are static fields on the application, not on the state, so they remain set
                // after this call returns.
                case SET_PENDING:
                    ShusanApplication.pendingTarget = step.text;
                    ShusanApplication.pendingFlag = true;
                    break;
                default:
                    break;
            }
        }
        if (bag.isEmpty()) {
            return null;
        }
        state.applyRoot(bag.root, context);
        handler.forces.applyCount(bag.root.primaryCounter.getValue());
        return bag;
    }

    /**
     * Items the state refuses are skipped silently. An accepted item is recorded only when the
     * item table has an outcome for it, and that outcome's retries are added to the root's primary
     * counter, with the result of add stored back into the root.
     */
    private void addItem(GameState state, String key, int amount, EntityBag bag) {
        ItemStack item = new ItemStack(key, amount);
        if (!state.canAdd(item)) {
            return;
        }
        Outcome outcome = context.itemTable.lookup(item);
        if (outcome != null) {
            SaveState root = bag.root;
            root.primaryCounter = root.primaryCounter.add(outcome.retries);
            bag.triggers.add(item);
        }
    }

    public static boolean checkConditions(GameContext context, Section section) {
        return checkAllConditions(context, section);
    }

    private void runScriptFile(GameState state, String path, EntityBag bag) {
        try {
            // The script runs on the bag's root from position 0. An IOException is printed and
            // swallowed, and runScript carries on with its remaining steps.
            context.saveData.getScript(path).execute(bag.root, state, 0, context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String replacePlayerName(String text, GameState state) {
        // Replaces every literal occurrence of $playername; String.replace takes no regex, so the
        // dollar sign needs no escaping.
        return text.replace("$playername", state.getPlayerName());
    }

    /**
     * Like checkCondition, but the checksum is tested inside each case, the gold case skips the
     * goldCheck hash comparison, and TOTAL_COUNT is also handled.
     */
    public static boolean isActionDone(GameContext context, ScriptAction action) {
        SaveGame save = context.save;
        GameState state = save.database;
        CounterStore counters = save.inventory;
        String key = action.type.name() + action.key + action.amount;
        switch (action.type) {
            case FLAG:
                return key.equals(action.expected) && state.checkFlag(action.key, action.amount);
            case COST:
            case HAS_AMOUNT:
                if (ResourceRegistry.isGold(action.key)) {
                    return key.equals(action.expected) && state.classSpec.gold.getValue() >= action.amount;
                }
                return key.equals(action.expected) && state.hasItem(action.key, action.amount);
            case LEVEL:
                return key.equals(action.expected) && state.checkLevel(Integer.valueOf(action.key), action.amount);
            case COUNTER:
                return key.equals(action.expected) && state.countActions(ActionType.CounterType.valueOf(action.key), context) >= action.amount;
            case ITEM_COUNT:
                return key.equals(action.expected) && counters.getCount(action.key) >= action.amount;
            case TOTAL_COUNT:
                // TOTAL_COUNT passes when the inventory's total reaches the amount, or when
                // checkFlag accepts a fixed decoded key with 2.
                return key.equals(action.expected) && (counters.totalCount() >= action.amount || state.checkFlag(FlagText.decode("(9:6*=-/+9-"), 2));
            default:
                break;
        }
        return true;
    }

    /**
     * Every fragment must pass checkCondition; the loop stops at the first failure, so later
     * fragments are not evaluated.
     */
    private static boolean checkAllConditions(GameContext context, Section section) {
        if (!section.hasFragments()) {
            return true;
        }
        for (ScriptAction action : section.fragments) {
            if (!checkCondition(context, action)) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkConditionsAgainst(GameState state, Section section, boolean defaultVal) {
        return checkConditionList(state, section, defaultVal);
    }

    public static EntityBag runScriptFor(EventChecker checker, GameState state, RuleSet ruleSet) {
        return checker.runScript(state, ruleSet);
    }

    private static String expandConditionName(Section section, GameState state) {
        return replacePlayerName(section.key, state);
    }

    // First six hex digits of the digest of the given text.
    public static String md5Short(String input) {
        MessageDigest md = null;
        try {
            // The algorithm name is decoded on each call; a lookup failure prints the trace and
            // yields an empty string.
            md = MessageDigest.getInstance(XmlUtils.xorDecode(""));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Casting each char to byte keeps only its low 8 bits.
        char[] charArray = input.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }
        byte[] md5Bytes = md.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = ((int) md5Bytes[i]) & 0xff;
            // Zero-padding keeps two hex digits per byte, so the six characters are exactly the
            // first three digest bytes.
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString().substring(0, 6);
    }
}
