/*
 * Routes clicks, key presses and touches to one of two targets on GameContext2: shop.handleSelect
 * while the saved stats say paused, and items.applyTouch otherwise. handleTouchMove stores the
 * latest touch offset from the tile origin, and onClick later replays that stored offset through
 * performAction. Keys and clicks pass through performAction and its 200 ms rate limit; touch-up
 * does not.
 */
package com.valledor;

import android.view.KeyEvent;
import android.view.View;

public final class TouchHandler implements View.OnClickListener, View.OnLongClickListener {
  private final GameContext2 host;
  private final GameContext controller;
  private final Point gestureTracker = new Point();
  private int clickX = 0, clickY = 0;
  private long lastClickTime = 0L;
  public com.dalrodex.jianrpg2.Direction inputMode = com.dalrodex.jianrpg2.Direction.RIGHT;
  public boolean isDragging = false;
  public com.dalrodex.jianrpg2.MotionState motionState = com.dalrodex.jianrpg2.MotionState.STANDING;

  public TouchHandler(GameContext2 gameHost, GameContext gameController) {
    host = gameHost;
    controller = gameController;
  }

  private boolean isClickAllowed() {
    long currentTimeMillis = System.currentTimeMillis();
    long elapsedTime = currentTimeMillis - lastClickTime;
    // A rejected call returns before lastClickTime is updated, so dropped taps do not extend the
    // window. With the last accepted call at 1000 ms, a call at 1150 ms is dropped and one at 1210
    // ms is accepted.
    if (elapsedTime < 200) {
      return false;
    }
    lastClickTime = currentTimeMillis;
    return true;
  }

  @Override
  public void onClick(View v) {
    // Acts only while paused, using the clickX and clickY stored by the last handleTouchMove.
    if (!controller.save.stats.paused) return;
    performAction(clickX, clickY);
  }

  @Override
  public boolean onLongClick(View v) {
    return false;
  }

  public void performAction(int cellX, int cellY) {
    if (!isClickAllowed()) return;
    if (controller.save.stats.paused) {
      host.shop.handleSelect(cellX, cellY);
      return;
    }
    host.items.applyTouch(cellX, cellY, null);
  }

  public boolean handleKeyCode(int keyCode) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_A:
        // WASD and the arrow pad map to unit offsets, and space or centre maps to (0, 0). true is
        // returned even when the rate limit dropped the action.
        performAction(-1, 0);
        return true;
      case KeyEvent.KEYCODE_D:
        performAction(1, 0);
        return true;
      case KeyEvent.KEYCODE_W:
        performAction(0, -1);
        return true;
      case KeyEvent.KEYCODE_S:
        performAction(0, 1);
        return true;
      case KeyEvent.KEYCODE_SPACE:
        performAction(0, 0);
        return true;
      case KeyEvent.KEYCODE_DPAD_LEFT:
        performAction(-1, 0);
        return true;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        performAction(1, 0);
        return true;
      case KeyEvent.KEYCODE_DPAD_UP:
        performAction(0, -1);
        return true;
      case KeyEvent.KEYCODE_DPAD_DOWN:
        performAction(0, 1);
        return true;
      case KeyEvent.KEYCODE_DPAD_CENTER:
        performAction(0, 0);
        return true;
      default:
        return false;
    }
  }

  public boolean handleTouchMove(int touchX, int touchY) {
    gestureTracker.set(touchX, touchY);
    Point origin = controller.save.database.tilePos;
    // Example: a touch at (150, 90) with tilePos at (100, 40) stores an offset of (50, 50).
    clickX = touchX - origin.x;
    clickY = touchY - origin.y;
    // While paused, the && short-circuits, so applyTouch is not called and false is returned.
    return ((!controller.save.stats.paused) && host.items.applyTouch(clickX, clickY, gestureTracker));
  }

  public void handleTouchUp(int posX, int posY) {
    if (controller.save.stats.paused) {
      host.shop.handleSelect(posX, posY);
      return;
    }
    host.items.applyTouch(posX, posY, null);
  }

  public void onResumeInput() {
    host.items.cancelDebounce();
  }

  public void onPauseInput() {
    host.items.cancelDebounce();
  }
}
