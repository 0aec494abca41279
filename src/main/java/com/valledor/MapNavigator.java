/*
 * Moves the hero over the tile map from touch deltas, and loads, enters and redraws maps. Moves
 * probe cells by writing tilePos plus an offset into the shared position point, then act on the
 * event or NPC found there: some block the step and start a message or fight on the main thread,
 * and others arm the debouncer, which holds this navigator as its Predicate so that test can run
 * handleTap. confirmMove commits position into tilePos and redraws. Loading runs loadLevel,
 * prepareMap for inactive zones, then enterMap; loadLevelAsync does this behind a loading
 * indicator.
 */
package com.valledor;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * 地图控制器
 */
public final class MapNavigator implements Predicate {

    public final ScreenRelay renderer = new ScreenRelay();
    /** The map views register here (the same relay as renderer). */
    public final ScreenRelay listeners = renderer;
    /**
     * All three relay fields refer to one ScreenRelay object, so views added through any of them
     * receive the same visitLink and visitNodes calls.
     */
    public final ScreenRelay listener = renderer;

    private final GameContext2 game;
    private final GameContext context;
    private final Debouncer debouncer;
    /**
     * applyTouch stores dx in lastDy and dy in lastDx, and test reads them back as
     * handleTap(lastDy, lastDx), so handleTap still receives (dx, dy).
     */
    private int lastDx, lastDy;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public MapNavigator(GameContext2 game, GameContext context) {
        this.game = game;
        this.context = context;
        // The debouncer gets this navigator as its test callback and a 200 interval; arm, cancel
        // and isArmed are the calls made on it here.
        debouncer = new Debouncer(this, 200L, false);
    }

    // ==================== 核心移动逻辑 ====================

    private boolean canMove() {
        return !context.save.stats.paused;
    }

    /**
     * Returns true only when confirmMove commits the step. The event on the probed cell decides:
     * REGEN, a CONDITIONAL that battle.canTrigger accepts, and TRIGGER let the step through. REST
     * shows its message and blocks, and any other kind arms the debouncer and blocks. With no
     * event, any NPC on the cell blocks the step, and an open one is engaged.
     */
    private boolean tryMove(int dx, int dy) {
        if (dx == 0 && dy == 0) return false;
        if (!canMove()) return false;
        // On success canStep has left the accepted cell in database.position, which the lookups
        // below and confirmMove read.
        if (canMoveFrom(dx, dy)) {
            SaveGame save = context.save;
            MessageEvent event = save.player.findTriggerAt(save.database.position);
            if (event != null) {
                EventKind kind = event.kind;
                if (kind != EventKind.REGEN && kind != EventKind.REST) {
                    if (kind == EventKind.CONDITIONAL) {
                        if (!game.battle.canTrigger(event)) {
                            debouncer.cancel();
                            return false;
                        }
                    } else {
                        // Every kind reaching this branch arms the debouncer, TRIGGER included, so
                        // test can later run handleTap on this cell.
                        debouncer.arm();
                        if (event.kind != EventKind.TRIGGER) {
                            return false;
                        }
                    }
                } else if (kind == EventKind.REST) {
                    onMainThread(() -> game.battle.showMessage(event));
                    return false;
                }
            } else {
                Encounter encounter = save.player.getNpcAt(save.database.position);
                if (encounter != null) {
                    if (!encounter.isClosed()) {
                        // Copied because the next probe overwrites position before the posted
                        // engage may run.
                        Point at = new Point(context.save.database.position);
                        onMainThread(() -> game.battle.engage(encounter, at));
                    }
                    return false;
                }
            }
            return confirmMove(true);
        }
        return false;
    }

    /**
     * Applies a non-CONDITIONAL event found on the cell that the last probe left in position,
     * resets position to tilePos and returns false; otherwise it returns true. Both paths cancel
     * the debouncer.
     */
    private boolean handleTap(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return false;
        }

