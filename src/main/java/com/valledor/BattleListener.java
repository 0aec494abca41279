/*
 * Callbacks for damage, healing, death and turn start events, each naming the affected BattleUnit.
 */
package com.valledor;

public interface BattleListener {
    
    void onDamage(BattleUnit target, int amount);

    void onHeal(BattleUnit target, int amount);

    void onDeath(BattleUnit unit);

    void onTurnStart(BattleUnit unit);
}
