/*
 * Callback for reporting a selected position and a later confirmation.
 */
package com.valledor;

public interface SelectionCallback {
    void onSelect(int position);
    void onConfirm();
}
