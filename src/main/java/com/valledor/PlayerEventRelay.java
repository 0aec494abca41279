/*
 * Relays battle events to the BattleListeners held in the inherited WeakObserverList, acting as
 * one BattleListener for whatever raises them. Each of its four callbacks passes its arguments to
 * a matching dispatch field, which calls the same-named method on each listener.
 */
package com.valledor;

public final class PlayerEventRelay extends WeakObserverList<BattleListener> implements BattleListener {

    private final ElementBiAction<BattleListener, BattleUnit> deathDispatch = new ElementBiAction<BattleListener, BattleUnit>() {
        @Override
        public void apply(BattleListener listener, BattleUnit unit) {
            listener.onDeath(unit);
        }
    };

    private final ElementBiAction<BattleListener, BattleUnit> turnStartDispatch = new ElementBiAction<BattleListener, BattleUnit>() {
        @Override
        public void apply(BattleListener listener, BattleUnit unit) {
            listener.onTurnStart(unit);
        }
    };

    /**
     * The generic actions take object arguments, so heal and damage amounts travel as Integer and
     * are unboxed with intValue inside the dispatch. For example, 12 goes in as
     * Integer.valueOf(12) and arrives at the listener as 12.
     */
    private final ElementTriAction<BattleListener, BattleUnit, Integer> healDispatch = new ElementTriAction<BattleListener, BattleUnit, Integer>() {
        @Override
        public void apply(BattleListener listener, BattleUnit unit, Integer amount) {
            listener.onHeal(unit, amount.intValue());
        }
    };

    private final ElementTriAction<BattleListener, BattleUnit, Integer> damageDispatch = new ElementTriAction<BattleListener, BattleUnit, Integer>() {
        @Override
        public void apply(BattleListener listener, BattleUnit unit, Integer amount) {
            listener.onDamage(unit, amount.intValue());
        }
    };

    @Override
    public void onDamage(BattleUnit unit, int amount) {
        // The boxing here pairs with the intValue call in damageDispatch, and boxing an int
        // directly can never yield null.
        forEachWith2(this.damageDispatch, unit, Integer.valueOf(amount));
    }

    @Override
    public void onHeal(BattleUnit unit, int amount) {
        forEachWith2(this.healDispatch, unit, Integer.valueOf(amount));
    }

    @Override
    public void onDeath(BattleUnit unit) {
        forEachWith(this.deathDispatch, unit);
    }

    @Override
    public void onTurnStart(BattleUnit unit) {
        forEachWith(this.turnStartDispatch, unit);
    }
}
