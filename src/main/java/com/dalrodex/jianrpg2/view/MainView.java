/*
 * Draws the visible window of a tile map on a SurfaceView and steers the hero across it by touch,
 * gestures and keys. When the surface is created, a background thread starts and calls redrawView
 * about every ScreenInfo.frameInterval milliseconds. Each render locks the canvas clipped to a
 * dirty cell rectangle and draws the tile layers, encounter markers, hero, equipped item, NPCs
 * with labels and floating fight texts, then runs updateAndDraw, which steps a cursor toward the
 * touched cell and asks the TouchHandler to move the hero. surfaceChanged sizes the cells, and
 * visitLink then binds the zone, builds the viewport and centres the board. Controller callbacks
 * either redraw a region at once or set needsRedraw for onIdleTick.
 */
package com.dalrodex.jianrpg2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalrodex.jianrpg2.Direction;
import com.dalrodex.jianrpg2.FrameSets;
import com.dalrodex.jianrpg2.MotionState;
import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.SpriteConfig;
import com.valledor.BreakPoint;
import com.valledor.ClassSpec;
import com.valledor.SessionState;
import com.valledor.Item;
import com.valledor.XorStringDecoder;
import com.valledor.GameContext;
import com.valledor.Animator;
import com.valledor.MapGestureListener;
import com.valledor.ItemListener;
import com.valledor.BitmapLoader;
import com.valledor.MoveListener;
import com.valledor.Point;
import com.valledor.BattleGroup;
import com.valledor.ScreenInfo;
import com.valledor.Encounter;
import com.valledor.TileOverlay;
import com.valledor.GameContext2;
import com.valledor.ActionCallback;
import com.valledor.BitmapTiles;
import com.valledor.GridSize;
import com.valledor.SaveGame;
import com.valledor.ZoneListener;
import com.valledor.FloatingText;
import com.valledor.SoundManager;
import com.valledor.BattleUnit;
import com.valledor.HintPanel;
import com.valledor.IntGrid;
import com.valledor.ZoneState;
import com.valledor.TouchHandler;
import com.valledor.FrameAnimation;
import com.valledor.ActionCallback2;
import com.valledor.SaveState;
import com.valledor.ProgressListener;
import com.valledor.PairVisitor;
import com.valledor.MessageEvent;

import java.util.ArrayList;

/**
 * Implements the listener interfaces so controller parts can report zone, item, action and
 * progress events; Runnable supplies the body of the render loop thread.
 */
