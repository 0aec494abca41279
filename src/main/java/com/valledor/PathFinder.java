/*
 * A grid search from a start cell toward an end region over eight neighbours; each pushed cell is
 * keyed by its squared distance to the goal tile. The mover's position point is the scratch cell:
 * pop writes into it, and the passability filter tests the mover there. A search gives up after
 * 100 expansions.
 */
package com.valledor;

import java.util.Arrays;

public class PathFinder {

    /*
     * 地图列
     */
    private final int width;
    /*
     * 地图行
     */
    private final int height;

    private final TileFilter passability;

    /**
     * Marked when a cell is pushed or rejected, so each cell is examined at most once per search.
     */
    private final boolean[] visited;

    private final NodeQueue openSet;

    public int nodesExpanded = 0;

    public PathFinder(int width, int height, TileFilter passability) {
        this.width = width;
        this.height = height;
        this.passability = passability;
        int cellCount = width * height;
        visited = new boolean[cellCount];
        openSet = new NodeQueue(cellCount);
    }

    private void relaxNeighbor(Animator mover, Point goal) {
        Point cell = mover.position;
        int nx = cell.x;
        int ny = cell.y;
        if (nx < 0) {
            return;
        }
        if (ny < 0) {
            return;
        }
        if (nx >= width) {
            return;
        }
        if (ny >= height) {
            return;
        }
        int index = (width * ny) + nx;
        if (visited[index]) {
            return;
        }
        visited[index] = true;
        if (!passability.test(mover)) {
            return;
        }
        int dx = goal.x - nx;
        int dy = goal.y - ny;
        openSet.push(nx, ny, (dx * dx) + (dy * dy));
    }

    public boolean findPath(Animator end, Point start, Animator mover) {
        nodesExpanded = 0;
        // Returns false without searching when the end region already contains start.
        if (end.contains(start)) {
            return false;
        }
        Point goalTile = end.position;
        Point current = mover.position;
        Arrays.fill(visited, false);
        openSet.clear();
        openSet.push(start.x, start.y, 0);
        // start is indexed without a bounds check, so it must lie inside the grid.
        visited[(width * start.y) + start.x] = true;
        while (!openSet.isEmpty()) {
            openSet.pop(current);
            nodesExpanded++;
            if (nodesExpanded > 100) {
                return false;
            }
            if (end.covers(current)) {
                return true;
            }
            // Neighbour order: (x-1,y), (x+1,y), (x,y-1), (x,y+1), (x-1,y+1), (x+1,y+1),
            // (x+1,y-1), (x-1,y-1).
            current.x--;
            relaxNeighbor(mover, goalTile);
            current.x += 2;
            relaxNeighbor(mover, goalTile);
            current.x--;
            current.y--;
            relaxNeighbor(mover, goalTile);
            current.y += 2;
            relaxNeighbor(mover, goalTile);
            current.x--;
            relaxNeighbor(mover, goalTile);
            current.x += 2;
            relaxNeighbor(mover, goalTile);
            current.y -= 2;
            relaxNeighbor(mover, goalTile);
            current.x -= 2;
            relaxNeighbor(mover, goalTile);
        }
        return false;
    }

}
