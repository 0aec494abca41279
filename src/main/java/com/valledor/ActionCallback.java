/*
 * Reports select, hover and release at a point, and press and drop of an encounter, within a zone.
 */
package com.valledor;

public interface ActionCallback {
    void onSelect(ZoneState zone, Point point);
    void onHover(ZoneState zone, Point point);
    void onRelease(ZoneState zone, Point point);
    void onPress(ZoneState zone, Encounter mob);
    void onDrop(ZoneState zone, Encounter mob, Animator current);
}