public final class MainView extends SurfaceView implements SurfaceHolder.Callback, PairVisitor, ItemListener, ActionCallback,
        ActionCallback2,
        MoveListener, ProgressListener, ZoneListener, Runnable {

    /**
     * Static, so the renderers built by initResources are shared by every instance and rebuilt
     * each time a surface is created.
     */
    public static SpriteConfig config;
    public static FrameAnimation hintRenderer;
    public static HintPanel pieceRenderer;
    /**
     * Static facing motion read when the hero is drawn; updateAndDraw and drawPieces both
     * overwrite it.
     */
    public static MotionState moveMode = MotionState.STANDING;

    private final GameContext model;
    /**
     * The save inside model; nearly every position read here is m_model.database.position, the
     * hero's board cell.
     */
    private final SaveGame m_model;
    private final GameContext2 controller;

    /**
     * Taken from controller.progress; it receives clicks, long clicks, key codes and the per-cell
     * move requests.
     */
    private final TouchHandler inputHandler;
    /**
     * Surface size in pixels, set in surfaceChanged and used by visitLink to centre the board.
     */
    private GridSize viewSize;
    /**
     * Screen pixel position of the walking cursor; every new walk starts it on the hero's cell and
     * updateAndDraw steps it toward targetX/targetY.
     */
    public float cursorX = 200;
    public float cursorY = 300;
    /**
     * Canvas scale factor copied from the loader in surfaceChanged; bitmap filtering is turned on
     * only when it is not 1.
     */
    private float scale;
    private final SurfaceHolder surfaceHolder;
    private BitmapTiles tileRenderer;
    private TileOverlay layerRenderer;
    private ZoneState board;
    private final Paint paint;
    /**
     * Volatile because the UI thread clears it in surfaceDestroyed while the loop thread reads it
     * in run.
     */
    private volatile boolean running;
    private Thread loopThread;

    /**
     * Set when a walk reaches its cell or a step is refused, so updateAndDraw stops moving until a
     * new touch clears it.
     */
    private boolean moveLocked = false;

    /**
     * Window of board cells on screen; it is null until visitLink first runs, and its origin is
     * subtracted from board cells to get local cells.
     */
    private Animator viewport;
    /**
     * Number of whole cells that fit on the surface; null until surfaceChanged, and visitLink does
     * nothing while it is null.
     */
    private GridSize visibleCells = null;
    /**
     * Pixel margin that centres the drawn board on the surface; render translates the canvas by
     * it.
     */
    private final Point boardOffset;
    /**
     * First board cell shown, kept inside the board by clampScroll; screen pixels are turned into
     * board cells by adding it.
     */
    private final Point scrollOffset;
    /**
     * A 1 x 1 cell region that moveViewport reuses to redraw a single cell.
     */
    private final Animator screenRegion;

    private boolean surfaceReady = false;
    private final Point lastTouch = new Point();
    private Context context;
    /**
     * Pixel position of the cell last touched; updateAndDraw divides the gap between it and the
     * cursor into steps.
     */
    public float targetX = 200;
    public float targetY = 300;
    /**
     * Board cell the cursor is in now; when it equals lastCellX/lastCellY the walk is finished.
     */
    public int targetCellX = 0;
    public int targetCellY = 0;
    /**
     * Board cell last touched.
     */
    public int lastCellX = 0;
    public int lastCellY = 0;
    /**
     * Last cell passed to handleTouchMove, so each cell is requested only once while the cursor
     * crosses it.
     */
    public int dragCellX = 0;
    public int dragCellY = 0;
    /**
     * Frames left to reach the target while walking; while paused it counts frames between
     * automatic actions.
     */
    private int stepCountdown = 16;
    public Direction direction = Direction.RIGHT;
    /**
     * Pixels per frame used to turn a walk distance into stepCountdown, e.g. 160 px of distance
     * gives 160 / 32 = 5 frames.
     */
    private int stepDivisor = 32;
    /**
     * Screen pixel of the encounter the hero faces, set by onActionCancelled and onItemUpdated;
     * while paused the hero turns toward it.
     */
    private int popupX = 200;
    private int popupY = 200;
    private GestureDetector gestureDetector;
    /**
     * Timestamps for the three throttles below; each is updated only when its throttle lets an
     * event through.
     */
    public long lastTouchTime = 0;
    public long lastDragTime = 0;
    public long lastKeyTime = 0;
    /**
     * Board cell of the encounter the hero acts on; message 2 sends its offset from the hero.
     */
    public int pendingX = 0;
    public int pendingY = 0;

    /**
     * On-screen size of one cell, in surface pixels, from loader.scaledIconSize; it converts touch
     * pixels to cells and sizes the clip rectangle.
     */
    private int cellSize;
    /**
     * Cell size in drawing units after the canvas is scaled; all drawing inside render uses it.
     */
    private final int tilePixels;

    /**
     * Reused for every render, so its only reader is render on the loop thread.
     */
    private final Rect clipRect = new Rect();
    /** The floating texts being shown, with the offset (pixels) of their last step. */
    private final java.util.HashMap<FloatingText, Point> floatingTexts = new java.util.HashMap<>();
    private Paint textPaint;

    /**
     * Set by scheduleRedraw and consumed by onIdleTick, which batches several callbacks into one
     * full redraw.
     */
    private boolean needsRedraw = false;

    // Message 2 runs the pending action (on the cell of the monster turned to, an offset from the hero), message 5 moves toward the cursor's cell.
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 2:
                    // The offset is a cell delta: an encounter at (7,4) with the hero at (6,4)
                    // gives (1,0), one cell to the right.
                    inputHandler.performAction(pendingX - m_model.database.position.x, pendingY - m_model.database.position.y);
                    break;
                case 5:
                    // Screen pixel to board cell: subtract the margin, divide by cellSize and add
                    // the scroll, e.g. (250 - 10) / 48 = 5, plus scroll 3 gives cell 8; the
                    // division is integer division, so it truncates toward zero.
                    int toCellX = (int) Math.floor(((int) cursorX - boardOffset.x) / cellSize) + scrollOffset.x;
                    int toCellY = (int) Math.floor(((int) cursorY - boardOffset.y) / cellSize) + scrollOffset.y;

                    inputHandler.handleTouchMove(toCellX, toCellY);
                    break;
            }
        }
    };

    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);

        new ArrayList<>();

        this.boardOffset = new Point();
        this.scrollOffset = new Point();
        this.paint = new Paint();
        this.screenRegion = new Animator(new Point(), new GridSize(1, 1));

        this.surfaceHolder = getHolder();
        this.context = context;
        ShusanApplication app = ShusanApplication.from(context);
        // The model, save and controller are read right after this call.
        app.prepare(); // the cell sizes below must be worked out first
        this.controller = app.getController();
        GameContext model = app.getModel();
        this.model = model;
        this.m_model = model.save;
        // Icon size in drawing units; cellSize is only filled in later, by surfaceChanged.
        this.tilePixels = model.loader.iconSizeDp;
        this.inputHandler = controller.progress;

        app.prepare();

        // Registers for surfaceCreated, surfaceChanged and surfaceDestroyed, which start the loop,
        // size the cells and stop the loop.
        surfaceHolder.addCallback(this);
        // The view must be focusable and focused, or onKeyDown and onKeyUp receive no keys.
        setFocusable(true);
        requestFocus();

        setOnClickListener(inputHandler);
        setOnLongClickListener(inputHandler);

        // The detector is fed every touch from onTouchEvent before this view handles it.
        gestureDetector = new GestureDetector(getContext(), new MapGestureListener(this));

        new Path();
        textPaint = new Paint();
        setKeepScreenOn(true);
    }

    // Accessors for helper classes.
    public static TouchHandler getInputHandler(MainView view) {
        return view.inputHandler;
    }

    public static int getCellSize(MainView view) {
        return view.cellSize;
    }

    public static Point getScrollOffset(MainView view) {
        return view.scrollOffset;
    }

    public static Point getBoardOffset(MainView view) {
        return view.boardOffset;
    }

    public static GameContext2 getController(MainView view) {
        return view.controller;
    }

    public static SaveGame getSaveGame(MainView view) {
        return view.m_model;
    }

    /**
     * Consumes the key throttle: returns true at most once per 500 ms and records that time.
     */
    public static boolean canPressKey(MainView view) {
        return view.allowKeyPress();
    }

    /**
     * Shares the 200 ms throttle with the ACTION_MOVE handling in onTouchEvent, so a call here can
     * make the next move event be skipped.
     */
    public static boolean canActAgain(MainView view) {
        return view.allowTouchMove();
    }

    /**
     * Each guard below returns without drawing; the order means no region is tested against a null
     * board or viewport.
     */
    private void render(Animator dirtyAnim) {
        if (!surfaceReady) {
            return;
        }
        // Null until visitLink binds a zone; regions that would fall outside the board are
        // dropped.
        if (board == null || board.wouldExceedBounds(dirtyAnim)) {
            return;
        }
        if (!viewport.intersects(dirtyAnim)) {
            return;
        }
        // isReady also needs the save's loading flag to be true.
        if (!isReady()) {
            return;
        }

        // The clip rectangle is in untransformed surface pixels, so only the dirty cells are
        // repainted and posted.
        updateClipRect(dirtyAnim);

        Canvas canvas = null;
        try {
            // lockCanvas returns null when the surface is not available, and then nothing is
            // posted.
            canvas = surfaceHolder.lockCanvas(clipRect);
            if (canvas == null) {
                return;
            }
            // visitLink and clampScroll take the same surfaceHolder lock, so the board, viewport
            // and offsets are not swapped during a draw.
            synchronized(surfaceHolder) {
                synchronized (tileRenderer){
                // Translate first, then scale, so drawing coordinates are tile units measured from
                // the board's top-left corner.
                canvas.translate(boardOffset.x, boardOffset.y);
                canvas.scale(scale, scale);
                drawPieces(canvas, dirtyAnim);
                updateAndDraw(canvas);
            }
}
        }
        finally {
            // Posts in finally so a failure while drawing does not leave the canvas locked.
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void drawLayerIfPresent(Canvas canvas, Animator dirtyAnim, IntGrid layer) {
        if (layer != null) {
            drawTiles(canvas, dirtyAnim, layer);
        }
    }

    private void drawSprite(Canvas canvas, Animator dirtyAnim, Animator anim, int frame) {
        if (!dirtyAnim.intersects(anim)) {
            return;
        }
        drawTile(canvas, dirtyAnim, anim.origin.x, anim.origin.y, frame);
    }

    /**
     * Walks the dirty region in board cells while placing tiles relative to the viewport, e.g.
     * dirty origin (5,2), viewport origin (3,0) and 32-unit tiles put the first tile at (64,64).
     */
    private void drawTiles(Canvas canvas, Animator dirtyAnim, IntGrid layer) {
        int startY = dirtyAnim.origin.y - viewport.origin.y;
        int startX = dirtyAnim.origin.x - viewport.origin.x;
        int pixelY = startY * tilePixels;

        for (int gridY = dirtyAnim.origin.y; gridY < dirtyAnim.origin.y + dirtyAnim.size.height; gridY++) {
            int pixelX = startX * tilePixels;

            for (int gridX = dirtyAnim.origin.x; gridX < dirtyAnim.origin.x + dirtyAnim.size.width; gridX++) {
                // Cells are indexed [x][y]; a tile value of 0 means empty and is not drawn.
                int tile = layer.cells[gridX][gridY];
                if (tile != 0) {
                    tileRenderer.drawTile(canvas, tile,
                            pixelX, pixelY, paint);
                }
                pixelX += tilePixels;
            }
            pixelY += tilePixels;
        }
    }

    private void updateClipRect(Animator dirtyAnim) {
        computeTileRect(dirtyAnim, clipRect);
    }

    /**
     * Uses cellSize and boardOffset because the clip rectangle is in surface pixels: origin (5,2),
     * viewport (3,0), cellSize 48 and offset (10,20) give left 106 and top 116, and a 2 x 1 region
     * gives right 202 and bottom 164.
     */
    private void computeTileRect(Animator dirtyAnim, Rect rect) {
        rect.left = boardOffset.x + (dirtyAnim.origin.x - viewport.origin.x) * cellSize;
        rect.top = boardOffset.y + (dirtyAnim.origin.y - viewport.origin.y) * cellSize;
        rect.right = rect.left + dirtyAnim.size.width * cellSize;
        rect.bottom = rect.top + dirtyAnim.size.height * cellSize;
    }

    /**
     * Cells outside the viewport on either axis are skipped, so sprites partly off screen are not
     * drawn.
     */
    private void drawTile(Canvas canvas, Animator dirtyAnim, int gridX, int gridY, int tileIndex) {
        int localX = gridX - viewport.origin.x;
        int localY = gridY - viewport.origin.y;

        if (localX < 0 || localX >= viewport.size.width) {
            return;
        }
        if (localY < 0 || localY >= viewport.size.height) {
            return;
        }

        tileRenderer.drawTile(canvas, tileIndex, localX * tilePixels,
                localY * tilePixels, paint);
    }

    /**
     * Paint order sets what sits on top: tile layers, encounter markers, hero, equipped item,
     * NPCs, their labels, then floating texts.
     */
    private void drawPieces(Canvas canvas, Animator dirtyAnim) {
        drawLayerIfPresent(canvas, dirtyAnim, layerRenderer.passability.primary);

        drawLayerIfPresent(canvas, dirtyAnim, layerRenderer.passability.secondary);

        drawLayerIfPresent(canvas, dirtyAnim, layerRenderer.passability.tertiary);

        // Only encounters reporting changes are marked; the bitmap is chosen by whether the
        // encounter has a title or a description and whether the player has a trigger at that
        // cell.
        for (SaveState state : board.encounters) {
            if (state.hasChanges()) {
                int x = state.tracker.x - viewport.origin.x;
                int y = state.tracker.y - viewport.origin.y;
                float drawX = x * tilePixels;
                float drawY = y * tilePixels;

                if (state.getTitle() != null) {
                    if (!m_model.player.isTriggerAt(state.tracker)) {
                        pieceRenderer.drawScaledBitmap(context, canvas, textPaint, (int) drawX, (int) drawY, SoundManager.decode(""));
                    } else {
                        pieceRenderer.drawScaledBitmap(context, canvas, textPaint, (int) drawX, (int) drawY,

                                XorStringDecoder.decode(""));
                    }

                } else if (state.getDescription() != null) {
                    if (!m_model.player.isTriggerAt(state.tracker)) {
                        pieceRenderer.drawScaledBitmap(context, canvas, textPaint, (int) drawX, (int) drawY, SoundManager.decode(""));
                    } else {
                        pieceRenderer.drawScaledBitmap(context, canvas, textPaint, (int) drawX, (int) drawY,

                                XorStringDecoder.decode(""));
                    }

                } else {
                    if (!m_model.player.isTriggerAt(state.tracker)) {
                        pieceRenderer.drawScaledBitmap(context, canvas, textPaint, (int) drawX, (int) drawY, SoundManager.decode(""));
                    } else {
                        pieceRenderer.drawScaledBitmap(context, canvas, textPaint, (int) drawX, (int) drawY,

                                XorStringDecoder.decode(""));
                    }


                }
            }
        }
        int x = m_model.database.position.x - viewport.origin.x;
        int y = m_model.database.position.y - viewport.origin.y;

        float drawX = x * tilePixels;
        float drawY = y * tilePixels;

        // While dragging, the facing and motion come from the input handler instead of the walk
        // logic.
        if (inputHandler.isDragging) {
            direction = inputHandler.inputMode;
            moveMode = inputHandler.motionState;
        }
        // The hero is not drawn here while paused; updateAndDraw draws it in the aiming pose
        // instead.
        if (!m_model.stats.paused) {
            pieceRenderer.drawHint(context, canvas, textPaint, (int) drawX, (int) drawY, direction, moveMode);
        }

        // The item overlay is drawn only while paused, with an equipped id that has a break point
        // in the model.
        if (m_model.database.equipment.getEquippedId() != null && m_model.stats.paused && model.breakPoints.get(m_model.database.equipment.getEquippedId()) != null) {
            int textSize = dpToPx(context, 16);
            textPaint.setTextSize(textSize);
            Typeface typeface = Typeface.create(XorStringDecoder.decode(""), Typeface.BOLD);
            // The text colour is chosen by the kind of the main-hand item, with a fallback for any
            // other kind.
            Item.ItemKind kind = m_model.database.equipment.getSlot(ClassSpec.ClassSlot.MAIN_HAND).item.kind;
            if (kind == Item.ItemKind.ORDINARY) {
                textPaint.setColor(Color.parseColor(SoundManager.decode("")));
            } else if (kind == Item.ItemKind.RARE) {
                textPaint.setColor(Color.parseColor(XorStringDecoder.decode("")));
            } else if (kind == Item.ItemKind.LEGENDARY) {
                textPaint.setColor(Color.parseColor(SoundManager.decode("")));
            } else {
                textPaint.setColor(Color.parseColor(XorStringDecoder.decode("")));
            }
            textPaint.setTypeface(typeface);
            String equippedId = m_model.database.equipment.getEquippedId();
            BreakPoint breakPoint = model.breakPoints.get(equippedId);
            // Wraps the break point to get its size; the item is drawn above the hero by its
            // height, e.g. hero on row 5 with height 2 gives row 3.
            BattleUnit weapon = new Encounter(breakPoint);
            int vx = m_model.database.position.x - viewport.origin.x;
            int vy = m_model.database.position.y - viewport.origin.y;
            float destX = vx * tilePixels;
            float destY = (vy - weapon.size.height) * tilePixels;
            if (direction == Direction.RIGHT) {
                // The image name is the equipped id without its first two characters plus a suffix
                // chosen by the facing.
                if (pieceRenderer != null)
                    pieceRenderer.drawScaledBitmap(context, canvas, textPaint, (int) destX, (int) destY, equippedId.substring(2) + SoundManager.decode(""));
            } else if (direction == Direction.LEFT) {
                if (pieceRenderer != null)
                    pieceRenderer.drawScaledBitmap(context, canvas, textPaint, (int) destX, (int) destY, equippedId.substring(2) + XorStringDecoder.decode(""));
            } else if (direction == Direction.DOWN) {
                if (pieceRenderer != null)
                    pieceRenderer.drawScaledBitmap(context, canvas, textPaint, (int) destX, (int) destY, equippedId.substring(2) + SoundManager.decode(""));
            } else {
                if (pieceRenderer != null)
                    pieceRenderer.drawScaledBitmap(context, canvas, textPaint, (int) destX, (int) destY, equippedId.substring(2) + XorStringDecoder.decode(""));
            }
        }

        for (BattleGroup group : board.npcs) {
            for (Encounter npc : group.members) {
                boolean allow = true;
                // A flag of -1 or less means no condition. When both flags are set, the forbidden
                // check decides alone because it overwrites allow.
                if (npc.getConfig().requiredFlag >= 0) {
                    allow = model.save.database.meetsCondition(
                            npc.getConfig().requiredFlag, npc.getConfig().flagValue
                    );
                }
                if (npc.getConfig().forbiddenFlag >= 0) {
                    allow = model.save.database.meetsNegatedCondition(
                            npc.getConfig().forbiddenFlag, npc.getConfig().flagValue
                    );
                }
                if (!allow) {
                    continue;
                }

                // LABEL NPCs are drawn as a bitmap named from their seed text; all others draw
                // their current sprite frame.
                if (npc.getHandler() == BreakPoint.SkillType.LABEL) {
                    x = npc.position.x - viewport.origin.x;
                    y = npc.position.y - viewport.origin.y;

                    drawX = x * tilePixels;
                    drawY = y * tilePixels;

                    pieceRenderer.drawScaledBitmap(context, canvas, textPaint, (int) drawX, (int) drawY, npc.getSeedText().substring(2) + SoundManager.decode(""));
                } else {
                    drawSprite(canvas, dirtyAnim, npc.animator, npc.frame);
                }

                if (npc != null) {

                    // Labels default to 13 dp; the colour follows the first matching text in the
                    // seed text, and the first match also raises the size to 16 dp.
                    int textSize = dpToPx(context, 13);

                    if (npc.getSeedText().contains(XorStringDecoder.decode(""))) {
                        textSize = dpToPx(context, 16);
                        textPaint.setColor(Color.parseColor(SoundManager.decode("")));
                    } else if (npc.getSeedText().contains(XorStringDecoder.decode(""))) {
                        textPaint.setColor(Color.parseColor(SoundManager.decode("")));
                    } else if (npc.getSeedText().contains(XorStringDecoder.decode(""))) {
                        textPaint.setColor(Color.parseColor(SoundManager.decode("")));
                    } else if (npc.getSeedText().contains(XorStringDecoder.decode(""))) {
                        textPaint.setColor(Color.RED);
                    } else {
                        textPaint.setColor(Color.YELLOW);
                    }
                    textPaint.setTextSize(textSize);
                    Typeface typeface = Typeface.create(SoundManager.decode(""), Typeface.NORMAL);
                    textPaint.setTypeface(typeface);
                    // Centres the label in cells, e.g. width 5 and a label of length 2 give (5 - 2
                    // + 1) / 2 = 2; narrow NPCs with short labels get 0.
                    int xOffset = (npc.size.width - npc.getLabel().length() + 1) / 2;
                    if (npc.size.width <= 3 && npc.getLabel().length() < 3) {
                        xOffset = 0;
                    }
                    x = npc.position.x - viewport.origin.x + xOffset;
                    y = npc.position.y - viewport.origin.y;

                    drawX = x * tilePixels;
                    drawY = y * tilePixels;

                    // Short labels are drawn 16 units right at the cell's top edge; longer ones
                    // are drawn 12 units above it.
                    if (npc.getLabel().length() < 3) {
                        canvas.drawText(npc.getLabel(), drawX + 16.0F, drawY, textPaint);
                    } else {
                        canvas.drawText(npc.getLabel(), drawX, drawY - 12.0F, textPaint);
                    }
                }
            }
        }

        // the floating texts of the fight (a blow's damage), each moved by its last step
        synchronized (floatingTexts) {
            // Locks the same map as onProgress and onDone, so entries are not added or removed
            // while it is iterated.
            for (java.util.Map.Entry<FloatingText, Point> shown : floatingTexts.entrySet()) {
                FloatingText text = shown.getKey();
                if (text.text != null) {
                    // Each text is centred on its cell by half a tile, then moved by the offset
                    // stored in onProgress.
                    canvas.drawText(text.text, (text.origin.x - viewport.origin.x) * tilePixels + tilePixels / 2 + shown.getValue().x,
                            (text.origin.y - viewport.origin.y) * tilePixels + shown.getValue().y, text.paint);
                }
            }
        }

        SessionState stats = m_model.stats;
        if (stats.callback != null) {
            Encounter pendingTask = stats.pendingTask;
        }
    }

    /**
     * Rounds half up: 13 dp at density 1.5 gives 19.5 + 0.5 = 20 px.
     */
    public static int dpToPx(Context ctx, float dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Fills the whole surface with black; visitLink calls it so the margins around a smaller board
     * lose the old zone's pixels.
     */
    private void clearCanvas() {
        if (!surfaceReady) {
            return;
        }
        Canvas canvas = null;
        try {
            canvas = surfaceHolder.lockCanvas(null);
            if (canvas == null) {
                return;
            }
            synchronized(surfaceHolder) {
                canvas.drawColor(Color.BLACK);
            }
        }
        finally {
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void redrawView(int reason) {
        // Always redraws the whole viewport, whatever the reason code.
        render(viewport);
    }

    private void redrawFor(Animator dirtyAnim, int reason) {
        render(dirtyAnim);
    }

    /**
     * Both the save's loading flag and a live surface are needed; input handlers also use this to
     * swallow events.
     */
    private boolean isReady() {
        if (!m_model.stats.loading) {
            return false;
        }
        if (!surfaceReady) {
            return false;
        }
        return true;
    }

    /**
     * Events from a zone that is not displayed are ignored; only the cell at pt is redrawn.
     */
    @Override
    public void fireStart(ZoneState layer, Point pt) {
        if (layer != board) {
            return;
        }
        moveViewport(pt, 9);
    }

    @Override
    public void fireEnd(ZoneState layer, Point pt) {
        if (layer != board) {
            return;
        }
        moveViewport(pt, 9);
    }

    @Override
    public void fireEvent(ZoneState layer, TileOverlay update) {
        if (layer != board) {
            return;
        }
        redrawView(2);
    }

    /**
     * While paused, the old and new regions are drawn at once; otherwise the redraw waits for
     * onIdleTick.
     */
    @Override
    public void onActionSelected(ZoneState layer, Encounter piece, Animator pos) {
        if (layer != board) {
            return;
        }
        if (!viewport.intersects(piece.animator) &&
                !viewport.intersects(pos)) {
            return;
        }
        if (m_model.stats.paused) {
            redrawFor(pos, 4);
            redrawFor(piece.animator, 4);
        } else {
            scheduleRedraw();
        }
    }

    /**
     * Records the encounter's board cell for message 2 and its screen pixel for the paused facing
     * logic.
     */
    @Override
    public void onActionCancelled(Encounter piece) {
        pendingX = piece.position.x;
        pendingY = piece.position.y;

        int x = piece.position.x - viewport.origin.x;
        int y = piece.position.y - viewport.origin.y;

        // Uses tilePixels, not cellSize, for the pixel position, matching how cursorX is built.
        popupX = x * tilePixels + boardOffset.x;
        popupY = y * tilePixels + boardOffset.y;
    }

    /**
     * Redraw is deferred, and only when the point is inside the viewport.
     */
    @Override
    public void onRelease(ZoneState layer, Point piece) {
        if (layer != board) {
            return;
        }
        if (!viewport.contains(piece)) {
            return;
        }
        scheduleRedraw();
    }

    @Override
    public void onSelect(ZoneState layer, Point piece) {
        if (layer != board) {
            return;
        }
        if (!viewport.contains(piece)) {
            return;
        }
        scheduleRedraw();
    }

    @Override
    public void onHover(ZoneState layer, Point piece) {
        if (layer != board) {
            return;
        }
        if (!viewport.contains(piece)) {
            return;
        }
        scheduleRedraw();
    }

    /**
     * Redraws only the destination region, at once.
     */
    @Override
    public void onDrop(ZoneState layer, Encounter piece, Animator pos) {
        if (layer != board) {
            return;
        }
        redrawFor(pos, 10);
    }

    @Override
    public void onPress(ZoneState layer, Encounter piece) {
        if (layer != board) {
            return;
        }
        if (!viewport.intersects(piece.animator)) {
            return;
        }
        scheduleRedraw();
    }

    /**
     * Stores the two numbers as the text's x and y pixel offset, then redraws the text's region.
     */
    @Override
    public void onProgress(FloatingText display, int progress, int total) {
        synchronized (floatingTexts) {
            floatingTexts.put(display, new Point(progress, total));
        }
        redrawFor(display.animator, 11);
    }

    /**
     * Removes the text, then redraws its region so the last frame of it is erased.
     */
    @Override
    public void onDone(FloatingText display) {
        synchronized (floatingTexts) {
            floatingTexts.remove(display);
        }
        redrawFor(display.animator, 11);
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onDestroyed() {
    }

    /**
     * Moves the shared 1 x 1 region to the given cell and redraws just that cell.
     */
    private void moveViewport(Point to, int reason) {

        screenRegion.origin.copyFrom(to);
        redrawFor(screenRegion, reason);
    }

    /**
     * Centres the window on the given cell and keeps it inside the board, only on axes where the
     * board is wider than the screen, e.g. board width 40 and viewport 11: centre 3 gives max(0,
     * -2) = 0, centre 38 gives min(33, 29) = 29.
     */
    private void clampScroll(Point center) {
        synchronized(surfaceHolder) {
            lastTouch.copyFrom(center);
            scrollOffset.set(0, 0);


            if (board.bounds.width > visibleCells.width) {
                scrollOffset.x = Math.max(0, center.x - viewport.size.width / 2);
                scrollOffset.x = Math.min(scrollOffset.x, (board.bounds.width - viewport.size.width));
            }
            if (board.bounds.height > visibleCells.height) {
                scrollOffset.y = Math.max(0, center.y - viewport.size.height / 2);
                scrollOffset.y = Math.min(scrollOffset.y, (board.bounds.height - viewport.size.height));
            }
        }
    }

    /**
     * Lets a touch move through at most once per 200 ms; a refused call leaves the timestamp
     * unchanged.
     */
    private boolean allowTouchMove() {
        long now = System.currentTimeMillis();
        if (now - lastTouchTime < 200) {
            return false;
        }
        lastTouchTime = now;
        return true;
    }

    /**
     * Throttles automatic actions while paused to one per 500 ms.
     */
    private boolean allowDrag() {
        long now = System.currentTimeMillis();
        if (now - lastDragTime < 500) {
            return false;
        }
        lastDragTime = now;
        return true;
    }

    private boolean allowKeyPress() {
        long now = System.currentTimeMillis();
        if (now - lastKeyTime < 500) {
            return false;
        }
        lastKeyTime = now;
        return true;
    }


    /**
     * While not ready every key is consumed; keys the input handler handles are consumed too.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isReady()) {
            return true;
        }
        if (inputHandler.handleKeyCode(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any key release tells the input handler to pause input.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!isReady()) {
            return true;
        }
        inputHandler.onPauseInput();

        return super.onKeyUp(keyCode, event);
    }

    /**
     * The gesture detector sees every event first. DOWN and throttled MOVE events set the touched
     * cell, reset the cursor to the hero's cell and start a walk.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!isReady()) {
            return true;
        }

        gestureDetector.onTouchEvent(motionEvent);

        float x = motionEvent.getX();
        float y = motionEvent.getY();

        switch(motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (allowTouchMove()) {
                    // Same pixel-to-cell conversion as in the handler.
                    lastCellX = (int) Math.floor(((int) x - boardOffset.x) / cellSize) + scrollOffset.x;
                    lastCellY = (int) Math.floor(((int) y - boardOffset.y) / cellSize) + scrollOffset.y;


                    targetX = (lastCellX - viewport.origin.x) * tilePixels + boardOffset.x;
                    targetY = (lastCellY - viewport.origin.y) * tilePixels + boardOffset.y;

                    targetCellX = m_model.database.position.x;
                    targetCellY = m_model.database.position.y;
                    cursorX = (targetCellX - viewport.origin.x) * tilePixels + boardOffset.x;
                    cursorY = (targetCellY - viewport.origin.y) * tilePixels + boardOffset.y;
                    moveLocked = false;
                    // Walk length in frames: 160 px across and 64 px down give (160 + 64) / 32 =
                    // 7; touching the hero's own cell gives 0.
                    stepCountdown = ((int)Math.abs(targetX - cursorX) + (int)Math.abs(targetY - cursorY)) / this.stepDivisor;
                }
                break;

            case MotionEvent.ACTION_DOWN: {
                // A new press ends any key or drag movement.
                inputHandler.isDragging = false;

                lastCellX = (int) Math.floor(((int) x - boardOffset.x) / cellSize) + scrollOffset.x;
                lastCellY = (int) Math.floor(((int) y - boardOffset.y) / cellSize) + scrollOffset.y;

                Point pt = new Point(lastCellX, lastCellY);


                            // A touch on an NPC, a changed encounter or a rest trigger is handled
                            // instead of walking. Returning false on a DOWN event means the view
                            // gets no further events from that gesture.
                            Encounter piece = m_model.player.getNpcAt(pt);
                            if (piece != null) {
                                // Closed NPCs are not engaged, but the touch still does not start
                                // a walk.
                                if (!piece.isClosed()) {
                                    controller.battle.engage(
                                            piece, pt);
                                }
                            return false;
                            }

                            SaveState note = model.save.player.findEncounterAt(pt);
                            if (note != null && note.hasChanges()) {
                                controller.map.processItem(note);
                                return false;
                            }

                            MessageEvent passive = model.save.player.findTriggerAt(pt);
                            // Only REST triggers are handled on touch; other trigger kinds fall
                            // through to a normal walk.
                            if (passive != null && passive.kind == com.valledor.EventKind.REST) {
                                controller.battle.showMessage(
                                        passive);
                                return false;
                            }

                targetX = (lastCellX - viewport.origin.x) * tilePixels + boardOffset.x;
                targetY = (lastCellY - viewport.origin.y) * tilePixels + boardOffset.y;

                targetCellX = m_model.database.position.x;
                targetCellY = m_model.database.position.y;
                cursorX = (targetCellX - viewport.origin.x) * tilePixels + boardOffset.x;
                cursorY = (targetCellY - viewport.origin.y) * tilePixels + boardOffset.y;

                moveLocked = false;

                stepCountdown = ((int)Math.abs(targetX - cursorX) + (int)Math.abs(targetY - cursorY)) / this.stepDivisor;
                }
                break;

            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Releasing or cancelling the touch resumes input in the handler.
                inputHandler.onResumeInput();
                break;

            default:
                break;
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Binds a zone for display. It needs visibleCells from surfaceChanged, so it does nothing
     * before the first layout.
     */
    @Override
    public void visitLink(ZoneState layer, Point center) {
        if (visibleCells == null || layer == null) {
            return;
        }
        synchronized(surfaceHolder) {
            this.board = layer;
            this.layerRenderer = m_model.shop;
            this.tileRenderer = model.loader.iconCache;
            // The window is never larger than the board, e.g. 11 visible cells and an 8-wide board
            // give 8.
            GridSize size = new GridSize(
                    Math.min(visibleCells.width, layer.bounds.width),
                    Math.min(visibleCells.height, board.bounds.height));
            this.viewport = new Animator(scrollOffset, size);
            // Centres the board, e.g. 1080 px wide, 8 cells of 96 px: (1080 - 768) / 2 = 156.
            this.boardOffset.set((viewSize.width - size.width * cellSize) / 2,
                    (viewSize.height - cellSize * size.height) / 2);

            layerRenderer.applyColorFilter(paint);
        }
        // Runs after the lock is released because clearCanvas locks the canvas itself.
        clearCanvas();
        clampScroll(this.m_model.database.position);

        // Cursor, target and touched cell are all set to the hero's cell, so no walk is pending in
        // the new zone.
        cursorX = (this.m_model.database.position.x - viewport.origin.x) * tilePixels + boardOffset.x;
        cursorY = (this.m_model.database.position.y - viewport.origin.y) * tilePixels + boardOffset.y;
        targetX = cursorX;
        targetY = cursorY;

        targetCellX = this.m_model.database.position.x;
        targetCellY = this.m_model.database.position.y;

        lastCellX = targetCellX;
        lastCellY = targetCellY;

        redrawView(2);
    }

    @Override
    public void visitNodes(Point origin, Point newOrigin) {
        if (board == null) {
            return; // no map shown yet (the surface has not been laid out)
        }
        // Keeps the window on the new point and asks the system to redraw the view.
        clampScroll(origin);
        invalidate();
    }

    /**
     * Redraws the hero's cell when given, then the item's cell.
     */
    @Override
    public void onItemRemoved(Point itemCoords, Point heroCoords) {
        if (heroCoords != null) {
            moveViewport(heroCoords, 7);
        }

        moveViewport(itemCoords, 8);
    }

    @Override
    public void onItemAdded(Point to) {
        moveViewport(to, 7);
    }

    /**
     * Redraws the new cell and moves the popup pixel to the encounter, so the paused facing
     * follows it.
     */
    @Override
    public void onItemUpdated(Encounter encounter, Point oldCoords, Point newCoords) {
        if (newCoords != null) {
            moveViewport(newCoords, 7);
        }
        if (encounter != null && viewport != null) {
            popupX = (encounter.position.x - viewport.origin.x) * tilePixels + boardOffset.x;
            popupY = (encounter.position.y - viewport.origin.y) * tilePixels + boardOffset.y;
        }
    }

    /**
     * Records the view size globally and starts the render loop.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        ScreenInfo.width = getWidth();
        ScreenInfo.height = getHeight();
        running = true;
        startThread();
    }

    /**
     * Zero sizes are ignored, so cellSize stays as it was.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format,
            int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }

        scale = model.loader.scale;

        paint.setFilterBitmap(scale != 1f);

        cellSize = model.loader.scaledIconSize;

        viewSize = new GridSize(width, height);
        // Whole cells only, e.g. 1080 / 96 = 11; a partial cell at the edge is left out.
        visibleCells = new GridSize(
                (int) Math.floor(width / cellSize),
                (int) Math.floor(height / cellSize));
        // Rebinds the hero's zone so the viewport and margins follow the new size.
        if (m_model.player != null) {
            visitLink(
                    m_model.player, m_model.database.position);
        }
    }

    /**
     * Clears the flags first so the loop stops drawing, then waits for the loop thread to end
     * before the surface goes away.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        running = false;
        try {
            loopThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sleeps one frame interval, then redraws the whole viewport; an interrupt is printed and the
     * loop goes on while running is true.
     */
    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(ScreenInfo.frameInterval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            redrawView(5);
        }
    }

    /**
     * Builds the renderers before the thread starts, so the first render can use them.
     */
    public void startThread() {
        initResources();

        loopThread = new Thread(this);
        loopThread.start();
    }

    /**
     * Runs inside render each frame. While paused it aims at the encounter and fires actions;
     * otherwise it steps the walk and asks the input handler to move the hero one cell at a time.
     */
    private void updateAndDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        try {
            if (m_model.stats.paused) {
                moveLocked = false;

                // Faces the axis with the larger gap between cursor and popup, a tie going to the
                // vertical: cursor (300,400) and popup (200,300) give UP, cursor (400,320) and
                // popup (200,300) give LEFT.
                if (cursorY >= popupY) {
                    if (cursorX >= popupX) {
                        if (Math.abs(cursorY - popupY) >= Math.abs(cursorX - popupX)) {
                            direction = Direction.UP;
                        } else {
                            direction = Direction.LEFT;
                        }
                    } else {
                        if (Math.abs(cursorY - popupY) >= Math.abs(cursorX - popupX)) {
                            direction = Direction.UP;
                        } else {
                            direction = Direction.RIGHT;
                        }
                    }
                } else {
                    if (cursorX > popupX) {
                        if (Math.abs(cursorY - popupY) >= Math.abs(cursorX - popupX)) {
                            direction = Direction.DOWN;
                        } else {
                            direction = Direction.LEFT;
                        }

                    } else {
                        if (Math.abs(cursorY - popupY) >= Math.abs(cursorX - popupX)) {
                            direction = Direction.DOWN;
                        } else {
                            direction = Direction.RIGHT;
                        }

                    }
                }
                // Screen pixels minus the margin, since the canvas is already translated.
                int drawX = (int)cursorX - boardOffset.x;
                int drawY = (int)cursorY - boardOffset.y;
                pieceRenderer.drawHint(context, canvas, textPaint, drawX, drawY, direction, MotionState.AIMING);
                // The hint is drawn 32 px right of and 64 px below the popup point.
                int deltaX = 32;

                hintRenderer.draw(context, canvas, textPaint, popupX - boardOffset.x + deltaX * 1, popupY - boardOffset.y + deltaX * 2);

                if (controller.shop.currentAction != null) {
                    hintRenderer.draw(context, canvas, textPaint, popupX - boardOffset.x + deltaX * 1, popupY - boardOffset.y + deltaX * 2);
                }

                // After the countdown ends it restarts at 5, so a new action is tried every sixth
                // frame; with no pending task the shop action is activated instead.
                if (stepCountdown <= 0) {
                    stepCountdown = 5;
                    if (m_model.stats.pendingTask == null) {
                        controller.shop.setActive(true);
                    } else {
                        if (allowDrag()) {
                            handler.sendEmptyMessage(2);
                        }
                    }
                } else {
                    stepCountdown --;
                }
                return;
            }

            // A finished or refused walk stays idle until a touch clears the lock.
            if (moveLocked) {
                return;
            }
            // Key or drag movement turns inputMode into a unit step, e.g. LEFT gives (-1,0), and
            // skips the touch walk.
            if (inputHandler.isDragging) {
                inputHandler.handleTouchUp(inputHandler.inputMode == Direction.LEFT ? -1 : inputHandler.inputMode == Direction.RIGHT ? 1 : 0,
                        inputHandler.inputMode == Direction.UP ? -1 : inputHandler.inputMode == Direction.DOWN ? 1 : 0);
                return;
            }

            // Target is the touched cell, the cursor starts at the hero's cell.
            targetX = (lastCellX - viewport.origin.x) * tilePixels + boardOffset.x;
            targetY = (lastCellY - viewport.origin.y) * tilePixels + boardOffset.y;

            cursorX = (targetCellX - viewport.origin.x) * tilePixels + boardOffset.x;
            cursorY = (targetCellY - viewport.origin.y) * tilePixels + boardOffset.y;

            float dx, dy;
            // Splits the gap evenly over the frames left, e.g. 160 px and 5 frames give 32 px;
            // once the countdown is spent there is no delta.
            if (stepCountdown > 0) {
                dx = (targetX - cursorX) / stepCountdown;
                dy = (targetY - cursorY) / stepCountdown;
            } else {
                dx = 0;
                dy = 0;
            }

            // Arrived: snap everything to the hero's cell and lock until the next touch.
            if (lastCellX == targetCellX && lastCellY == targetCellY) {
                if (!moveLocked) {
                    moveMode = MotionState.STANDING;
                    cursorX = (this.m_model.database.position.x - viewport.origin.x) * tilePixels + boardOffset.x;
                    cursorY = (this.m_model.database.position.y - viewport.origin.y) * tilePixels + boardOffset.y;
                    targetX = cursorX;
                    targetY = cursorY;
                    lastCellX = this.m_model.database.position.x;
                    lastCellY = this.m_model.database.position.y;
                    targetCellX = this.m_model.database.position.x;
                    targetCellY = this.m_model.database.position.y;
                    moveLocked = true;
                }
            } else {
                // Picks the facing from the signs of the delta and the larger axis; in the
                // down-right case a tie goes to DOWN, e.g. dx = dy = 32.
                if (dx >= 0 && dy >= 0) {
                    if (dx > dy) {
                        direction = Direction.RIGHT;
                    } else {
                        direction = Direction.DOWN;
                    }

                    moveMode = MotionState.WALKING;
                } else if (dx >= 0 && dy <= 0) {

                    if (Math.abs(dy) > dx) {
                        direction = Direction.UP;
                    } else {
                        direction = Direction.RIGHT;
                    }
                    moveMode = MotionState.WALKING;

                } else if (dx <= 0 && dy <= 0) {
                    if (Math.abs(dy) > Math.abs(dx)) {
                        direction = Direction.UP;
                    } else {
                        direction = Direction.LEFT;
                    }
                    moveMode = MotionState.WALKING;
                } else if (dx <= 0 && dy >= 0) {

                    if (Math.abs(dy) > Math.abs(dx)) {
                        direction = Direction.DOWN;
                    } else {
                        direction = Direction.LEFT;
                    }
                    moveMode = MotionState.WALKING;
                }
            }

            // A positive delta advances the cursor by a whole cellSize; a zero or negative delta
            // by the delta itself.
            if (dx > 0) {
                cursorX += cellSize;
            } else {
                cursorX += dx;
            }
            if (dy > 0) {
                cursorY += cellSize;
            } else {
                cursorY += dy;
            }

            // targetCellX/Y now track the cell the cursor has entered.
            targetCellX = (int) Math.floor(((int) cursorX - boardOffset.x) / cellSize) + scrollOffset.x;
            targetCellY = (int) Math.floor(((int) cursorY - boardOffset.y) / cellSize) + scrollOffset.y;

            int toCellX = (int) Math.floor(((int) cursorX - boardOffset.x) / cellSize) + scrollOffset.x;
            int toCellY = (int) Math.floor(((int) cursorY - boardOffset.y) / cellSize) + scrollOffset.y;

            // A blocked cell sends the cursor back to the hero; since lastCell then equals
            // targetCell, the next frame takes the arrival branch and locks.
            if (!model.save.shop.isPassable(
                    toCellX,
                    toCellY
            )) {
                cursorX = (this.m_model.database.position.x - viewport.origin.x) * tilePixels + boardOffset.x;
                cursorY = (this.m_model.database.position.y - viewport.origin.y) * tilePixels + boardOffset.y;
                targetX = cursorX;
                targetY = cursorY;
                targetCellX = this.m_model.database.position.x;
                targetCellY = this.m_model.database.position.y;
                lastCellX = this.m_model.database.position.x;
                lastCellY = this.m_model.database.position.y;
                return;
            }
            // Only a new cell is sent; if the handler refuses the move, the hero stands and the
            // walk locks.
            if (dx != 0 || dy != 0) {
                if (dragCellX != toCellX || dragCellY != toCellY) {
                    if (!inputHandler.handleTouchMove(toCellX, toCellY)) {
                        moveMode = MotionState.STANDING;
                        lastCellX = this.m_model.database.position.x;
                        lastCellY = this.m_model.database.position.y;
                        targetCellX = this.m_model.database.position.x;
                        targetCellY = this.m_model.database.position.y;
                        moveLocked = true;
                    }
                    dragCellX = toCellX;
                    dragCellY = toCellY;
                }
            }
            // Decremented every moving frame; at 0 the delta becomes zero.
            stepCountdown --;
        } catch (Exception e) {
            Log.i(XorStringDecoder.decode(""), SoundManager.decode("") + e.toString());
        }
    }

    /**
     * Builds the static sprite config, with 4 frames at delay 10 and the save's sprite, and the
     * two renderers; startThread calls it on each surface creation.
     */
    public void initResources() {
        config = new SpriteConfig();
        config.setName(XorStringDecoder.decode(""));
        config.setTag(SoundManager.decode(""));
        config.setStyle(XorStringDecoder.decode(""));
        config.setFrameCount(4);
        config.setFrameDelay(10);
        config.setSprite(m_model.database.getSprite());
        config.setBitmap(BitmapLoader.load(context, R.drawable.yinzi));
        pieceRenderer = new HintPanel(config,
                null);

        hintRenderer = new FrameAnimation(FrameSets.HINT, SoundManager.decode(""),
                15, true);
    }

    /**
     * Removes this view from the same seven dispatchers registerListeners adds it to, so the two
     * calls must be paired.
     */
    public void unregisterListeners() {
        controller.inventory.listeners.removeListener(this);
        controller.skills.listeners.removeListener(this);
        controller.battle.ledger.removeListener(this);
        controller.items.listeners.removeListener(this);
        controller.shop.actionDispatcher.removeListener(this);
        controller.audio.listeners.removeListener(this);
        controller.dialog.listeners.removeListener(this);
    }

    /**
     * Adds this view to seven controller dispatchers; until then no zone, item, action or progress
     * callbacks arrive.
     */
    public void registerListeners() {
        controller.dialog.listeners.addListener(this);
        controller.audio.listeners.addListener(this);
        controller.shop.actionDispatcher.addListener(this);
        controller.items.listeners.addListener(this);
        controller.battle.ledger.addListener(this);
        controller.skills.listeners.addListener(this);
        controller.inventory.listeners.addListener(this);
    }

    /**
     * Draws the whole viewport once when a redraw was scheduled, then clears the flag.
     */
    @Override
    public void onIdleTick() {
        if (!needsRedraw) {
            return;
        }
        redrawView(3);
        needsRedraw = false;
    }

    private void scheduleRedraw() {
        needsRedraw = true;
    }
}
