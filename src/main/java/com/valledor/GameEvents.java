package com.valledor;

/**
 * Called when an event occurred during the game.
 */
public interface GameEvents {

	void onStart();
	void onUpdate(Encounter delta);
	void onFinish();
	void onAttach(Encounter unit);
	void onDetach(Encounter unit);
	void onChange(String key, BattleUnit value);
	void onMessage(Section badge, String message);
	void onError(EntityBag error);
}
