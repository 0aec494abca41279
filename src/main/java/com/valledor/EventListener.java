package com.valledor;

/**
 * Listener that receives a {@link GameState}.
 */
public interface EventListener {

	/**
	 * Runs the handler's event handling logic.
	 */
	void onEvent(GameState state);
}
