/*
 * A Dialog base that copies its lifecycle into global flags on the application singleton. onStart
 * and gaining focus mark a dialog as showing and record the current time as the last interaction,
 * while dismiss and losing focus clear the showing flag. Gaining focus also sets the focus,
 * input-lock, pause, auto-save-block and touch-block flags, and clears every pressed-button flag
 * plus longPressActive, so no press recorded before the dialog took focus remains set.
 */
package com.valledor;

import android.app.Dialog;
import android.content.Context;

import com.dalrodex.jianrpg2.ShusanApplication;

public class GameDialog extends Dialog {
    public GameDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        // The parent dismisses first; only then is the shared showing flag cleared.
        super.dismiss();
        ShusanApplication.getInstance().dialogShowing = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshing the interaction time here means the moment a dialog opens counts as user
        // activity.
        ShusanApplication.setLastInteractionTime(System.currentTimeMillis());
        ShusanApplication.getInstance().dialogShowing = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time focus returns the whole flag set is written again, so a dialog that regains
        // focus after another window restores the locked and paused state.
        if (hasFocus) {
            ShusanApplication.setLastInteractionTime(System.currentTimeMillis());
            ShusanApplication.getInstance().dialogShowing = true;
            ShusanApplication.getInstance().dialogFocused = true;
            ShusanApplication.getInstance().inputLocked = true;
            ShusanApplication.getInstance().gamePaused = true;
            ShusanApplication.getInstance().autoSaveBlocked = true;
            ShusanApplication.getInstance().touchBlocked = true;
            // Every direction and action press is cleared together, so a button held down as the
            // dialog appeared is not still reported as pressed.
            ShusanApplication.getInstance().upPressed = false;
            ShusanApplication.getInstance().downPressed = false;
            ShusanApplication.getInstance().leftPressed = false;
            ShusanApplication.getInstance().rightPressed = false;
            ShusanApplication.getInstance().confirmPressed = false;
            ShusanApplication.getInstance().cancelPressed = false;
            ShusanApplication.getInstance().menuPressed = false;
            ShusanApplication.getInstance().runPressed = false;
            ShusanApplication.getInstance().attackPressed = false;
            ShusanApplication.getInstance().skillPressed = false;
            ShusanApplication.getInstance().itemPressed = false;
            ShusanApplication.getInstance().mapPressed = false;
            ShusanApplication.getInstance().statusPressed = false;
            ShusanApplication.getInstance().savePressed = false;
            ShusanApplication.getInstance().loadPressed = false;
            ShusanApplication.getInstance().autoPressed = false;
            ShusanApplication.getInstance().skipPressed = false;
            ShusanApplication.getInstance().speedPressed = false;
            ShusanApplication.getInstance().jumpPressed = false;
            ShusanApplication.getInstance().talkPressed = false;
            ShusanApplication.getInstance().longPressActive = false;
            return;
        }
        // Losing focus only clears dialogShowing and refreshes the time; dialogFocused,
        // inputLocked, gamePaused, autoSaveBlocked and touchBlocked stay as they were set when
        // focus was gained.
        ShusanApplication.getInstance().dialogShowing = false;
        ShusanApplication.setLastInteractionTime(System.currentTimeMillis());
    }
}
