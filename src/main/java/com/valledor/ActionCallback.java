package com.valledor;

public interface ActionCallback {
    void onSelect(ZoneState session, Point zone);
    void onHover(ZoneState session, Point zone);
    void onRelease(ZoneState session, Point zone);
    void onPress(ZoneState session, Encounter mob);
    void onDrop(ZoneState session, Encounter mob, Animator current);
}
