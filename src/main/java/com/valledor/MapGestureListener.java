/*
 * Handles touch gestures on the map view: a double tap on a map cell without an NPC opens the item
 * panel, while flings, scrolls and presses get fixed answers. All view state is read through
 * MainView's static accessors.
 */
package com.valledor;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dalrodex.jianrpg2.view.MainView;

public class MapGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final MainView view;

    public MapGestureListener(MainView view) {
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // When double tap is switched off or the view cannot act yet, the tap is consumed with no
        // effect.
        if (!MainView.getController(view).saveData.doubleTapEnabled || !MainView.canActAgain(view)) {
            return true;
        }
        // Screen to cell: subtract the board offset and divide by the cell size, then add the
        // scroll offset to get map coordinates. For example, x 250, offset 10 and cell 48 give
        // column 5, and a scroll of 3 makes it 8.
        int px = (int) Math.floor(((int) event.getX() - MainView.getBoardOffset(view).x) / MainView.getCellSize(view));
        int py = (int) Math.floor(((int) event.getY() - MainView.getBoardOffset(view).y) / MainView.getCellSize(view));

        int cx = px + MainView.getScrollOffset(view).x;
        int cy = py + MainView.getScrollOffset(view).y;
        Point point = new Point(cx, cy);

        // A tap on an NPC returns false and does not open the item panel.
        if (MainView.getSaveGame(view).player.getNpcAt(point) != null) {
            return false;
        }
        MainView.getController(view).items.setVisible(true);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * Returning true from onDown claims the gesture, so the later events that make up a double tap
     * are still reported.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }
}
