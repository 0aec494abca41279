/*
 * Callbacks for an item being placed, moved between coordinates, or taken by the hero.
 */
package com.valledor;

public interface ItemListener {
    void onItemAdded(Point coords);

    void onItemUpdated(Encounter encounter, Point oldCoords, Point newCoords);

    void onItemRemoved(Point itemCoords, Point heroCoords);
}
