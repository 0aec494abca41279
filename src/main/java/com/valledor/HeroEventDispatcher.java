/*
 * Acts as one GameEventListener that passes each event it receives on to the listeners held in the
 * WeakObserverList it extends. Each callback has a final field holding an action object, built
 * once per dispatcher, that calls the matching method on a single listener. The public method
 * hands that action and its arguments to the base class's forEachWith, forEachWith2 or
 * forEachAlive, which applies it across the list. Because the dispatcher is itself a
 * GameEventListener, it can be registered anywhere a single listener is expected.
 */
package com.valledor;

import java.util.Collection;

public final class HeroEventDispatcher extends WeakObserverList<GameEventListener> implements GameEventListener {
	/**
	 * Field names do not always match the callback they forward. This one calls onTextInput, and
	 * heroHpListener and heroSkillListener below call onPause2 and onExit, so go by each apply
	 * body when wiring events.
	 */
	private final ElementTriAction<GameEventListener, Encounter, String> nameListener = new ElementTriAction<GameEventListener, Encounter, String>() {
		public void apply(GameEventListener listener, Encounter value1, String value2) {
			listener.onTextInput(value1, value2);
		}
	};
	/**
	 * Two-value actions take the count as a boxed Integer. apply unboxes it again when it calls
	 * the listener's int-taking method.
	 */
	private final ElementTriAction<GameEventListener, Collection<SaveState>, Integer> itemsRemovedListener = new ElementTriAction<GameEventListener, Collection<SaveState>, Integer>() {
		public void apply(GameEventListener listener, Collection<SaveState> value1, Integer value2) {
			listener.onItemsRemoved(value1, value2);
		}
	};
	private final ElementTriAction<GameEventListener, Collection<SaveState>, Integer> itemsAddedListener = new ElementTriAction<GameEventListener, Collection<SaveState>, Integer>() {
		public void apply(GameEventListener listener, Collection<SaveState> value1, Integer value2) {
			listener.onItemsAdded(value1, value2);
		}
	};
	private final ElementBiAction<GameEventListener, SaveState> itemAddListener = new ElementBiAction<GameEventListener, SaveState>() {
		public void apply(GameEventListener listener, SaveState value) {
			listener.onItemAdded(value);
		}
	};
	private final ElementBiAction<GameEventListener, SaveState> itemRemoveListener = new ElementBiAction<GameEventListener, SaveState>() {
		public void apply(GameEventListener listener, SaveState hero) {
			listener.onItemRemoved(hero);
		}
	};
	private final ElementBiAction<GameEventListener, Integer> levelListener = new ElementBiAction<GameEventListener, Integer>() {
		public void apply(GameEventListener listener, Integer value) {
			listener.onIndexChanged(value);
		}
	};
	/**
	 * Forwards onSelect with the encounter unchanged, so the field name and the callback differ.
	 */
	private final ElementBiAction<GameEventListener, Encounter> itemListener = new ElementBiAction<GameEventListener, Encounter>() {
		public void apply(GameEventListener listener, Encounter item) {
			listener.onSelect(item);
		}
	};
	private final ElementBiAction<GameEventListener, MessageEvent> heroListener = new ElementBiAction<GameEventListener, MessageEvent>() {
		public void apply(GameEventListener listener, MessageEvent hero) {
			listener.onEnter(hero);
		}
	};
	private final ElementBiAction<GameEventListener, MessageEvent> heroHpListener = new ElementBiAction<GameEventListener, MessageEvent>() {
		public void apply(GameEventListener listener, MessageEvent hero) {
			listener.onPause2(hero);
		}
	};
	private final ElementBiAction<GameEventListener, MessageEvent> heroSkillListener = new ElementBiAction<GameEventListener, MessageEvent>() {
		public void apply(GameEventListener listener, MessageEvent hero) {
			listener.onExit(hero);
		}
	};
	/**
	 * This action takes no payload, which is why onReset uses forEachAlive and not one of the
	 * forEachWith variants.
	 */
	private final ElementAction<GameEventListener> refreshListener = new ElementAction<GameEventListener>() {
		public void apply(GameEventListener listener) {
			listener.onReset();
		}
	};

	public void onTextInput(final Encounter item, final String text) {
		this.forEachWith2(this.nameListener, item, text);
	}

	public void onItemsAdded(final Collection<SaveState> inventory, final int size) {
		// The int size is boxed with Integer.valueOf to fit the action's Integer type parameter.
		// The value is never null, so the unboxing in apply cannot fail.
		this.forEachWith2(this.itemsAddedListener, inventory, Integer.valueOf(size));
	}

	public void onItemsRemoved(final Collection<SaveState> inventory, final int size) {
		this.forEachWith2(this.itemsRemovedListener, inventory, Integer.valueOf(size));
	}

	public void onItemAdded(final SaveState hero) {
		this.forEachWith(this.itemAddListener, hero);
	}

	public void onItemRemoved(final SaveState hero) {
		this.forEachWith(this.itemRemoveListener, hero);
	}

	public void onSelect(final Encounter item) {
		this.forEachWith(this.itemListener, item);
	}

	public void onEnter(final MessageEvent hero) {
		this.forEachWith(this.heroListener, hero);
	}

	public void onReset() {
		// No argument reaches listeners, so each one receives only the bare reset call.
		this.forEachAlive(this.refreshListener);
	}

	public void onIndexChanged(int level) {
		// The compiler autoboxes level here, because levelListener is typed with Integer.
		this.forEachWith(levelListener, level);
	}
	
	public void onPause2(final MessageEvent hero) {
		this.forEachWith(this.heroHpListener, hero);
	}
	
	public void onExit(final MessageEvent hero) {
		this.forEachWith(this.heroSkillListener, hero);
	}
}
