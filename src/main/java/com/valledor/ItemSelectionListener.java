/*
 * Callback set for list hosts covering refresh, close, back, reset and item taps or long presses.
 */
package com.valledor;

public interface ItemSelectionListener
{
    void onRefresh();
    void onClose();
    void onItemSelected(Encounter encounter);
    void onBack();
    void onItemLongPressed(Encounter item);
    void onReset2();
}
