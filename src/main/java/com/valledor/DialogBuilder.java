/*
 * Adds no behaviour; the context goes straight to AlertDialog.Builder, whose setters and create
 * are inherited.
 */
package com.valledor;

import android.app.AlertDialog;
import android.content.Context;

/** A plain message dialog with one button, built like the system's AlertDialog.Builder. */
public class DialogBuilder extends AlertDialog.Builder {
    public DialogBuilder(Context context) {
        super(context);
    }
}
