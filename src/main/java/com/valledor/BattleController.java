/*
 * Runs turn-based fights between the hero (save.database), the map's monster groups and an
 * optional companion unit (save.currentKey). The hero acts through handleSelect and onIdle:
 * setCurrent aims at a monster or an empty cell, then validateState resolves an attack, or useItem
 * tries the aimed cell. Monsters act through advanceState: findNextAction picks currentAction,
 * then startAction resolves its attack or commitAction moves it. Each resolved action is animated
 * and reported back through onPageSelected, index 0 for a monster action and 1 for the hero's, and
 * the next phase starts from there. The flags in save.stats, currentAction and the reward tally
 * are shared by all of these; onCycleEnd or onPreAction must set stats.paused first, because
 * onPageSelected and checkAutoEnd do nothing while it is false.
 */
package com.valledor;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.dalrodex.jianrpg2.ShusanApplication;

import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements IndexListener so that scheduleResult can hand this controller to the animation as the
 * callback target; onPageSelected then routes the finished step by its index.
 */
public final class BattleController implements IndexListener {
    /**
     * Told the outcome of every resolved action, for example onItemMoved for a handled monster
     * attack and onItemRemoved for one that was not handled.
     */
    public final ActionRelay battleLog;
    /**
     * Notified when a monster action starts, when a target is selected, and when a round resets or
     * a fight is torn down.
     */
    public final ItemSelectionBroadcaster commandQueue;
    /**
     * Collaborators used throughout: forces for unit stats, animation, panels, map, dialog for
     * monster movement, and achievements.
     */
    private final GameContext2 battleContext;
    /**
     * Holds the save: the hero (database), the per-fight flags (stats), the map with its monster
     * groups (player), the companion unit (currentKey) and the inventory.
     */
    private final GameContext battleState;
    /**
     * Receives every change of aim that setCurrent makes, with the new target, the new cell and
     * the cell that was aimed at before.
     */
    public final ItemBroadcaster actionDispatcher;
    /**
     * Reward states that performAttack keeps while a fight is paused. They are handed to
     * map.moveItems with pendingCount when the fight ends, and then cleared by clearQueue.
     */
    private final CopyOnWriteArrayList<SaveState> deferredItems;
    /**
     * Running total of the experience granted by performAttack during this fight. clearQueue sets
     * it back to zero.
     */
    private int pendingCount;
    /**
     * Posts delayed calls to advanceState, which runs the next step of the monster phase.
     */
    private final Handler autoHandler;
    /**
     * Posts delayed calls to nextStep when a monster action resolved through executeAction
     * finishes.
     */
    private final Handler stepHandler;
    /**
     * Result of the last action that was resolved. onMessageDone and finishAfterRetreat read its
     * attack flag after the animation is over.
     */
    public ActionResult pendingResult;
    /** The monster picked on the map before a fight; a fight started from a conversation clears it. */
    public Encounter selection;
    /**
     * Monster picked by findNextAction to act next. clearQueue, resetState and stopBattle set it
     * back to null.
     */
    public Encounter currentAction;
    /**
     * Counts how many times validateState has decremented the hero's storedCounter. Decrements
     * stop after 50, and stopBattle and onCycleEnd reset the count.
     */
    private int retryCount;

