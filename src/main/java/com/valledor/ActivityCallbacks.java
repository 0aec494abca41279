/*
 * Declares the operations a host must supply: returning an Android Context and showing messages,
 * text, loot, rest and several tab or save screens.
 */
package com.valledor;

import android.content.Context;

public interface ActivityCallbacks {
    Context getContext();
    void showMessage(Encounter encounter, String msg);
    void showText(String text);
    void showCharacterTab();
    void showOthersTab();
    void showSkillsTab();
    void showInventoryTab();
    void showSaveScreen();
    void showQuestsTab();
    void showLoot(SaveState bag);
    void showRest(MessageEvent event);
}
