/*
 * Callback that receives one link at a point of a ZoneState, and a start and end point pair.
 */
package com.valledor;

public interface PairVisitor {
    void visitLink(ZoneState map, Point current);
    void visitNodes(Point start, Point end);
}