    /**
     * Both Handlers use the no-argument constructor, so they bind to the Looper of the thread that
     * builds this controller, and their callbacks run on that thread.
     */
    public BattleController(GameContext2 context, GameContext state) {
        actionDispatcher = new ItemBroadcaster();
        battleLog = new ActionRelay();
        commandQueue = new ItemSelectionBroadcaster();
        currentAction = null;
        deferredItems = new CopyOnWriteArrayList<>();
        pendingCount = 0;
        retryCount = 0;
        autoHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Dropping any other queued what=0 messages first means a burst of delayed sends
                // produces a single advanceState call.
                removeMessages(0);
                tick(BattleController.this);
            }
        };
        stepHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Same collapsing as above, so only one nextStep runs for a burst of delayed
                // sends.
                removeMessages(0);
                finishRound(BattleController.this);
            }
        };
        battleContext = context;
        battleState = state;
    }

    // Hit chance in percent, clamped to 10..100.
    private static int calcChance(BattleUnit attacker, BattleUnit target) {
        int evasion = target.getMagic();
        int chance = 10;
        // Magic below 10 is treated as 10, which keeps the divisor at least 10. Example: strength
        // 30 against magic 50 gives 30/50*50 = 30%. Against magic 5 it gives 30/10*50 = 150,
        // capped to 100. Strength 1 against magic 100 gives 0 after truncation, so the floor of 10
        // applies.
        int divisor = evasion < 10 ? 10 : evasion;
        int scaled = (int) ((float) attacker.getStrength() / divisor * 50.0F);
        if (scaled >= 10) {
            chance = scaled;
        }
        return chance > 100 ? 100 : chance;
    }

    /**
     * Clears the log relay, then resetState(false) hides the panel, re-selects every monster and
     * starts the monster phase through advanceState.
     */
    private void restartFlow() {
        battleLog.resetRelay();
        resetState(false);
    }

    /**
     * With a zero or negative timer delay the next monster step runs at once, on the same call
     * stack. Otherwise autoHandler calls tick after the delay.
     */
    private void scheduleCheck() {
        int delay = battleContext.saveData.timer.getDelay();
        if (delay <= 0) {
            advanceState();
        } else {
            autoHandler.sendEmptyMessageDelayed(0, battleContext.saveData.timer.getDelay());
        }
    }

    /**
     * Does nothing unless stats.loading is set. findNextAction returns 0 when no monster can act,
     * which hands the turn to the hero through startRound. It returns 1 when a monster can attack,
     * which runs startAction, and 2 when a monster should move instead, which runs commitAction.
     */
    private void advanceState() {
        SaveGame save = battleState.save;
        if (save.stats.loading) {
            int status = findNextAction(save.database.position);
            if (status == 0) {
                advanceWithoutCheck();
            } else if (status == 1) {
                if (currentAction != null) {
                    startAction();
                }
            } else if (status == 2) {
                commitAction();
            }
        }
    }

    /**
     * Asks forces whether the hero may act at the given cost.
     */
    private boolean isSkillUsable(int cost) {
        return battleContext.forces.isAllowed(battleState.save.database, cost);
    }

    /**
     * Acts on an aimed cell that holds no monster; onIdle calls it only when stats.pendingTask is
     * null. Nothing happens if the hero may not act at its maximum cost.
     */
    private void useItem(Point target) {
        SaveGame save = battleState.save;
        Encounter encounter;

        if (save.stats.pendingTask == null) {
            if (target != null) {
                if (isSkillUsable(save.database.getMaxCost())) {
                    encounter = currentTarget();
                    // A successful roll at Chance.baseChance percent restarts the monster phase. A
                    // failed roll cancels the nearest actionable monster, sets the hero's route to
                    // the cell, hides the items view and lets checkAutoEnd stop the fight if no
                    // monster is left.
                    if (Chance.rollPercent(Chance.baseChance.getValue() - 0)) {
                        restartFlow();
                    } else {
                        if (encounter != null) {
                            encounter.cancel();
                        }
                        battleState.save.database.route.setTarget(target);
                        battleContext.items.setVisible(false);
                        checkAutoEnd();
                    }
                }
            }
        }
    }

    /**
     * Used by nextStep when no monster action is pending. With silent set to false, startBattle
     * opens the hero's panel.
     */
    private void continueFlow() {
        startBattle(false);
    }

    /**
     * Applies every skill bundle of the first unit, with the second unit as the other party.
     * Callers pass the attacker first. A null skill array applies nothing.
     */
    private void applyEffects(BattleUnit target, BattleUnit source) {
        BattleUnit battleUnit = target;
        StatBundle[] effects = battleUnit.getSkills();
        if (effects != null) {
            for (StatBundle effect : effects) {
                battleContext.forces.applyEffect(battleUnit, source, effect);
            }
        }
    }

    /**
     * Resolves currentAction's attack on the hero and waits for the animation to finish before
     * going on. It requires speed above 1, speed at least equal to the cost, and forces allowing
     * the cost. If any of these checks fails, nothing further is scheduled.
     */
    private void startAction() {
        if (currentAction.getSpeed() > 1) {
            if (currentAction.getSpeed() >= currentAction.getCost()) {
                if (battleContext.forces.isAllowed(currentAction,
                        currentAction.getCost())) {
                    commandQueue.onActionStarted(currentAction);
                    pendingResult = resolveAction(currentAction);
                    if (pendingResult.handled) {
                        battleLog.onItemMoved(currentAction, pendingResult);
                        // Index 0 makes onPageSelected call onMessageDone once the animation at
                        // the hero's position finishes.
                        scheduleResult(pendingResult, battleState.save.database.position, this, 0);
                    } else {
                        battleLog.onItemRemoved(currentAction, pendingResult);
                        // An unhandled result is logged and the monster phase goes on after the
                        // usual delay.
                        scheduleCheck();
                    }
                }
            }
        }
    }

    @SuppressLint({"SuspiciousIndentation"})
    private void validateState() {
        GameState gameState = battleState.save.database;
        if (gameState.cachedKey != null) {
            String cachedKey = "" + gameState.score.getValue() + gameState.level.getValue() + gameState.turns.getValue() + gameState.ratio.getValue() + gameState.distance.getValue() + gameState.combo.getValue() + gameState.rank.getValue() + gameState.getSpeed() + gameState.getMaxMp() + gameState.getBuffs().getTotal();
            if (!gameState.isFrozen() && !cachedKey.equals(gameState.cachedKey)) {
                endBattle(true);
                return;
            }
        }
        if (gameState.getSpeed() > 45 || gameState.getMaxMp() > 8998666 || gameState.ratio.getValue() > 9.9f || gameState.distance.getValue() > 11699 || gameState.level.getValue() < 5 || gameState.getDefense() > 118997 || gameState.getBuffs().getTotal() > 119997) {
            endBattle(true);
        } else if (!isSkillUsable(battleState.save.database.getCost())) {
        } else {
            if (retryCount < 50) {
                // storedCounter must match displayValue as a string, or nothing happens. Both are
                // then lowered by one, so with a counter of 3 three attacks bring it to 0, after
                // which onIdle refuses to act. Once retryCount reaches 50 this step is skipped.
                if (!(gameState.storedCounter.getValue() + "").equals(gameState.displayValue)) {
                    return;
                }
                int nextCheck = gameState.storedCounter.minus(1).getValue();
                gameState.storedCounter = new ObfuscatedCounter(nextCheck);
                gameState.displayValue = nextCheck + "";
                retryCount++;
            }
            SessionState stats = battleState.save.stats;
            Encounter task = stats.pendingTask;
            Point callback = stats.callback;
            // The target's MP, written as a string, must equal its mp.key, or the fight ends.
            if (task != null && !task.mp.key.equals(task.mp.value.getValue() + "")) {
                endBattle(true);
            } else {
                pendingResult = resolveTarget(task);
                if (pendingResult.handled) {
                    battleLog.onItemChanged(task, pendingResult);
                    if (pendingResult.attack) {
                        performAttack(task);
                    }
                    // The animation plays on the aimed cell when there is one, otherwise on the
                    // hero. Index 1 leads to finishTurn.
                    if (callback != null) {
                        scheduleResult(pendingResult, callback, this, 1);
                    } else {
                        scheduleResult(pendingResult, gameState.position, this, 1);
                    }
                } else {
                    // A result that is not handled but has its attack flag set still runs
                    // performAttack and the animation. Otherwise the result is logged and the turn
                    // ends with no animation.
                    if (pendingResult.attack) {
                        performAttack(task);
                        if (callback != null) {
                            scheduleResult(pendingResult, callback, this, 1);
                        } else {
                            scheduleResult(pendingResult, gameState.position, this, 1);
                        }
                    } else {
                        battleLog.onItemResized(task, pendingResult);
                        finishTurn();
                    }
                }
            }
        }
    }

    /**
     * Resolves an attack by the monster on the hero. ITEM skills take their list from
     * ShusanApplication.getPendingList(), SKILL, MAGIC and ABILITY take the config's items, and
     * any other type uses the plain formula. Every result is then passed to
     * achievements.onRoundStart.
     */
    private ActionResult resolveAction(Encounter encounter) {
        ActionResult result;
        if (encounter.getConfig().type == BreakPoint.SkillType.ITEM) {
            result = computeLevelResult(encounter, battleState.save.database, ShusanApplication.getPendingList(), encounter.count.getValue());
        } else {
            BreakPoint.SkillType type = encounter.getConfig().type;
            if (type == BreakPoint.SkillType.SKILL || type == BreakPoint.SkillType.MAGIC || type == BreakPoint.SkillType.ABILITY) {
                result = computeLevelResult(encounter, battleState.save.database, encounter.getConfig().items, encounter.count.getValue());
            } else {
                result = computeNormalResult(encounter, battleState.save.database);
            }
        }
        battleContext.achievements.onRoundStart(result, encounter);
        return result;
    }

    /**
     * Drops the queued reward states, the experience tally and the chosen monster. Each teardown
     * calls this after it has passed the queue to map.moveItems.
     */
    private void clearQueue() {
        deferredItems.clear();
        pendingCount = 0;
        currentAction = null;
    }

    /**
     * Expected damage per hit, scaled by the attacker's ratio. estimateHits divides by this value.
     */
    private static float calcDamageRatio(BattleUnit attacker, BattleUnit defender) {
        return calcRawDamage(attacker, defender) * attacker.getRatio();
    }

    /**
     * Resolves the hero's attack on the encounter, so the argument order is the reverse of
     * resolveAction's. A null encounter gives ActionResult.EMPTY. So does an ITEM or skill-type
     * encounter that fails canCheck.
     */
    private ActionResult resolveTarget(Encounter encounter) {
        ActionResult result = ActionResult.EMPTY;
        if (encounter == null) {
            return result;
        }
        if (encounter.getConfig().type == BreakPoint.SkillType.ITEM) {
            if (encounter.canCheck()) {
                return computeLevelResult(battleState.save.database, encounter, ShusanApplication.getPendingList(), encounter.count.getValue());
            }
        } else {
            BreakPoint.SkillType type = encounter.getConfig().type;
            if (type == BreakPoint.SkillType.SKILL || type == BreakPoint.SkillType.MAGIC || type == BreakPoint.SkillType.ABILITY) {
                if (encounter.canCheck()) {
                    return computeLevelResult(battleState.save.database, encounter, encounter.getConfig().items, encounter.count.getValue());
                }
            } else {
                return computeNormalResult(battleState.save.database, encounter);
            }
        }
        return result;
    }

    @SuppressLint({"SuspiciousIndentation"})
    private int getPendingStatus() {
        Encounter action = currentAction;
        if (action != null) {
            if (!action.canPay(action.getCost())) {
                return 0;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Runs after the hero's action. It aims at the next monster when nothing is aimed, or when the
     * aimed monster is PASSIVE, then lets checkAutoEnd stop the fight or start the monster phase.
     */
    private void finishTurn() {
        if (battleState.save.stats.pendingTask == null) {
            selectNextTarget();
        }
        Encounter task = battleState.save.stats.pendingTask;
        if (task != null && task.getHandler() == BreakPoint.SkillType.PASSIVE) {
            selectNextTarget();
        }
        checkAutoEnd();
    }

    /**
     * The companion unit attacks the hero's current target. Nothing happens without a companion,
     * or when forces do not allow its cost.
     */
    private void applyCounter() {
        Encounter counterUnit = battleState.save.currentKey;
        if (counterUnit == null) {
            return;
        }
        if (!canTarget(counterUnit.getCost())) {
            return;
        }
        SessionState stats = battleState.save.stats;
        Encounter task = stats.pendingTask;
        Point callback = stats.callback;
        pendingResult = resolveCounterResult(task);
        if (pendingResult.handled) {
            battleLog.onCounterHit(task, pendingResult);
            if (pendingResult.attack) {
                performAttack(task);
            }
            // stats.callback is passed as it is, with no fallback to the hero's position of the
            // kind validateState uses.
            scheduleResult(pendingResult, callback, this, 1);
            return;
        }
        if (pendingResult.attack) {
            performAttack(task);
            scheduleResult(pendingResult, callback, this, 1);
            return;
        }
        battleLog.onCounterMissed(task, pendingResult);
        finishTurn();
    }

    /**
     * Same checks and resolution as startAction, but without an animation. A handled result goes
     * to finishAfterRetreat, and an unhandled one goes to nextStep after the delay.
     */
    private void executeAction() {
        if (currentAction.getSpeed() > 1) {
            if (currentAction.getSpeed() >= currentAction.getCost()) {
                if (battleContext.forces.isAllowed(currentAction,
                        currentAction.getCost())) {
                    commandQueue.onActionStarted(currentAction);
                    pendingResult = resolveAction(currentAction);
                    if (pendingResult.handled) {
                        battleLog.onItemMoved(currentAction, pendingResult);
                        finishAfterRetreat();
                    } else {
                        battleLog.onItemRemoved(currentAction, pendingResult);
                        scheduleEnd();
                    }
                }
            }
        }
    }

    /**
     * With a zero or negative timer delay the listener is called at once with the index. Otherwise
     * the attack animation plays at targetPos, using the result's bonus, and calls the listener
     * with the index when it ends.
     */
    private void scheduleResult(ActionResult result, Point targetPos, IndexListener listener, int itemIndex) {
        int delay = battleContext.saveData.timer.getDelay();
        if (delay <= 0) {
            listener.onPageSelected(itemIndex);
        } else {
            battleContext.animation.play(targetPos, Animation.Kind.ATTACK, result.bonus, listener, itemIndex);
        }
    }

    /**
     * True when a companion unit exists and can pay its own cost. Several checks use this to hold
     * back the monster phase.
     */
    private boolean hasPendingTarget() {
        boolean pending;
        Encounter counterUnit = battleState.save.currentKey;
        if (counterUnit != null && counterUnit.canPay(counterUnit.getCost())) {
            pending = true;
        } else {
            pending = false;
        }
        return pending;
    }

    /**
     * Resolves the companion's ITEM or skill attack on a monster. The list needs at least 23
     * entries, and those at indexes 5, 6, 11 and 12 must parse as floats, or this throws. A null
     * unit stops the fight and returns EMPTY.
     */
    private ActionResult computeDamage(Encounter attacker, Encounter target, List list) {
        ActionResult result = ActionResult.EMPTY;
        if (attacker == null || target == null) {
            stopBattle(true);
            return result;
        }

        int burnStacks = (int) Float.parseFloat(list.get(5).toString());
        int poisonStacks = (int) Float.parseFloat(list.get(6).toString());
        Float.parseFloat(list.get(11).toString());
        Float.parseFloat(list.get(12).toString());
        list.get(22).toString();

        int hitChance = calcChance(attacker, target);
        // A missed roll returns EMPTY, so no damage, effects or achievement updates happen.
        if (!Chance.rollPercent(hitChance)) {
            if (target.getHandler() != BreakPoint.SkillType.ITEM && target.getHandler() != BreakPoint.SkillType.SKILL) {
                target.getHandler();
            }
            return result;
        }

        int damage = Chance.rollRange(attacker.getBuffs());
        boolean critical = false;
        // A critical needs isCritical, then a roll at the attacker's luck. The rolled damage is
        // then multiplied by its turn gauge.
        if (isCritical(attacker, target)) {
            critical = Chance.rollPercent(attacker.getLuck() + 0);
            if (critical) {
                damage = (int) (damage * attacker.getTurnGauge());
            }
        }

        int dealt = damage - target.getDefense();
        // ITEM, SKILL and MAGIC targets take 1.5% less per stack of each kind. Example: 200 with
        // 10 burn stacks gives 170, and 10 poison stacks more give 144. Above 66 stacks the factor
        // turns negative, and the clamp below brings the result to 0.
        if (target.getHandler() == BreakPoint.SkillType.ITEM || target.getHandler() == BreakPoint.SkillType.SKILL
                || target.getHandler() == BreakPoint.SkillType.MAGIC) {
            if (burnStacks > 0) {
                dealt = (int) ((float) dealt * (1.0D - burnStacks * 0.015D));
            }

            if (poisonStacks > 0) {
                dealt = (int) ((float) dealt * (1.0D - poisonStacks * 0.015D));
            }
        }

        if (dealt < 0) {
            dealt = 0;
        }

        // The final damage goes to forces.adjust, then timed effects from the list and the
        // attacker's skill bundles are applied.
        battleContext.forces.adjust(target, dealt);
        battleContext.achievements.applyTimedEffects(attacker, target, list);
        applyEffects(attacker, target);
        return new ActionResult(true, critical, dealt, target.isExhausted(), false, null, 0, null, 0, null, 0, null, 0, null, 0, null, 0, null, 0, null, 0);
    }

    /**
     * Calls nextStep at once when there is no delay, otherwise after the timer delay through
     * stepHandler.
     */
    private void scheduleEnd() {
        int delay = battleContext.saveData.timer.getDelay();
        if (delay <= 0) {
            nextStep();
        } else {
            stepHandler.sendEmptyMessageDelayed(0, battleContext.saveData.timer.getDelay());
        }
    }

    /**
     * With silent set to false, startRound returns early while the hero or the companion can still
     * act.
     */
    private void advanceWithoutCheck() {
        startRound(false);
    }

    /**
     * Aims at the nearest actionable monster and its next step. With none, both the aim and
     * stats.pendingTask are cleared. Returns whether a monster was found.
     */
    private boolean selectNextTarget() {
        Encounter nextActor = currentTarget();
        if (nextActor == null) {
            setCurrent(null, null);
            return false;
        }
        selectTarget(nextActor);
        return true;
    }

    /** Aiming in a fight: when active, the monster next to act is taken as the target, unless a cell to flee to is aimed at. */
    public void setActive(boolean active) {
        // An existing aim, at a monster or at a cell, is left as it is.
        if (active && battleState.save.stats.pendingTask == null && battleState.save.stats.callback == null) {
            selectNextTarget();
        }
    }

    /**
     * True only when a companion exists and forces allow it the given cost.
     */
    private boolean canTarget(int cost) {
        boolean allowed;
        if (battleState.save.currentKey != null && battleContext.forces.isAllowed(battleState.save.currentKey, cost)) {
            allowed = true;
        } else {
            allowed = false;
        }
        return allowed;
    }

    /**
     * When the attack flag is set, the turn is not marked finished and the hero is exhausted, the
     * result screen is shown. Otherwise the monster phase goes on through nextStep.
     */
    private void finishAfterRetreat() {
        if (pendingResult.attack && !battleState.save.stats.finished && battleState.save.database.isExhausted()) {
            battleContext.battle.showResult();
        } else {
            nextStep();
        }
    }

    /**
     * Entry point for stepHandler.
     */
    public static void finishRound(BattleController controller) {
        controller.nextStep();
    }

    /**
     * Decides whether a monster that cannot attack should move, which is status 2 in
     * findNextAction. The answer is false for the none setting, while the fight is paused, when
     * the monster cannot pay its maximum cost, and when it already covers the point.
     */
    private boolean shouldAutoUse(Encounter unit, BattleGroup group, Point point) {
        BreakPoint.SkillTrigger setting = unit.getSettings();
        boolean autoUsed = false;
        if (setting == BreakPoint.SkillTrigger.none) {
            return false;
        } else if (battleState.save.stats.paused) {
            return false;
        } else if (!unit.canPay(unit.getMaxCost())) {
            return false;
        } else if (unit.ai.covers(point)) {
            return false;
        } else {
            // ON_TARGET moves the monster only when its group's range contains the point.
            if (setting == BreakPoint.SkillTrigger.ON_TARGET) {
                if (group.range.contains(point)) {
                    autoUsed = true;
                } else {
                    autoUsed = false;
                }
            } else if (setting == BreakPoint.SkillTrigger.ON_NEARBY) {
                int distanceX = Math.abs(unit.position.x - battleState.save.database.position.x);
                int distanceY = Math.abs(unit.position.y - battleState.save.database.position.y);
                if (distanceX <= 12 && distanceY <= 12) {
                    Iterator<Encounter> iterator;
                    if (battleState.save.stats.paused) {
                        battleContext.dialog.onRetreat(unit, group);
                        autoUsed = true;
                    } else {
                        iterator = group.units.iterator();

                        while (iterator.hasNext()) {
                            Encounter other = iterator.next();
                            if (other != unit && other.ai.covers(point)) {
                                autoUsed = true;
                                break;
                            }
                        }
                    }
                } else {
                    autoUsed = false;
                }
            } else if (setting == BreakPoint.SkillTrigger.ALWAYS) {
                autoUsed = true;
            }

            return autoUsed;
        }
    }

    /**
     * Entry point for autoHandler.
     */
    public static void tick(BattleController controller) {
        controller.advanceState();
    }

    private void scheduleRetry() {
        // Only the check reads the timer delay; the post itself waits saveData.delayMs.
        if (battleContext.saveData.timer.getDelay() <= 0) {
            advanceState();
        } else {
            autoHandler.sendEmptyMessageDelayed(0, battleContext.saveData.delayMs);
        }
    }

    /**
     * Resolves a plain attack in either direction. The hero's equipment gives bonuses only through
     * the attacker.player and target.player branches. A null unit stops the fight and returns
     * EMPTY.
     */
    private ActionResult computeNormalResult(BattleUnit attacker, BattleUnit target) {
        GameState state = battleState.save.database;
        if (attacker == null || target == null) {
            stopBattle(true);
            return ActionResult.EMPTY;
        }

        if (attacker.player) {
            // For a hero whose max MP is above 100000, the pool is probed by adjusting it by 10
            // and then restoring 10. If the adjust left MP unchanged, EMPTY is returned.
            if (state.getMaxMp() > 100000) {
                int mpBefore = state.getMp();
                battleContext.forces.adjust(state, 10);
                if (mpBefore == state.getMp()) {
                    return ActionResult.EMPTY;
                }

                battleContext.forces.restore(state, 10);
            }

            // Each unit's MP, written as a string, must equal its mp.key, or EMPTY is returned.
            if (!(attacker.getMp() + "").equals(attacker.mp.key)) {
                return ActionResult.EMPTY;
            }

            if (!(target.getMp() + "").equals(target.mp.key)) {
                return ActionResult.EMPTY;
            }
        }

        ItemRef itemRef = state.classes.getSlot(ClassSpec.ClassSlot.WEAPON);
        ItemRef slot = state.classes.getSlot(ClassSpec.ClassSlot.ARMOR);

        int critBonus = 0;
        int counterChance = 0;
        int power = 0;
        int tierBonus = 0;

        ItemRef accessory = battleState.save.database.classes.getSlot(ClassSpec.ClassSlot.ACCESSORY);
        // The tier bonus is value / id, divided by 2 for ids of 100000 and up, by 4 for ids of
        // 20000 and up, and by 3 below that, then clamped to 0..20. Example: id 1000 with value
        // 90000 gives 90, then 30, capped to 20. An id of 0 leaves the bonus at 0.
        if (accessory != null && accessory.id.getValue() > 0) {
            int tierRatio = accessory.value.getValue() / accessory.id.getValue();
            if (accessory.id.getValue() >= 100000) {
                tierRatio /= 2;
            } else if (accessory.id.getValue() >= 20000) {
                tierRatio /= 4;
            } else {
                tierRatio /= 3;
            }

            if (tierRatio < 0) {
                tierRatio = 0;
            }

            if (tierRatio > 20) {
                tierRatio = 20;
            }

            tierBonus = tierRatio;
        }
        // The accessory kind and id choose a single bonus, except TYPE_E id 100002, which gives
        // two: crit bonus, counter chance or power. Example: TYPE_B id 1000 with value 31000 has
        // tier 31000/1000/3 = 10, so crit bonus is 31000/1550 + 10/2 = 25.
        if (accessory != null) {
            if (accessory.item.kind == Item.ItemKind.TYPE_A) {
                if (accessory.id.getValue() == 100) {
                    critBonus = accessory.value.getValue() / 195 + tierBonus / 2;
                } else if (accessory.id.getValue() == 101) {
                    counterChance = accessory.value.getValue() / 180 + tierBonus;
                } else if (accessory.id.getValue() == 103) {
                    power = accessory.value.getValue() / 30 + tierBonus;
                }
            } else if (accessory.item.kind == Item.ItemKind.TYPE_B) {
                if (accessory.id.getValue() == 1000) {
                    critBonus = accessory.value.getValue() / 1550 + tierBonus / 2;
                } else if (accessory.id.getValue() == 1001) {
                    counterChance = accessory.value.getValue() / 1850 + tierBonus;
                } else if (accessory.id.getValue() == 1003) {
                    power = accessory.value.getValue() / 300 + tierBonus;
                }
            } else if (accessory.item.kind == Item.ItemKind.TYPE_C) {
                if (accessory.id.getValue() == 10000) {
                    critBonus = accessory.value.getValue() / 15500 + tierBonus / 2;
                } else if (accessory.id.getValue() == 10001) {
                    counterChance = accessory.value.getValue() / 18000 + tierBonus;
                } else if (accessory.id.getValue() == 10003) {
                    power = accessory.value.getValue() / 3000 + tierBonus;
                }
            } else if (accessory.item.kind == Item.ItemKind.TYPE_D) {
                if (accessory.id.getValue() == 20000) {
                    critBonus = accessory.value.getValue() / 43500 + tierBonus / 2;
                } else if (accessory.id.getValue() == 20001) {
                    counterChance = accessory.value.getValue() / 40000 + tierBonus;
                } else if (accessory.id.getValue() == 20003) {
                    power = accessory.value.getValue() / 18800 + tierBonus;
                }
            } else if (accessory.item.kind == Item.ItemKind.TYPE_E) {
                if (accessory.id.getValue() == 100000) {
                    critBonus = accessory.value.getValue() / 50000 + tierBonus / 2 + 5;
                } else if (accessory.id.getValue() == 100001) {
                    counterChance = accessory.value.getValue() / 50000 + tierBonus + 10;
                } else if (accessory.id.getValue() == 100002) {
                    counterChance = accessory.value.getValue() / 40000 + tierBonus + 2;
                    critBonus = accessory.value.getValue() / 40000 + tierBonus / 2;
                }
            }
        }

        // Crit bonus is capped at 40 and counter chance at 50.
        if (critBonus > 40) {
            critBonus = 40;
        }

        if (counterChance > 50) {
            counterChance = 50;
        }

        // A tagged weapon or armor with more than 99 uses gets a perk chosen by uses % 5. A
        // remainder of 4 adds 20 power, 2 adjusts the target by 5% of the combo, 3 drains 0.3% of
        // the target's max MP, and 0 refunds the hero 0.6% of max MP on a miss. Example: 104 uses
        // gives remainder 4.
        if (itemRef != null && itemRef.tags.getValue().contains(GridSize.unscramble(""))
                && itemRef.uses.getValue() > 99 && itemRef.uses.getValue() % 5 == 4) {
            power += 20;
        }

        if (slot != null && slot.tags.getValue().contains(XorDecoderB.decrypt(""))
                && slot.uses.getValue() > 99 && slot.uses.getValue() % 5 == 4) {
            power += 20;
        }

        if (attacker != null && target != null) {
            ActionType.CounterType counterType = null;
            int counterCount = 0;
            // Only the hero can counter. The roll uses counterChance, and a success selects the
            // attacker in forces and marks the result with one COUNTER.
            if (attacker.player && counterChance > 0 && Chance.rollPercent(counterChance)) {
                battleContext.forces.select(attacker);
                counterType = ActionType.CounterType.COUNTER;
                counterCount = 1;
            }

            if (attacker.player) {
                int accuracyBonus;
                if (itemRef != null && itemRef.tags.getValue().contains(GridSize.unscramble(""))
                        && itemRef.uses.getValue() > 99 && itemRef.uses.getValue() % 5 == 2) {
                    accuracyBonus = (int) (state.combo.getValue() * 0.05F);
                    battleContext.forces.adjust(target, accuracyBonus);
                }

                if (slot != null && slot.tags.getValue().contains(XorDecoderB.decrypt(""))
                        && slot.uses.getValue() > 99 && slot.uses.getValue() % 5 == 2) {
                    accuracyBonus = (int) (state.combo.getValue() * 0.05F);
                    battleContext.forces.adjust(target, accuracyBonus);
                }
            }

            // Skill effects are applied before the hit roll, so they take effect even on a miss.
            applyEffects(attacker, target);
            int hitChance = calcChance(attacker, target);
            if (!Chance.rollPercent(hitChance)) {
                if (target.player) {
                    int refund;
                    if (itemRef != null && itemRef.tags.getValue().contains(GridSize.unscramble(""))
                            && itemRef.uses.getValue() > 99 && itemRef.uses.getValue() % 5 == 0) {
                        refund = (int) (state.getMaxMp() * 0.006F);
                        battleContext.forces.restore(target, refund);
                    }

                    if (slot != null && slot.tags.getValue().contains(XorDecoderB.decrypt(""))
                            && slot.uses.getValue() > 99 && slot.uses.getValue() % 5 == 0) {
                        refund = (int) (state.getMaxMp() * 0.006F);
                        battleContext.forces.restore(target, refund);
                    }
                }

                // A miss still reports the counter result and whether the target is exhausted.
                return new ActionResult(false, false, 0, target.isExhausted(), false, counterType, counterCount, null, 0, null, 0, null, 0, null, 0, null, 0, null, 0, null, 0);
            }

            if (attacker.player) {
                battleContext.achievements.sendInitialEffects(attacker, target);
            }

            if (attacker.player) {
                int drain;
                if (itemRef != null && itemRef.tags.getValue().contains(GridSize.unscramble(""))
                        && itemRef.uses.getValue() > 99 && itemRef.uses.getValue() % 5 == 3) {
                    drain = (int) (target.getMaxMp() * 0.003F);
                    battleContext.forces.adjust(target, drain);
                }

                if (slot != null && slot.tags.getValue().contains(XorDecoderB.decrypt(""))
                        && slot.uses.getValue() > 99 && slot.uses.getValue() % 5 == 3) {
                    drain = (int) (target.getMaxMp() * 0.003F);
                    battleContext.forces.adjust(target, drain);
                }
            }

            int damage = Chance.rollRange(attacker.getBuffs());
            boolean critical;
            if (isCritical(attacker, target)) {
                // Crit bonus counts only for the hero as attacker. Power is subtracted when the
                // hero is the target. Example: a monster with luck 15 against a hero with power 20
                // rolls at 15 + 0 - 20 = -5.
                if (!attacker.player || critBonus <= 0) {
                    critBonus = 0;
                }
                int critChance = target.player && power > 0 ? critBonus - power : critBonus;
                critical = Chance.rollPercent(attacker.getLuck() + critChance);
                if (critical) {
                    damage = (int) (damage * attacker.getTurnGauge());
                }
            } else {
                critical = false;
            }

            int defense = target.getDefense();
            // Only the hero's attacks ignore part of the defense, by the class penalty. Example:
            // defense 200 with penalty 0.25 leaves 150.
            int dealt = damage - (attacker.player && state.classes.getPenalty() > 0.0F
                    ? defense - (int) (defense * state.classes.getPenalty()) : defense);
            if (target.player) {
                // Damage to the hero is lowered by getDefenseBonus, which is at most 82%. This
                // happens before the clamp at 0.
                dealt = (int) (dealt * (1.0F - getDefenseBonus()));
            }

            if (dealt < 0) {
                dealt = 0;
            }

            if (dealt > 0) {
                int mpBefore = target.getMp();
                battleContext.forces.adjust(target, dealt);
                // If the target still shows more than 10 MP and the adjust did not change it, the
                // fight is stopped.
                if (target != null && target.getMp() > 10 && mpBefore == target.getMp()) {
                    stopBattle(true);
                }
            }

            if (target.player) {
                battleContext.achievements.onFinish(attacker, target);
            }

            return new ActionResult(true, critical, dealt, target.isExhausted(), false, counterType, counterCount, null, 0, null, 0, null, 0, null, 0, null, 0, null, 0, null, 0);
        } else {
            stopBattle(true);
            return ActionResult.EMPTY;
        }
    }

    /**
     * Restarts the monster phase unless the turn is already marked finished, the hero can pay its
     * cost, or the companion can act.
     */
    private void checkContinue() {
        if (!battleState.save.stats.finished && !isBusy() && !hasPendingTarget()) {
            advanceState();
        }
    }

    /**
     * True when the hero can pay its own cost.
     */
    private boolean isBusy() {
        boolean busy;
        if (battleState.save.database.canPay(battleState.save.database.getCost())) {
            busy = true;
        } else {
            busy = false;
        }
        return busy;
    }

    /**
     * Estimates how many hits the attacker needs to exhaust the defender. The answer is 99 when
     * even the top damage roll, multiplied by the turn gauge if a critical is possible, cannot
     * pass defense. It is 100 when the expected damage is not positive. Otherwise it is ceil(maxMp
     * / damage), so 500 MP at 120 per hit gives 5.
     */
    private static int estimateHits(BattleUnit attacker, BattleUnit defender) {
        if (isCritical(attacker, defender)) {
            if (attacker.getBuffs().max.getValue() * attacker.getTurnGauge() <= defender.getDefense()) {
                return 99;
            }
        } else if (attacker.getBuffs().max.getValue() <= defender.getDefense()) {
            return 99;
        }

        float damage = calcDamageRatio(attacker, defender);
        if (damage <= 0.0F) {
            return 100;
        } else {
            return (int) Math.ceil(defender.getMaxMp() / damage);
        }
    }

    /**
     * Same dispatch as resolveTarget, but the attacker is the companion unit and ITEM and skill
     * types go through computeDamage.
     */
    private ActionResult resolveCounterResult(Encounter encounter) {
        ActionResult result = ActionResult.EMPTY;
        if (encounter == null) {
            return result;
        }
        if (encounter.getConfig().type == BreakPoint.SkillType.ITEM) {
            if (encounter.canCheck()) {
                return computeDamage(battleState.save.currentKey, encounter, ShusanApplication.getPendingList());
            }
        } else {
            BreakPoint.SkillType type = encounter.getConfig().type;
            if (type == BreakPoint.SkillType.SKILL || type == BreakPoint.SkillType.MAGIC || type == BreakPoint.SkillType.ABILITY) {
                if (encounter.canCheck()) {
                    return computeDamage(battleState.save.currentKey, encounter, encounter.getConfig().items);
                }
            } else {
                return computeNormalResult(battleState.save.currentKey, encounter);
            }
        }
        return result;
    }

    private void commitAction() {
        // The result of this call is not used.
        battleContext.forces.isAllowed(currentAction, currentAction.getMaxCost());
        // If the dialog refuses the move, the monster phase is tried again at once. Otherwise the
        // monster moves toward the hero, the move is logged and the next step waits
        // saveData.delayMs.
        if (!battleContext.dialog.canMove(currentAction, battleState.save.database.position)) {
            advanceState();
        } else {
            battleContext.dialog.move(currentAction, battleState.save.player);
            battleLog.onItemSelected2(currentAction);
            scheduleRetry();
        }
    }

    /**
     * The current monster keeps its turn while it can still act. Otherwise groups and units are
     * scanned in map order, skipping units that fail canCheck. For each unit, attacking is tried
     * before moving, and the first match becomes currentAction. When nothing matches,
     * currentAction keeps its old value.
     */
    private int findNextAction(Point point) {
        Encounter action = currentAction;
        if (action != null && canAct(action, point)) {
            return 1;
        }
        for (BattleGroup group : battleState.save.player.npcs) {
            for (Encounter unit : group.units) {
                if (!unit.canCheck()) {
                    continue;
                }
                if (canAct(unit, point)) {
                    currentAction = unit;
                    return 1;
                }
                if (shouldAutoUse(unit, group, point)) {
                    currentAction = unit;
                    return 2;
                }
            }
        }
        return 0;
    }

    /**
     * Resolves an ITEM or skill attack in either direction, with the same checks and accessory
     * bonuses as computeNormalResult. The list needs at least 21 entries, and those at indexes 19
     * and 20 must parse as floats. They give the defense scale, capped at 0.6, and the damage
     * scale, capped at 0.62.
     */
    private ActionResult computeLevelResult(BattleUnit attacker, BattleUnit target,
                                            List list, int count) {
        ActionResult result = ActionResult.EMPTY;
        GameState state = battleState.save.database;
        if (attacker == null || target == null) {
            stopBattle(true);
            return result;
        }
        if (attacker.player) {
            if (state.getMaxMp() > 100000) {
                int mpBefore = state.getMp();
                battleContext.forces.adjust(state, 10);
                if (mpBefore == state.getMp()) {
                    return result;
                }
                battleContext.forces.restore(state, 10);
            }
            if (!(attacker.getMp() + "").equals(attacker.mp.key) || !(target.getMp() + "").equals(target.mp.key)) {
                return result;
            }
        }
        float defenseScale = Float.parseFloat(list.get(19).toString());
        float damageScale = Float.parseFloat(list.get(20).toString());
        if (damageScale > 0.62F) {
            damageScale = 0.62F;
        }
        if (defenseScale > 0.6F) {
            defenseScale = 0.6F;
        }
        ItemRef accessory = battleState.save.database.classes.getSlot(ClassSpec.ClassSlot.ACCESSORY);
        int tierBonus = 0;
        int critBonus = 0;
        int counterChance = 0;
        int power = 0;
        if (accessory != null) {
            if (accessory.id.getValue() > 0) {
                int tierRatio = accessory.value.getValue() / accessory.id.getValue();
                if (accessory.id.getValue() >= 100000) {
                    tierRatio /= 2;
                } else if (accessory.id.getValue() >= 20000) {
                    tierRatio /= 4;
                } else {
                    tierRatio /= 3;
                }
                if (tierRatio < 0) {
                    tierRatio = 0;
                }
                if (tierRatio > 20) {
                    tierRatio = 20;
                }
                tierBonus = tierRatio;
            }
            if (accessory.item.kind == Item.ItemKind.TYPE_A) {
                if (accessory.id.getValue() == 100) {
                    critBonus = accessory.value.getValue() / 195 + tierBonus / 2;
                } else if (accessory.id.getValue() == 101) {
                    counterChance = accessory.value.getValue() / 180 + tierBonus;
                } else if (accessory.id.getValue() == 103) {
                    power = accessory.value.getValue() / 30 + tierBonus;
                }
            } else if (accessory.item.kind == Item.ItemKind.TYPE_B) {
                if (accessory.id.getValue() == 1000) {
                    critBonus = accessory.value.getValue() / 1550 + tierBonus / 2;
                } else if (accessory.id.getValue() == 1001) {
                    counterChance = accessory.value.getValue() / 1850 + tierBonus;
                } else if (accessory.id.getValue() == 1003) {
                    power = accessory.value.getValue() / 300 + tierBonus;
                }
            } else if (accessory.item.kind == Item.ItemKind.TYPE_C) {
                if (accessory.id.getValue() == 10000) {
                    critBonus = accessory.value.getValue() / 15500 + tierBonus / 2;
                } else if (accessory.id.getValue() == 10001) {
                    counterChance = accessory.value.getValue() / 18000 + tierBonus;
                } else if (accessory.id.getValue() == 10003) {
                    power = accessory.value.getValue() / 3000 + tierBonus;
                }
            } else if (accessory.item.kind == Item.ItemKind.TYPE_D) {
                if (accessory.id.getValue() == 20000) {
                    critBonus = accessory.value.getValue() / 42500 + tierBonus / 2;
                } else if (accessory.id.getValue() == 20001) {
                    counterChance = accessory.value.getValue() / 40000 + tierBonus;
                } else if (accessory.id.getValue() == 20003) {
                    power = accessory.value.getValue() / 18800 + tierBonus;
                }
            } else if (accessory.item.kind == Item.ItemKind.TYPE_E) {
                if (accessory.id.getValue() == 100000) {
                    critBonus = accessory.value.getValue() / 50000 + tierBonus / 2 + 5;
                } else if (accessory.id.getValue() == 100001) {
                    counterChance = accessory.value.getValue() / 50000 + tierBonus + 10;
                } else if (accessory.id.getValue() == 100002) {
                    counterChance = accessory.value.getValue() / 40000 + tierBonus + 2;
                    critBonus = accessory.value.getValue() / 40000 + tierBonus / 2;
                }
            }
        }
        if (critBonus > 40) {
            critBonus = 40;
        }
        if (counterChance > 50) {
            counterChance = 50;
        }
        // A skill count of 3825001 or more lowers crit bonus and counter chance. Example: 3900001
        // gives 100000/25000 + 6 = 10, so both drop by 10. A count of 3800000 gives 0 + 6, which
        // does not exceed 6, so nothing changes.
        int levelPenalty = (count - 3800001) / 25000 + 6;
        if (levelPenalty > 6) {
            critBonus -= levelPenalty;
            counterChance -= levelPenalty;
        }
        ActionType.CounterType counterType = null;
        int counterCount = 0;
        if (attacker.player && counterChance > 0 && Chance.rollPercent(counterChance)) {
            battleContext.forces.select(attacker);
            counterType = ActionType.CounterType.COUNTER;
            counterCount = 1;
        }
        ItemRef weapon = state.classes.getSlot(ClassSpec.ClassSlot.WEAPON);
        ItemRef armor = state.classes.getSlot(ClassSpec.ClassSlot.ARMOR);
        state.classes.getSlot(ClassSpec.ClassSlot.RELIC);
        applyEffects(attacker, target);
        if (weapon != null && weapon.tags.getValue().contains(GridSize.unscramble(""))
                && weapon.uses.getValue() > 99 && weapon.uses.getValue() % 5 == 4) {
            power += 20;
        }
        if (armor != null && armor.tags.getValue().contains(XorDecoderB.decrypt(""))
                && armor.uses.getValue() > 99 && armor.uses.getValue() % 5 == 0) {
            power += 20;
        }
        if (attacker.player) {
            int accuracyBonus;
            if (weapon != null && weapon.tags.getValue().contains(GridSize.unscramble(""))
                    && weapon.uses.getValue() > 99 && weapon.uses.getValue() % 5 == 2) {
                accuracyBonus = (int) (state.combo.getValue() * 0.05F);
                battleContext.forces.adjust(target, accuracyBonus);
            }
            if (armor != null && armor.tags.getValue().contains(XorDecoderB.decrypt(""))
                    && armor.uses.getValue() > 99 && armor.uses.getValue() % 5 == 2) {
                accuracyBonus = (int) (state.combo.getValue() * 0.05F);
                battleContext.forces.adjust(target, accuracyBonus);
            }
        }
        if (!Chance.rollPercent(calcChance(attacker, target))) {
            if (target.player) {
                int refund;
                if (weapon != null && weapon.tags.getValue().contains(GridSize.unscramble(""))
                        && weapon.uses.getValue() > 99 && weapon.uses.getValue() % 5 == 0) {
                    refund = (int) (state.getMaxMp() * 0.006F);
                    battleContext.forces.restore(target, refund);
                }
                if (armor != null && armor.tags.getValue().contains(XorDecoderB.decrypt(""))
                        && armor.uses.getValue() > 99 && armor.uses.getValue() % 5 == 0) {
                    refund = (int) (state.getMaxMp() * 0.006F);
                    battleContext.forces.restore(target, refund);
                }
            }
            return new ActionResult(false, false, 0, target.isExhausted(), false,
                    counterType, counterCount, null, 0, null, 0, null, 0,
                    null, 0, null, 0, null, 0, null, 0);
        }
        if (attacker.player) {
            battleContext.achievements.sendInitialEffects(attacker, target);
        }
        if (attacker.player) {
            int drain;
            if (weapon != null && weapon.tags.getValue().contains(GridSize.unscramble(""))
                    && weapon.uses.getValue() > 99 && weapon.uses.getValue() % 5 == 3) {
                drain = (int) (target.getMaxMp() * 0.003F);
                battleContext.forces.adjust(target, drain);
            }
            if (armor != null && armor.tags.getValue().contains(XorDecoderB.decrypt(""))
                    && armor.uses.getValue() > 99 && armor.uses.getValue() % 5 == 3) {
                drain = (int) (target.getMaxMp() * 0.003F);
                battleContext.forces.adjust(target, drain);
            }
        }
        int damage = Chance.rollRange(attacker.getBuffs());
        boolean critical;
        if (isCritical(attacker, target)) {
            if (!attacker.player || critBonus <= 0) {
                critBonus = 0;
            }
            int critChance = target.player && power > 0 ? critBonus - power : critBonus;
            critical = Chance.rollPercent(attacker.getLuck() + critChance);
            if (critical) {
                damage = (int) (damage * attacker.getTurnGauge());
            }
        } else {
            critical = false;
        }
        int defense = target.getDefense();
        // The hero's attacks ignore part of the defense by the class penalty. A monster hitting
        // the hero has the hero's defense cut by defenseScale instead.
        if (attacker.player) {
            if (state.classes.getPenalty() > 0.0F) {
                defense -= (int) (defense * state.classes.getPenalty());
            }
        } else if (target.player && defenseScale > 0.0F) {
            defense -= (int) (defense * defenseScale);
        }
        int dealt = damage - defense;
        if (dealt < 0) {
            dealt = 0;
        }
        // Damage to the hero is lowered by getDefenseBonus, and damage to anything else by
        // damageScale. Example: 300 with a scale of 0.62 gives 114.
        if (target.player) {
            if (getDefenseBonus() > 0.0F) {
                dealt = (int) (dealt * (1.0F - getDefenseBonus()));
            }
        } else if (damageScale > 0.0F) {
            dealt = (int) (dealt * (1.0F - damageScale));
        }
        if (dealt < 0) {
            dealt = 0;
        }
        if (dealt > 0) {
            int mpBefore = target.getMp();
            battleContext.forces.adjust(target, dealt);
            if (target != null && target.getMp() > 10 && mpBefore == target.getMp()) {
                stopBattle(true);
            }
        }
        // The attacker's skill bundles are applied again here, so a hit applies them both before
        // the hit roll and after the damage.
        battleContext.achievements.handleUpdate(attacker, target, list);
        applyEffects(attacker, target);
        return new ActionResult(true, critical, dealt, target.isExhausted(), false,
                counterType, counterCount, null, 0, null, 0, null, 0,
                null, 0, null, 0, null, 0, null, 0);
    }

    /**
     * Expected damage is the hit chance as a percentage of the buff total, plus luck% of that
     * times the turn gauge when a critical is possible, minus defense. Example: 50% of 200 gives
     * 100, luck 20 with gauge 1.5 adds 30, and defense 40 leaves 90.
     */
    private static float calcRawDamage(BattleUnit attacker, BattleUnit defender) {
        float base = (float) calcChance(attacker, defender);
        float raw = base * attacker.getBuffs().getTotal() / 100.0F;
        if (isCritical(attacker, defender)) {
            float critBonus = (float) attacker.getLuck();
            raw += critBonus * raw * attacker.getTurnGauge() / 100.0F;
        }
        return raw - (float) defender.getDefense();
    }

    /**
     * The nearest monster the hero can act on, as found by MapNavigator. It is null when none is
     * left, which is what isFinished tests.
     */
    private Encounter currentTarget() {
        SaveGame save = battleState.save;
        return MapNavigator.findActionableUnit(save.player, save.database);
    }

    /**
     * Hands the turn to the hero. stats.finished is set first, and onIdle requires it. When not
     * silent, this returns early while the hero or the companion can still act, and otherwise
     * reports the aimed monster.
     */
    private void startBattle(boolean silent) {
        battleState.save.stats.finished = true;
        if (!silent) {
            if (isBusy()) {
                return;
            }
            if (hasPendingTarget()) {
                return;
            }
            Encounter task = battleState.save.stats.pendingTask;
            if (task != null) {
                commandQueue.onItemSelected(task);
            }
        }
        GameState gameState = battleState.save.database;
        // The fight ends when the rebuilt hero stats string differs from cachedKey, unless the
        // state is frozen.
        if (gameState.cachedKey != null) {
            String stateKey = "" + gameState.score.getValue() + gameState.level.getValue() + gameState.turns.getValue() + gameState.ratio.getValue() + gameState.distance.getValue() + gameState.combo.getValue() + gameState.rank.getValue() + gameState.getSpeed() + gameState.getMaxMp() + gameState.getBuffs().getTotal();
            if (!gameState.isFrozen() && !stateKey.equals(gameState.cachedKey)) {
                endBattle(true);
                return;
            }
        }
        battleContext.forces.select(battleState.save.database);
        Encounter counterUnit = battleState.save.currentKey;
        if (counterUnit != null) {
            battleContext.forces.select(counterUnit);
        }
        if (!silent) {
            battleContext.panels.openPanel();
            battleContext.panels.refreshPanel();
        }
        // Resets the command queue whether or not the panel was opened.
        commandQueue.onReset2();
        commandQueue.onRefresh();
    }

    /**
     * Starts a fight from a conversation. It clears the busy flag, the paused flag, the aim and
     * the shop's selection, aims at the monster unless it is PASSIVE, and then runs onCycleEnd in
     * mode 1.
     */
    public void onPreAction(Encounter encounter) {
        ShusanApplication.busy = false;
        battleState.save.stats.paused = false;
        battleState.save.stats.pendingTask = null;
        battleContext.shop.selection = null;
        if (encounter.getHandler() != BreakPoint.SkillType.PASSIVE) {
            selectTarget(encounter);
        }

        onCycleEnd(1);
    }

    /**
     * Runs after a monster's attack animation. The result screen is shown when the hero is
     * exhausted, otherwise the monster phase goes on.
     */
    private void onMessageDone() {
        if (pendingResult.attack && !battleState.save.stats.finished && battleState.save.database.isExhausted()) {
            battleContext.battle.showResult();
        } else {
            advanceState();
        }
    }

    /**
     * Does nothing unless the fight is paused. It stops the fight when no actionable monster is
     * left. It starts the monster phase through resetState only when the hero's turn is marked
     * finished and neither the hero nor the companion can act.
     */
    private void checkAutoEnd() {
        if (battleState.save.stats.paused) {
            if (isFinished()) {
                stopBattle(true);
            } else {
                if (!isBusy()) {
                    if (!hasPendingTarget()) {
                        if (battleState.save.stats.finished) {
                            resetState(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same as startBattle, but it first stops the fight when no actionable monster is left.
     */
    private void startRound(boolean silent) {
        if (isFinished()) {
            stopBattle(true);
        } else {
            battleState.save.stats.finished = true;
            if (!silent) {
                if (isBusy()) {
                    return;
                }
                if (hasPendingTarget()) {
                    return;
                }
                Encounter task = battleState.save.stats.pendingTask;
                if (task != null) {
                    commandQueue.onItemSelected(task);
                }
            }
            GameState gameState = battleState.save.database;
            if (gameState.cachedKey != null) {
                String stateKey = "" + gameState.score.getValue() + gameState.level.getValue() + gameState.turns.getValue() + gameState.ratio.getValue() + gameState.distance.getValue() + gameState.combo.getValue() + gameState.rank.getValue() + gameState.getSpeed() + gameState.getMaxMp() + gameState.getBuffs().getTotal();
                if (!gameState.isFrozen() && !stateKey.equals(gameState.cachedKey)) {
                    endBattle(true);
                    return;
                }
            }
            battleContext.forces.select(battleState.save.database);
            Encounter counterUnit = battleState.save.currentKey;
            if (counterUnit != null) {
                battleContext.forces.select(counterUnit);
            }
            if (!silent) {
                battleContext.panels.openPanel();
                battleContext.panels.refreshPanel();
            }
            commandQueue.onReset2();
            commandQueue.onRefresh();
        }
    }

    /**
     * A critical is possible only when the attacker can act and the defender is not visible.
     */
    private static boolean isCritical(BattleUnit attacker, BattleUnit defender) {
        if (!attacker.canAct())
            return false;
        if (defender.isVisible())
            return false;
        return true;
    }

    /**
     * Runs another monster action when currentAction can pay its cost, otherwise hands the turn to
     * the hero.
     */
    private void nextStep() {
        int status = getPendingStatus();
        if (status == 0) {
            continueFlow();
        } else if (status == 1) {
            if (currentAction != null) {
                executeAction();
            }
        }
    }

    /**
     * Class bonus, capped at 0.82.
     */
    private float getDefenseBonus() {
        float offset = 0.0F;
        float bonus = battleState.save.database.classes.getBonus() + offset;
        if (bonus > 0.82) {
            bonus = 0.82F;
        }

        return bonus;
    }

    /**
     * A unit can attack when it can pay its cost and its AI covers the point.
     */
    private static boolean canAct(Encounter unit, Point point) {
        if (!unit.canPay(unit.getCost()))
            return false;
        if (!unit.ai.covers(point))
            return false;
        return true;
    }

    /**
     * Rates a fight from 1 to 100, or returns 0 when the hero cannot hurt the enemy. The rating is
     * 20 + 8 × (enemy hits − hero hits). Example: the hero needs 3 hits and the enemy 8, giving
     * 60. With the hero needing 5 and the enemy 1, it gives -12, raised to 1.
     */
    public int estimateScore(Encounter enemy) {
        int playerHits = estimateHits(battleState.save.database, enemy);
        if (playerHits >= 99) {
            return 0;
        }
        int enemyHits = estimateHits(enemy, battleState.save.database);
        int score = 20 + 8 * (enemyHits - playerHits);
        if (score <= 1) {
            return 1;
        } else {
            return score > 100 ? 100 : score;
        }
    }

    @Override
    public void onPageSelected(int index) {
        // Animation callbacks are ignored once the fight is no longer paused.
        if (battleState.save.stats.paused) {
            if (index == 0) {
                onMessageDone();
            } else if (index == 1) {
                finishTurn();
            }
        }
    }

    @SuppressLint({"SuspiciousIndentation"})
    public void endBattle(boolean notify) {
        Encounter target = currentTarget();
        if (target != null) {
            BreakPoint.SkillType type = target.getConfig().type;
            BreakPoint.SkillType itemType = BreakPoint.SkillType.ITEM;
            target.cancel();
            if (type == itemType) {
                ShusanApplication.setMode(0);
                ShusanApplication.setSource(null);
                ShusanApplication.setPending(null);
                ShusanApplication.setCurrent(null);
                battleContext.battle.clear();
            } else {
                target.updateValues();
            }
            if (target.player) {
                battleContext.forces.refresh(target);
            } else {
                battleContext.forces.dispose(target);
            }
        }
        // Teardown order matters: the aim and the flags are cleared, and the reward queue is
        // passed on while it is still full, before clearQueue empties it.
        setCurrent(null, null);
        battleState.save.stats.paused = false;
        commandQueue.onClear();
        battleState.save.stats.callback = null;
        battleState.save.stats.pendingTask = null;
        battleContext.panels.closePanel();
        if (notify) {
            battleContext.map.moveItems(deferredItems, pendingCount);
        } else {
            battleContext.panels.restorePanel();
        }
        clearQueue();
        battleContext.forces.refresh(battleState.save.database);
    }

    /**
     * True when no monster is left for the hero to act on.
     */
    public boolean isFinished() {
        return currentTarget() == null;
    }

    /**
     * Same teardown as endBattle, but the nearest monster is only cancelled, with no per-type
     * cleanup.
     */
    public void abortBattle(boolean notify) {
        Encounter target = currentTarget();
        if (target != null) {
            target.cancel();
        }
        setCurrent(null, null);
        battleState.save.stats.paused = false;
        commandQueue.onClear();
        battleState.save.stats.callback = null;
        battleState.save.stats.pendingTask = null;
        battleContext.panels.closePanel();
        if (notify) {
            battleContext.map.moveItems(deferredItems, pendingCount);
        } else {
            battleContext.panels.restorePanel();
        }
        clearQueue();
        battleContext.forces.refresh(battleState.save.database);
    }

    /**
     * Gives the rewards for a defeated monster. The reward state comes from the monster's cell. If
     * that state already has changes, it is cleared from the map and the state at the diagonal
     * cell (x+1, y+1) is used.
     */
    public void performAttack(Encounter enemy) {
        GameState gameState = battleState.save.database;
        ShusanApplication.playTick(10);
        int seedIndex = battleState.save.inventory.indexOf(enemy.getSeedText());
        SaveState saveState = battleState.save.player.getOrCreateEncounter(enemy.position);
        if (saveState != null && saveState.hasChanges()) {
            battleContext.map.clearItem(saveState);
            Point position = new Point(enemy.position);
            ++position.x;
            ++position.y;
            saveState = battleState.save.player.getOrCreateEncounter(position);
        }
        // Tagged seeds fill the page with the monster's count. Otherwise the seed's inventory
        // index is used when it is 8 or more, and 1 is used below that, including -1 for a seed
        // not found.
        if (enemy.getSeedText().contains(XorDecoderB.decrypt(""))) {
            enemy.refreshPage(saveState, gameState, enemy.count.getValue(), battleState);
        } else {
            if (seedIndex >= 8) {
                enemy.loadPage(saveState, gameState, seedIndex, battleState);
            } else {
                enemy.loadPage(saveState, gameState, 1, battleState);
            }
        }
        battleContext.audio.finish(battleState.save.player, enemy);
        battleContext.animation.onSkillUsed(battleState.save.player, enemy);
        // Experience is the reward counter plus 0 to 4, so a counter of 12 gives 12 to 16. The
        // counter is then zeroed, so the same reward is not granted twice.
        int exp = new Random().nextInt(5) + saveState.primaryCounter.getValue();
        battleState.save.inventory.consume(enemy.getSeedText());
        battleContext.forces.grantExp(exp);
        pendingCount += exp;
        saveState.primaryCounter = new ObfuscatedCounter(0);
        battleContext.forces.syncState(gameState);
        // A state with changes is kept, and queued only while the fight is paused. A state without
        // changes is removed from the map.
        if (saveState.hasChanges()) {
            if (battleState.save.stats.paused) {
                deferredItems.add(saveState);
            }
        } else {
            battleState.save.player.removeEncounter(saveState);
        }

        // Seed text with both tags costs the hero a fifteenth of max MP, so 900 costs 60.
        if (enemy.getSeedText().contains(GridSize.unscramble("")) && enemy.getSeedText().contains(XorDecoderB.decrypt(""))) {
            int penalty = gameState.getMaxMp() / 15;
            battleContext.forces.adjust(gameState, penalty);
        }

        battleLog.onItemFocused(enemy);
        // The map gets the queue and the running experience total at once, not only at teardown.
        battleContext.map.moveItems(deferredItems, pendingCount);
        if (battleState.save.stats.pendingTask == enemy) {
            selectNextTarget();
        }
    }

    /**
     * Starts the monster phase. The hero and the companion are reset and every monster is selected
     * in forces. stats.finished is cleared, so onIdle refuses input until the turn returns.
     */
    public void resetState(boolean keepPanel) {
        battleContext.forces.resetUnit(battleState.save.database);
        Encounter counterUnit = battleState.save.currentKey;
        if (counterUnit != null) {
            battleContext.forces.resetUnit(counterUnit);
        }
        battleState.save.stats.finished = false;
        BattleGroup[] groups = battleState.save.player.npcs;
        int groupCount = groups.length;
        for (int index = 0; index < groupCount; ++index) {
            BattleGroup group = groups[index];
            for (Encounter unit : group.units) {
                battleContext.forces.select(unit);
            }
        }
        currentAction = null;
        if (!keepPanel) {
            battleContext.panels.hidePanel();
        }
        advanceState();
    }

    /**
     * Teardown that also resets retryCount, but does not cancel monsters or refresh the hero,
     * unlike endBattle and abortBattle.
     */
    public void stopBattle(boolean notify) {
        retryCount = 0;
        setCurrent(null, null);
        battleState.save.stats.paused = false;
        commandQueue.onClear();
        currentAction = null;
        battleState.save.stats.callback = null;
        battleState.save.stats.pendingTask = null;
        battleContext.panels.closePanel();
        if (notify) {
            battleContext.map.moveItems(deferredItems, pendingCount);
        } else {
            battleContext.panels.restorePanel();
        }
        clearQueue();
    }

    /**
     * Aims at the monster together with the next step its AI takes toward the hero.
     */
    public void selectTarget(Encounter encounter) {
        setCurrent(encounter, encounter.ai.nextStep(battleState.save.database.position));
    }

    /**
     * Arms a fight: forces are reset, then several checks can each return before stats.paused is
     * set. It bails out if settings are locked, if a companion with a cacheKey is over any limit,
     * or if the hero is not ready.
     */
    public void onCycleEnd(int mode) {
        GameState gameState = battleState.save.database;
        battleContext.forces.reset();
        battleContext.forces.resetState(gameState);
        ShusanApplication.busy = false;
        if (ShusanApplication.getSettings().locked) {
            return;
        }
        retryCount = 0;
        if (battleState.save.currentKey != null) {
            String counterKey = "" + battleState.save.currentKey.getSeedText() + battleState.save.currentKey.getMaxMp() + battleState.save.currentKey.getMaxHp() + battleState.save.currentKey.getSpeed() + battleState.save.currentKey.getStrength() + battleState.save.currentKey.getBuffs().describe() + battleState.save.currentKey.getEnergy() + battleState.save.currentKey.getTurnGauge() + battleState.save.currentKey.getMagic() + battleState.save.currentKey.getLuck();
            Encounter counterUnit = battleState.save.currentKey;
            if (counterUnit.cacheKey != null && (counterUnit.getSpeed() > 48 || battleState.save.currentKey.getMaxMp() > 11298666 || battleState.save.currentKey.ratio.getValue() > 12.9F || battleState.save.currentKey.distance.getValue() > 12999 || battleState.save.currentKey.level < 5 || battleState.save.currentKey.getDefense() > 129997 || battleState.save.currentKey.getBuffs().max.getValue() > 129997)) {
                return;
            }
        }
        if (!gameState.isReady()) {
            return;
        }
        // saveData.key must equal the timer delay written as a string, and the hero stats string
        // must equal cachedKey. No frozen exception applies here.
        if (!battleContext.saveData.key.equals(battleContext.saveData.timer.getDelay() + "")) {
            return;
        } else if (gameState.cachedKey != null) {
            String stateKey = "" + gameState.score.getValue() + gameState.level.getValue() + gameState.turns.getValue() + gameState.ratio.getValue() + gameState.distance.getValue() + gameState.combo.getValue() + gameState.rank.getValue() + gameState.getSpeed() + gameState.getMaxMp() + gameState.getBuffs().getTotal();
            if (!stateKey.equals(gameState.cachedKey)) {
                return;
            }
        }
        Encounter task = battleState.save.stats.pendingTask;
        // An aimed monster's stat and party requirements must be met.
        if (task != null) {
            if (task.getConfig().minStat > 0 && gameState.checkStat(GridSize.unscramble(""), battleState.save.stats.pendingTask.getConfig().minStat)) {
                return;
            }
            if (battleState.save.stats.pendingTask.getConfig().maxStat > 0 && !gameState.checkStat(XorDecoderB.decrypt(""), battleState.save.stats.pendingTask.getConfig().maxStat)) {
                return;
            }
            Encounter partyTask = battleState.save.stats.pendingTask;
            if (partyTask != null && partyTask.getConfig().partyIndex >= 0) {
                SaveGame save = battleState.save;
                if (!save.database.canUse(save.stats.pendingTask.getConfig().partyIndex, battleState.save.stats.pendingTask.getConfig().minStat)) {
                    return;
                }
            }
        }
        // Mode 0 gives the turn to the hero silently, then updates and cancels the aimed monster.
        // Mode 1 does the same cancel and then starts the monster phase with the panel kept open.
        // Any other mode only resumes the monster phase through checkContinue.
        battleState.save.stats.paused = true;
        clearQueue();
        commandQueue.onRefresh2();
        if (mode == 0) {
            startRound(true);
            task = battleState.save.stats.pendingTask;
            if (task != null) {
                task.updateValues();
                battleState.save.stats.pendingTask.cancel();
            }
        } else {
            if (mode == 1) {
                task = battleState.save.stats.pendingTask;
                if (task != null) {
                    task.updateValues();
                    battleState.save.stats.pendingTask.cancel();
                }

                resetState(true);
            } else {
                checkContinue();
            }
        }
    }

    /**
     * Sets or clears the aim. For a monster, its stats rebuilt as a string must equal its
     * cacheKey, or the fight ends. It must also pass the stat check and canCheck, or the aim stays
     * as it was.
     */
    public void setCurrent(Encounter encounter, Point destination) {
        Point previous;
        if (encounter != null) {
            String cacheKey = "" + encounter.getSeedText() + encounter.getMaxMp() + encounter.getMaxHp() + encounter.getSpeed() + encounter.getStrength() + encounter.getBuffs().describe() + encounter.getEnergy() + encounter.getTurnGauge() + encounter.getMagic() + encounter.getLuck();
            if (!cacheKey.equals(encounter.cacheKey)) {
                endBattle(true);
                return;
            }
            if (battleState.save.database.checkStat(GridSize.unscramble(""), 323)
                    && !battleState.save.database.checkStat(XorDecoderB.decrypt(""), 325)) {
                return;
            }
            if (!encounter.canCheck()) {
                return;
            }
        }

        previous = battleState.save.stats.callback;
        if (previous != null) {
            battleState.save.stats.callback = null;
            // Re-aiming at the same cell leaves previous null, so listeners are not told to clear
            // the cell that was just aimed again.
            if (destination != null && destination.equalsPoint(previous)) {
                previous = null;
            }
        }

        battleState.save.stats.pendingTask = encounter;
        if (destination != null) {
            // Aiming at a cell stores a copy of the point and pauses the fight.
            battleState.save.stats.callback = new Point(destination);
            battleState.save.stats.paused = true;
        } else {
            battleState.save.stats.callback = null;
        }

        // Listeners get onItemUpdated for a monster, onItemRemoved for a cell without a monster,
        // and onItemAdded with the old cell when the aim is only cleared.
        if (encounter != null) {
            actionDispatcher.onItemUpdated(encounter, destination, previous);
        } else if (destination != null) {
            actionDispatcher.onItemRemoved(destination, previous);
        } else if (previous != null) {
            actionDispatcher.onItemAdded(previous);
        }

    }

    /**
     * A direction in a fight (the D-pad, the keys, a drag): the cell beside the hero that way is aimed at,
     * with its monster as the target, or as the cell to step away to; the same direction again, or the
     * centre, acts on the aim (attack, or try to flee).
     */
    public void handleSelect(int dx, int dy) {
        Point hero = battleState.save.database.position;
        Point cell = new Point(hero.x + dx, hero.y + dy);
        Point aimed = battleState.save.stats.callback;
        // A direction aims at a new cell. Example: with the hero at (4,4), dx=1 aims at (5,4),
        // with the monster there if there is one. Pressing it again while (5,4) is aimed, or
        // sending (0,0), falls through and acts.
        if ((dx != 0 || dy != 0) && (aimed == null || !aimed.equalsPoint(cell))) {
            setCurrent(battleState.save.player.getNpcAt(cell), cell);
            return;
        }
        onIdle(0, 0);
    }

    public void onIdle(int x, int y) {
        // Hero input is refused when storedCounter is 0 or less, or while the monster phase runs
        // and stats.finished is false.
        if (battleState.save.database.storedCounter.getValue() <= 0) {
            return;
        }
        SessionState stats = battleState.save.stats;
        if (!stats.finished) {
            return;
        }
        Encounter task = stats.pendingTask;
        // With a monster aimed, its stat and party requirements must be met before validateState
        // resolves the attack.
        if (task != null) {
            if (task.getConfig().minStat > 0 && battleState.save.database.checkStat(XorDecoderB.decrypt(""), battleState.save.stats.pendingTask.getConfig().minStat)) {
                return;
            }
            if (battleState.save.stats.pendingTask.getConfig().maxStat > 0
                    && !battleState.save.database.checkStat(GridSize.unscramble(""), battleState.save.stats.pendingTask.getConfig().maxStat)) {
                return;
            }
            if (battleState.save.stats.pendingTask.getConfig().partyIndex >= 0) {
                SaveGame save = battleState.save;
                if (!save.database.canUse(save.stats.pendingTask.getConfig().partyIndex,
                        battleState.save.stats.pendingTask.getConfig().minStat)) {
                    return;
                }
            }
            validateState();
            return;
        }
        Point callback = stats.callback;
        // A cell aimed without a monster goes to useItem.
        if (callback != null) {
            useItem(callback);
            return;
        }
        if (battleContext.animation.isPlaying()) {
            return;
        }
        if (isFinished()) {
            return;
        }
        // Only (0,0) acts from here on. It aims at the existing target or the nearest monster,
        // lets the companion strike first if there is one, and then resolves the hero's attack.
        if (x == 0) {
            if (y != 0) {
                return;
            }
            Encounter next = battleState.save.stats.pendingTask;
            if (next == null) {
                next = currentTarget();
            }
            if (next == null) {
                return;
            }
            selectTarget(next);
            if (battleState.save.currentKey != null) {
                applyCounter();
            }
            validateState();
        }
    }
}
