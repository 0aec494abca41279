/*
 * Forwards PairVisitor calls to the visitors held in the inherited WeakObserverList, so one relay
 * can stand in as a caller's visitor. visitLink and visitNodes each hand their two arguments to a
 * dispatch field that calls the same method on each visitor.
 */
package com.valledor;

public final class ScreenRelay extends WeakObserverList<PairVisitor> implements PairVisitor {

    private final ElementTriAction<PairVisitor, Point, Point> nodesDispatch = new ElementTriAction<PairVisitor, Point, Point>() {
        @Override
        public void apply(PairVisitor visitor, Point first, Point second) {
            visitor.visitNodes(first, second);
        }
    };

    private final ElementTriAction<PairVisitor, ZoneState, Point> linkDispatch = new ElementTriAction<PairVisitor, ZoneState, Point>() {
        @Override
        public void apply(PairVisitor visitor, ZoneState zone, Point point) {
            visitor.visitLink(zone, point);
        }
    };

    @Override
    public void visitLink(ZoneState zone, Point point) {
        forEachWith2(this.linkDispatch, zone, point);
    }

    @Override
    public void visitNodes(Point first, Point second) {
        forEachWith2(this.nodesDispatch, first, second);
    }
}
