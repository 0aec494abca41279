/*
 * Decides and carries out monster moves on the current map, reading the hero, the zone and its
 * tile overlay from the game context. A step takes two calls in order. canMove writes the
 * candidate cell into the monster's pager and tests it. move then copies that cell into the
 * monster's position and tells the registered listeners which area was left. isValid tests an area
 * for placement without excusing any monster.
 */
package com.valledor;

/**
 * Checks where the monsters of a map may stand.
 */
public final class PlacementChecker {
    private final GameContext2 controllers;
    private final GameContext context;
    /** The map views hear of each monster step here. */
    public final TargetRelay listeners = new TargetRelay();

    public PlacementChecker(GameContext2 controllers, GameContext context) {
        this.controllers = controllers;
        this.context = context;
    }

    /** A monster of the group near the hero joins the fight: it makes for the hero's cell. */
    public void onRetreat(Encounter unit, BattleGroup group) {
        // A copy is stored, so later hero moves do not shift the target already set.
        unit.scene = new Point(context.save.database.position);
    }

    /**
     * Works out the monster's next step towards the destination (one cell on each axis) into its
     * pager; false if that cell is blocked, taken by another monster or the hero.
     */
    public boolean canMove(Encounter unit, Point destination) {
        Point next = unit.pager.position;
        // Example: a monster at (3,5) heading for (7,2) gets (4,4) as its candidate cell.
        next.set(unit.position.x + Integer.signum(destination.x - unit.position.x),
                unit.position.y + Integer.signum(destination.y - unit.position.y));
        // This happens only when the destination equals the position; the pager has then been set
        // to the monster's own cell.
        if (next.equalsPoint(unit.position)) {
            return false;
        }
        ZoneState zone = context.save.player;
        TileOverlay overlay = context.save.shop;
        // Without an overlay, only the map bounds limit the step.
        if (zone.wouldExceedBounds(unit.pager) || (overlay != null && !overlay.canFit(unit.pager))) {
            return false;
        }
        Encounter other = zone.findEntityFor(unit.pager);
        // The monster finding itself does not block its own step.
        if (other != null && other != unit) {
            return false;
        }
        // The hero's cell inside the candidate area blocks the step, so a monster stops beside the
        // hero, not on it.
        return !unit.pager.contains(context.save.database.position);
    }

    /** The monster takes the step canMove worked out; the screens hear of the move and the area it left. */
    public void move(Encounter unit, ZoneState zone) {
        // The old area is built from a copy of the position, so the copyFrom below does not change
        // what listeners receive.
        Animator previous = new Animator(new Point(unit.position), unit.size);
        unit.position.copyFrom(unit.pager.position);
        listeners.onActionSelected(zone, unit, previous);
    }

    /** The area lies inside the map, on walkable tiles, and no monster stands on it. */
    public static boolean isValid(ZoneState zone, TileOverlay overlay, Animator area) {
        // Unlike canMove, any monster on the area fails the test, since none is excused.
        return !zone.wouldExceedBounds(area) && (overlay == null || overlay.canFit(area)) && zone.findEntityFor(area) == null;
    }
}
