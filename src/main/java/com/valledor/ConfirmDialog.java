package com.valledor;

import android.app.AlertDialog;
import android.content.Context;

/** The yes/no dialog that asks before a save slot is overwritten. */
public final class ConfirmDialog extends AlertDialog.Builder {
    public ConfirmDialog(Context context) {
        super(context);
    }
}