        SaveGame save = context.save;
        MessageEvent event = save.player.findTriggerAt(save.database.position);
        if (event != null && event.kind != EventKind.CONDITIONAL) {
            game.battle.applyEvent(event, context.save.database.position);
            context.save.database.position.copyFrom(context.save.database.tilePos);
            debouncer.cancel();
            return false;
        }
        debouncer.cancel();
        return true;
    }

    /**
     * Scans groups and their members in list order and returns the first encounter that is open
     * and allowed for the given state, or null when none qualifies.
     */
    public static Encounter findActionableUnit(ZoneState zone, GameState gameState) {
        for (BattleGroup group : zone.npcs) {
            for (Encounter enc : group.members) {
                if (!enc.isClosed() && enc.isAllowed(gameState)) {
                    return enc;
                }
            }
        }
        return null;
    }

    public static GameContext getContext(MapNavigator nav) {
        return nav.context;
    }

    /**
     * 检查是否可以移动到指定位置（综合判断）
     */
    private boolean canMoveFrom(int dx, int dy) {
        // Tries the saved tolerance as unitMode first, then mode 0, which checks walkability
        // alone. Example: with tolerance 2, a closed NPC fails the first check, and mode 0 then
        // accepts the cell if it is walkable.
        if (canMoveWith(dx, dy, game.saveData.tolerance)) {
            return true;
        }
        if (game.saveData.tolerance == 0) {
            return false;
        }
        return canMoveWith(dx, dy, 0);
    }

    public boolean canMoveWith(int dx, int dy, int unitMode) {
        if (game.saveData.diagonalMode == 0) {
            return tryStepAlongAxes(dx, dy, unitMode);
        } else {
            return canMoveDiagonal(dx, dy, unitMode);
        }
    }

    /**
     * Writes tilePos plus the offset into database.position before testing, so every probe leaves
     * its cell there. On a walkable cell, mode 0 accepts and an open NPC accepts in any mode. Mode
     * 1 rejects an empty cell and mode 2 rejects a closed NPC. Example: mode 1 with a closed NPC
     * returns true.
     */
    private boolean canStep(int targetX, int targetY, int unitMode) {
        GameState gameState = context.save.database;
        gameState.position.set(gameState.tilePos.x + targetX, gameState.tilePos.y + targetY);
        if (!context.save.shop.isWalkable(gameState.position)) {
            return false;
        }
        if (unitMode == 0) {
            return true;
        }
        Encounter encounter = context.save.player.getNpcAt(gameState.position);
        if (encounter != null && !encounter.isClosed()) {
            return true;
        }
        if (unitMode == 1 && encounter == null) {
            return false;
        }
        return unitMode != 2 || encounter == null;
    }

    /**
     * Returns the position object of the first START trigger in list order, not a copy, or null
     * when the zone has none.
     */
    private static Point findTarget(ZoneState zone) {
        MessageEvent event;
        for (MessageEvent messageEvent : zone.triggers) {
            event = messageEvent;
            if (event.kind == EventKind.START) {
                return event.animator.position;
            }
        }
        return null;
    }

    private static int sign(int value) {
        if (value == 0) {
            return 0;
        }
        return value > 0 ? 1 : -1;
    }

    /**
     * Tries the direct sign step, then for diagonal input one axis step. Example dx 3, dy -1:
     * (1,-1), then the larger axis, (1,0). Equal sizes such as (2,2) try (1,1), (1,0), then (0,1).
     * Straight input gets only the direct step.
     */
    private boolean tryStepAlongAxes(int dx, int dy, int unitMode) {
        if (canStep(sign(dx), sign(dy), unitMode)) {
            return true;
        }
        if (dx == 0 || dy == 0) {
            return false;
        }
        if (abs(dx) == abs(dy)) {
            if (canStep(sign(dx), 0, unitMode)) {
                return true;
            }
        }
        if (abs(dx) > abs(dy)) {
            return canStep(sign(dx), 0, unitMode);
        } else {
            return canStep(0, sign(dy), unitMode);
        }
    }

    private static int abs(int value) {
        if (value == 0) {
            return 0;
        }
        return value > 0 ? value : -value;
    }

    /**
     * Here straight input may slide one cell sideways: dx 0, dy 3 tries (0,1), (1,1), (-1,1).
     * Diagonal input tries the larger axis first, horizontal on ties: dx 1, dy -4 tries (1,-1),
     * (0,-1), (1,0).
     */
    private boolean canMoveDiagonal(int dx, int dy, int unitMode) {
        if (canStep(sign(dx), sign(dy), unitMode)) {
            return true;
        }
        if (dx == 0) {
            if (canStep(1, sign(dy), unitMode)) {
                return true;
            }
            if (canStep(-1, sign(dy), unitMode)) {
                return true;
            }
            return false;
        }
        if (dy == 0) {
            if (canStep(sign(dx), 1, unitMode)) {
                return true;
            }
            if (canStep(sign(dx), -1, unitMode)) {
                return true;
            }
            return false;
        }
        if (abs(dx) >= abs(dy)) {
            if (canStep(sign(dx), 0, unitMode)) {
                return true;
            }
            if (canStep(0, sign(dy), unitMode)) {
                return true;
            }
            return false;
        }
        if (canStep(0, sign(dy), unitMode)) {
            return true;
        }
        if (canStep(sign(dx), 0, unitMode)) {
            return true;
        }
        return false;
    }

    public void restartLevel() {
        // Reloads the current map on a background task, entering at the REST trigger named by the
        // saved trigger key.
        loadLevelAsync(EventKind.REST, context.save.database.getMapName(), context.save.database.getTriggerKey(), 0, 0);
    }

    /**
     * 更新所有单位的可达性
     */
    public void updateReachable(ZoneState zone, TileOverlay mapData) {
        SaveGame save = context.save;

        if (!mapData.isWalkable(save.database.tilePos)) {
            Point target = findTarget(zone);
            if (target != null) {
                save.database.tilePos.copyFrom(target);
            }
        }

        Point playerPos = save.database.tilePos;

        for (BattleGroup group : zone.npcs) {
            for (Encounter enc : group.members) {
                // Units that already fit keep their place. Others get a placement near their
                // group, searched around the hero's tile, and keep their old target when none is
                // found.
                if (mapData.canFit(enc.animator)) {
                    continue;
                }
                Point placement = EncounterPlacer.findPlacement(zone, mapData, group.animator, enc.size, playerPos);
                if (placement == null) {
                    continue;
                }
                enc.target.copyFrom(placement);
            }
        }

        for (SaveState spawn : zone.encounters) {
            // A blocked spawn tracker moves to the first walkable cell right of, below (y+1), left
            // of, then above the START point; if none is walkable it stays as it was.
            if (!mapData.isWalkable(spawn.tracker)) {
                Point target = findTarget(zone);
                if (target == null) {
                    continue;
                }
                if (mapData.isWalkable(new Point(target.x + 1, target.y))) {
                    spawn.tracker.set(target.x + 1, target.y);
                    continue;
                } else if (mapData.isWalkable(new Point(target.x, target.y + 1))) {
                    spawn.tracker.set(target.x, target.y + 1);
                    continue;
                } else if (mapData.isWalkable(new Point(target.x - 1, target.y))) {
                    spawn.tracker.set(target.x - 1, target.y);
                    continue;
                } else if (mapData.isWalkable(new Point(target.x, target.y - 1))) {
                    spawn.tracker.set(target.x, target.y - 1);
                }
            }
        }
    }

    /**
     * 进入地图：加载地图数据到Resource渲染层，更新可达性
     */
    public void enterMap(ZoneState zone, Resources resources, boolean updateMusic) {
        SaveGame save = context.save;
        save.player = zone;

        // 加载并解析地图文件
        TileOverlay mapData = TileMapParser.loadOverlay(resources, context.mapConfig.cacheFactory, zone);

        // 创建地形渲染层
        BitmapTiles tileData = context.mapConfig.buildCacheFromLayout(zone, mapData, context, resources);

        // 装配到 context 作为数据访问入口
        context.save.shop = mapData;
        context.mapConfig.iconCache = tileData;

        // 播放地图音乐
        if (updateMusic) {
            // Checked before markRefreshed below, so it sees the zone as it was before this entry.
            if (!zone.isRecentlyRefreshed()) {
                game.audio.placeEach(zone, save.shop);
            }
        }

        // 加载战斗数据
        game.battle.load(resources, false);

        // 标记地图为激活状态
        zone.active = true;

        // 刷新地图
        zone.markRefreshed();

        // 更新可达区域
        updateReachable(zone, save.shop);
        save.database.position.copyFrom(save.database.tilePos);

        // 取消ZONE中无用的路径
        resetUnitPaths(zone, save.database);

        // 通知技能模块地图变更
        game.skills.onEnter(zone);

        GameBootstrap.init(context, resources);
    }

    /**
     * 恢复进度：刷新渲染层和屏幕位置
     */
    public void resume(Resources resources) {
        // Unlike restartLevel, this loads on the calling thread, then redraws only if a zone ended
        // up loaded.
        loadLevel(resources, EventKind.REST,
                context.save.database.getMapName(), context.save.database.getTriggerKey(), 0, 0);
        if (context.save.player != null) {
            renderer.visitLink(context.save.player, context.save.database.tilePos);
        }
    }

    /**
     * 加载地图（完整流程：查找、定位、生成渲染数据）
     */
    public void loadLevel(Resources resources, EventKind eventKind,
                   String eventName,
                   String eventAlternate, int targetRow, int targetCol) {
        if (eventName == null)
            return;
        ZoneState zone = context.zoneRegistry.getTable(eventName);
        if (zone == null) {
            return;
        }
        if (eventKind == null) {
            SaveGame save = context.save;
            ZoneState oldZone = save.player;
            if (oldZone != null) {
                oldZone.markRefreshed();
            }

            GameState gameState = save.database;
            gameState.previousPos.copyFrom(gameState.tilePos);

            if (!zone.active) {
                prepareMap(zone);
            }
            // 加载目标地图数据到渲染层
            enterMap(zone, resources, true);
            return;
        }
        MessageEvent targetEntrance = zone.findTrigger(eventKind, eventAlternate);
        if (targetEntrance == null) {
            return;
        }

        SaveGame save = context.save;
        ZoneState oldZone = save.player;
        if (oldZone != null) {
            oldZone.markRefreshed();
        }
        save.database.tilePos.copyFrom(targetEntrance.animator.position);

        GridSize mapSize = zone.bounds;
        int mapWidth = mapSize.width;
        int mapHeight = mapSize.height;

        Animator entranceObj = targetEntrance.animator;
        Point spawnPos = save.database.tilePos;
        // The hero starts two cells from the entrance centre, toward the map's interior along the
        // entrance's short axis. Example: map height 20 and a 4x1 entrance at y 18 with centre y
        // 18 put him at y 16 and the centre x.
        if (entranceObj.size.width > entranceObj.size.height) {
            int centerY = entranceObj.position.y > mapHeight / 2
                    ? entranceObj.center().y - 2
                    : entranceObj.center().y + 2;
            spawnPos.y = centerY;
            spawnPos.x = entranceObj.center().x;
        } else {
            int centerX = entranceObj.position.x > mapWidth / 2
                    ? entranceObj.center().x - 2
                    : entranceObj.center().x + 2;
            spawnPos.x = centerX;
            spawnPos.y = entranceObj.center().y;
        }

        save.database.previousPos.copyFrom(save.database.tilePos);

        // Pixels are tile times 32 with y counted from the map bottom. Example: height 20 and tile
        // (5,16) give (160,128). The pixel position snaps there only if it is off by more than 40
        // in x or 50 in y.
        if (oldZone != null) {
            GameState gameState = save.database;
            int targetPixelX = gameState.tilePos.x * 32;
            int targetPixelY = (mapHeight - gameState.tilePos.y) * 32;
            if (abs(gameState.pixelPos.x - targetPixelX) > 40
                    || abs(gameState.pixelPos.y - targetPixelY) > 50) {
                gameState.pixelPos.x = targetPixelX;
                gameState.pixelPos.y = targetPixelY;
            }
        }

        // prepareMap runs only for a zone not yet active; enterMap sets active, so later entries
        // skip the reset and trigger firing.
        if (!zone.active) {
            prepareMap(zone);
        }
        enterMap(zone, resources, true);
    }

    private void prepareMap(ZoneState zone) {
        zone.reset();
        zone.fireTriggers(context);
        context.zoneRegistry.needsRefresh = true;
    }

    /**
     * Cancels each encounter whose base path gameState.indexOf does not find (a negative result);
     * encounters with no base path are left alone.
     */
    public static void resetUnitPaths(ZoneState zone, GameState gameState) {
        for (BattleGroup group : zone.npcs) {
            for (Encounter enc : group.members) {
                String basePath = enc.getBasePath();
                if (basePath != null && gameState.indexOf(basePath) < 0) {
                    enc.cancel();
                }
            }
        }
    }

    /**
     * position holds the accepted cell: it becomes tilePos, and the old tile becomes previousPos,
     * before the relay gets both. The result is always true, and tryMove returns it as success.
     */
    public boolean confirmMove(boolean updateUi) {
        SaveGame save = context.save;
        GameState gameState = save.database;
        ZoneState oldZone = save.player;
        Point newPos = gameState.position;
        gameState.previousPos.copyFrom(gameState.tilePos);
        gameState.tilePos.copyFrom(newPos);

        game.shop.setCurrent(null, null);
        renderer.visitNodes(newPos, gameState.previousPos);

        return true;
    }

    public static GameContext2 getGame(MapNavigator nav) {
        return nav.game;
    }

    public void loadLevelAsync(EventKind event, String name, String alt, int row, int col) {
        // Above API level 12 the task runs on the shared thread pool; otherwise it uses execute().
        // Both branches do the same work.
        if (Build.VERSION.SDK_INT > 12) {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                @Override
                public Void doInBackground(Void... voids) {
                    // The debouncer is cancelled before and after the load; onPostExecute runs on
                    // the main thread, which redraws and hides the loading indicator.
                    cancelDebounce();
                    loadLevel(getGame(MapNavigator.this).getResources(), event, name, alt, row, col);
                    return null;
                }

                @Override
                public void onPostExecute(Void v) {
                    super.onPostExecute(v);
                    cancelDebounce();
                    renderer.visitLink(getContext(MapNavigator.this).save.player, getContext(MapNavigator.this).save.database.tilePos);
                    getGame(MapNavigator.this).inventory.hideLoading();
                }
            };
            game.inventory.showLoading();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {
                cancelDebounce();
                loadLevel(getGame(MapNavigator.this).getResources(), event, name, alt, row, col);
                return null;
            }

            @Override
            public void onPostExecute(Void v) {
                super.onPostExecute(v);
                cancelDebounce();
                renderer.visitLink(getContext(MapNavigator.this).save.player, getContext(MapNavigator.this).save.database.tilePos);
                getGame(MapNavigator.this).inventory.hideLoading();
            }
        };
        game.inventory.showLoading();
        task.execute();
    }

    public boolean applyTouch(int dx, int dy, Point tile) {
        if (!canMove()) {
            return false;
        }
        if (dx != 0 || dy != 0) {
            this.lastDy = dx;
            this.lastDx = dy;
            boolean moved = tryMove(dx, dy);
            if (!moved && !debouncer.isArmed()) {
                // the cells tried on the way are not where the hero stands (an event's cell waits for handleTap)
                context.save.database.position.copyFrom(context.save.database.tilePos);
            }
            return moved;
        }
        return false;
    }

    /**
     * The hero goes to the target of his route if one is set and he can stand there (a flight from a
     * fight); with none set, the map is shown again around him.
     */
    public void setVisible(boolean updateUi) {
        SaveGame save = context.save;
        GameState gameState = save.database;
        if (gameState.route.active) {
            // The route is cleared before the check, so a target that is blocked or taken by an
            // NPC is dropped, not retried.
            gameState.route.active = false;
            Point target = gameState.route.target;
            if (save.shop != null && save.shop.isWalkable(target) && save.player.getNpcAt(target) == null) {
                gameState.position.copyFrom(target);
                confirmMove(updateUi);
            }
            return;
        }
        refresh();
    }

    /** The views draw the current map again around the hero. */
    public void refresh() {
        cancelDebounce();
        renderer.visitLink(context.save.player, context.save.database.tilePos);
    }

    /** The map screen goes away: the repeated step stops. */
    public void stop() {
        cancelDebounce();
    }

    /**
     * The map view's render thread moves the hero too; what a step sets off (dialogs, messages)
     * runs on the main thread.
     */
    private void onMainThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainThread.post(action);
        }
    }

    public void cancelDebounce() {
        this.debouncer.cancel();
    }

    @Override
    public boolean test(Debouncer debouncer) {
        SessionState sessionState = context.save.stats;
        // Only with the session's loading flag set and no pause does it run handleTap with the
        // stored delta and return true.
        if (!sessionState.loading) {
            return false;
        }
        if (sessionState.paused) {
            return false;
        }
        handleTap(lastDy, lastDx);
        return true;
    }
}
