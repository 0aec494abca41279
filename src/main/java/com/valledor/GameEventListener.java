/*
 * Callback interface for game events: message events entering, pausing and exiting, SaveState
 * items added or removed singly or in batches, encounter selection and text input, index changes,
 * and reset.
 */
package com.valledor;

import java.util.Collection;

public interface GameEventListener {
    void onEnter(MessageEvent messageEvent);

    void onItemAdded(SaveState saveState);

    void onItemRemoved(SaveState saveState);

    void onItemsAdded(Collection<SaveState> collection, int i);

    void onItemsRemoved(Collection<SaveState> collection, int i);

    void onPause2(MessageEvent messageEvent);

    void onExit(MessageEvent messageEvent);

    void onSelect(Encounter encounter);

    void onIndexChanged(int i);

    void onTextInput(Encounter encounter, String text);

    void onReset();
}
