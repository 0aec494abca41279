package com.valledor;

public interface ActionCallback2 {
    void onActionSelected(ZoneState actor, Encounter target, Animator offset);

    void onActionCancelled(Encounter actor);
}
