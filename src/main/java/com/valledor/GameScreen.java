/*
 * Runs the overworld map screen of the game on libGDX: it builds a Box2D world from the Tiled
 * map's object layers, draws the map, nearby encounters, loot markers, status icons and HUD bars
 * each frame, and turns touches into hero movement, encounter engagement and trigger messages. The
 * session's battle, shop and item sources call back into it through the listener interfaces, and
 * those callbacks mostly turn combat results into combat-log lines and floating numbers. Shared
 * state lives in game.worldState (the moving hero), game.gameConfig.database (the saved tile and
 * pixel position) and the static sprite and marker lists. show() must run before render(), because
 * render needs the hud, camera, viewport and map renderer that show() creates. Map changes only
 * set ShusanApplication.pendingRefresh, and the next render() rebuilds bodies and sprites.
 */
package com.valledor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.SystemClock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.PolylineMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.dalrodex.jianrpg2.ItemDescriptor;
import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.activity.ConversationActivity;
import com.dalrodex.jianrpg2.activity.SkillInfoActivity;
import com.dalrodex.jianrpg2.savegames.Savegames;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as the screen itself and as the callback target for the session's sources:
 * registerListeners() hands this object to four of them. Most callbacks write text into hud fields
 * and the combat log, which drawOverlays() and the hud stage then show on the next frame.
 */
public class GameScreen implements Screen, PairVisitor, ViewListener, ItemSelectionListener, GameEventListener, ActionCallback, ActionCallback2 {

    static {
        // decoded value is discarded
        XorStringDecoder.decodeXor("").toCharArray();
    }

    /**
     * Set by the constructor to the game's world state. render() and onIndexChanged() move the
     * hero by writing its position through this reference.
     */
    public static WorldState currentHero;
    /**
     * Any code may put text here. render() moves it into the combat log once, then empties it, so
     * each command is logged on the first frame after it is set.
     */
    public static String pendingCommand = "";
    /**
     * Filled by buildCombatSprites() with one texture per monster image. drawEntities() finds an
     * encounter's portrait by comparing its label text with each entry's name. Being
     * copy-on-write, the list can be iterated while other code replaces its contents.
     */
    public static CopyOnWriteArrayList<TextureEntry> tileSprites = new CopyOnWriteArrayList<TextureEntry>();
    /**
     * spawnNpcs() appends one marker for every object on the layer it reads, each time it runs.
     */
    public static ArrayList<ActorInfo> mapMarkers = new ArrayList<ActorInfo>();

    private MapLoader levelLoader;
    public GameHud hud;
    public World world;
    private StretchViewport viewport;
    private CircleShape circleShape;
    private TiledMap tiledMap;
    /**
     * Sums frame deltas since show() reset it to 0.
     */
    private float elapsedTime;
    private OrthogonalTiledMapRenderer mapRenderer;
    public BattleBoard stateSnapshot;
    public long lastTouchTime = 0;
    /**
     * Holds simulated time not yet consumed by the fixed physics steps in render().
     */
    private float accumulator = 0;
    /**
     * One physics step lasts 1/60 s, so the world advances at 60 steps per simulated second
     * whatever the frame rate.
     */
    private float fixedStep = 1/60f;
    /**
     * The five textures below start as solid-colour textures. drawEntities() replaces
     * portraitTexture with the matching encounter sprite, and minimapTexture is reloaded from the
     * pending monster's image whenever one is found.
     */
    public Texture portraitTexture = GameHud.texture(Color.GRAY, Gdx.files.internal(XorStringDecoder.decodeXor("")));
    public Texture minimapTexture = GameHud.texture(Color.FOREST, Gdx.files.internal(ItemDescriptor.decode("")));
    public Texture emptyTexture = GameHud.texture(Color.DARK_GRAY, Gdx.files.internal(XorStringDecoder.decodeXor("")));
    public Texture yellowTexture = GameHud.texture(Color.YELLOW, Gdx.files.internal(ItemDescriptor.decode("")));
    public Texture purpleTexture = GameHud.texture(Color.PURPLE, Gdx.files.internal(XorStringDecoder.decodeXor("")));
    public String currentLabel = "";
    public String hintText = "";
    /**
     * MP value that the floating MP-change text compares against. 0 means it has not been read
     * yet, and drawOverlays() then reads it.
     */
    public int lastMp = 0;
    /**
     * textOffsetA and textOffsetB count frames, and each frame lifts their floating text one unit
     * higher; both go back to 0 once they pass 100.
     */
    public int textOffsetA = 0;
    public int textOffsetB = 0;
    /**
     * Set by the first throttled press while paused; a second press may then show the hud, as
     * handleTouch() describes.
     */
    public boolean holdFlag = false;
    /**
     * Timestamps in System.currentTimeMillis() milliseconds for the throttle methods. Each
     * throttle returns true only when its interval has passed since its stamp, and then restamps.
     */
    public long lastPressTime = 0;
    public long lastLogRefreshTime = 0;
    public long lastTickTime = 0;
    /**
     * Counts ticks of roughly one second each, counted by tickSecond(); onBack() ignores calls
     * until it reaches 3.
     */
    public long tickCount = 0;
    public long lastSnapshotTime = 0;
    private Point touchTile = new Point(0,0);
    private Vector2 touchScreen = new Vector2(0,0);
    private Vector2 screenCenter = new Vector2(0,0);
    /**
     * Difference between wall-clock time and SystemClock.elapsedRealtime(), recorded on the first
     * onItemChanged(). Later calls compare against it to spot wall-clock jumps.
     */
    public long clockOffset = 0;
    /**
     * Number of wall-clock jumps of more than one second seen so far. Once it passes 10,
     * onItemChanged() saves and stops processing.
     */
    public int lagCount = 0;
    public long lastRestTime = 0;
    public long lastAutoSaveTime = 0;
    public long lastSpawnTime = 0;
    /**
     * lastPlayerTurn holds the hero MP and lastMonsterHp the target HP at the last baseline. The
     * combat callbacks subtract the current values from these to show how much changed. 0 in
     * either field means no baseline is set.
     */
    public int lastPlayerTurn = 0;
    public int lastMonsterHp = 0;

    private SpriteBatch batch = new SpriteBatch();
    public MainGame game;
    private OrthographicCamera camera;
    private BitmapFont font;
    private GlyphLayout glyphLayout;
    public BreakPoint currentTile;
    private Texture heroTexture;
    private Texture monsterTexture;
    private Texture skillTexture1;
    private Texture skillTexture2;
    private Texture skillTexture3;
    private Texture skillTexture4;
    private Sprite iconSprite1;
    private Sprite iconSprite2;
    private Sprite iconSprite3;
    private Sprite iconSprite4;
    private Sprite iconSprite5;
    private Sprite iconSprite6;
    private Array<Body> bodies;

    /**
     * Prepares the screen: Box2D.init() must run before any World is built in show(). currentHero
     * is bound to the game's world state, and the tick counter is started. Everything after the
     * readiness check needs the application to be ready. If it is not, only those first fields are
     * set; show() later creates the camera but not the font, sprites or body list.
     */
    public GameScreen(MainGame game)
    {
        this.game = game;
        Box2D.init();
        currentHero = game.worldState;
        tickSecond();
        if(!ShusanApplication.getInstance().isReady()){return;}
        camera = new OrthographicCamera();
        font = game.font;
        glyphLayout = new GlyphLayout();
        // With a pending task, the pending monster's label text is used as the key; with none, the
        // key is null. The monster table lookup either finds that monster's BreakPoint or yields
        // null.
        String message = game.gameConfig.stats.pendingTask == null ? null : game.gameConfig.stats.pendingTask.getConfig().label.text();
        currentTile = game.appComponent.monsters.get(message);
        if(currentTile != null)
        {
            // The monster image is loaded at 16 pixels per grid cell, so a 3x2 monster gives a
            // 48x32 texture.
            GridSize size = currentTile.size;
            int tileHeight=size.height*16;
            int tileWidth=size.width*16;
            minimapTexture = loadTexture(currentTile.basePath, tileWidth, tileHeight);
        }
        heroTexture = GameHud.texture(Color.CYAN, ItemDescriptor.decode(""));
        monsterTexture = GameHud.texture(Color.ORANGE, XorStringDecoder.decodeXor(""));
        skillTexture1 = GameHud.texture(Color.MAGENTA, ItemDescriptor.decode(""));
        skillTexture2 = GameHud.texture(Color.LIME, XorStringDecoder.decodeXor(""));
        skillTexture3 = GameHud.texture(Color.SKY, ItemDescriptor.decode(""));
        skillTexture4 = GameHud.texture(Color.GOLD, XorStringDecoder.decodeXor(""));
        // The six sprites wrap the six coloured textures. drawOverlays() selects one per status
        // slot and crops it to a 64-pixel frame.
        iconSprite1 =  new Sprite(heroTexture);
        iconSprite2 =  new Sprite(monsterTexture);
        iconSprite3 =  new Sprite(skillTexture1);
        iconSprite4 =  new Sprite(skillTexture2);
        iconSprite5 =  new Sprite(skillTexture3);
        iconSprite6 =  new Sprite(skillTexture4);
        bodies = new Array<Body>();
        // start the timers
        isRestDue();
        // On a fresh screen the three stamps are 0, so each call returns true and stamps the
        // current time. As a result, the first real rest, autosave and spawn triggers come only
        // after their full intervals (62 s, 17 s and 133 s).
        canAutoSave();
        isSpawnDue();
        // init() receives the context before loadSounds() runs, so sounds are loaded against the
        // game's context.
        SoundManager.init(game.getContext());
        SoundManager.loadSounds();
    }

    /**
     * Scales hero HP onto a 155-pixel bar against a fixed 18000: 9000 HP gives 77.5 pixels.
     * Negative HP is clamped to 0; there is no upper clamp.
     */
    private float hpBarWidth(){
        float tmp=game.gameConfig.database.hp.value.getValue()*155.0f/18000.0f*1.0f;
        if(tmp<0){tmp=0;}
        return tmp;
    }
    @SuppressLint("SuspiciousIndentation")
    private  void drawOverlays(){
        // The board is cloned at most once per second, and the icon row is drawn from that copy.
        // When cloning fails, the previous snapshot stays in use.
        if(canSnapshot())
        {
            try{stateSnapshot=game.board.clone();}catch(CloneNotSupportedException e){e.printStackTrace();}
        }
        if(hud!=null)
        {
            if(lastMp==0){lastMp=game.gameConfig.database.getMp();}
            // Hud hints are drawn near the top-left corner of the view, 40 units below its top
            // edge.
            if(hud.hintText.length()>1)
            {
                font.setColor(Color.RED);
                font.getData().setScale(1.0f);
                font.draw(batch, hud.hintText, game.worldState.position.x-viewport.getWorldWidth()/2,game.worldState.position.y+viewport.getWorldHeight()/2-40);
            }
            // When MP has changed, its difference floats upward one unit per frame. For example,
            // with lastMp 50 and MP now 42, the text is "-8" (set only while stepCount is below
            // 5). After 101 frames lastMp catches up and the text stops. The x offset of 8 per
            // character roughly centres the text over the hero.
            if(lastMp!=game.gameConfig.database.getMp())
            {

                if(hud.stepCount<5){hud.statusText = "" + (game.gameConfig.database.getMp()-lastMp);hud.stepCount--;}
                textOffsetA++;
                font.setColor(Color.RED);
                font.getData().setScale(1.3f);
                font.draw(batch, hud.statusText, game.worldState.position.x-(hud.statusText.length()*8), game.worldState.position.y+48+textOffsetA);
                font.getData().setScale(1.0f);
                if(textOffsetA>100)
                {
                    lastMp=game.gameConfig.database.getMp();
                    textOffsetA=0;
                }
            }
            // While the buttons are shown, the info text drifts upward and counter counts down by
            // one each frame. Every 101 frames the drift restarts; the text is cleared then only
            // if counter is below 5 and no task is pending.
            if(hud.buttonsVisible)
            {
                textOffsetB++;
                font.setColor(Color.GREEN);
                font.getData().setScale(1.3f);
                if(hud.infoText.length()>1)
                {
                    font.draw(batch,hud.infoText, hud.textX, hud.textY + textOffsetB);
                }
                if(hud.counter>0)hud.counter--;
                font.getData().setScale(1);
                if(textOffsetB>100)
                {
                    textOffsetB=0;
                    if(hud.counter<5&&game.gameConfig.stats.pendingTask==null){hud.infoText="";}
                }
            }
        }
        if( game.saveManager != null)
        {
            // Chooses the zone hint by testing the zone name against a chain of names. The first
            // test that matches decides the text, and when none matches the final branch is used.
            hintText= game.saveManager.zoneName.equals("") ? ""
                    : game.saveManager.zoneName.equals(XorStringDecoder.decodeXor("")) ? ""
                    : game.saveManager.zoneName.contains(ItemDescriptor.decode("")) ? ""
                    : game.saveManager.zoneName.contains(XorStringDecoder.decodeXor("")) ? ""
                    : game.saveManager.zoneName.contains(ItemDescriptor.decode("")) ? ""
                    : game.saveManager.zoneName.contains(XorStringDecoder.decodeXor("")) ? ""
                    : game.saveManager.zoneName.contains(ItemDescriptor.decode("")) ? ""
                    : game.saveManager.zoneName.contains(XorStringDecoder.decodeXor("")) ? ""
                    : game.saveManager.zoneName.contains(ItemDescriptor.decode("")) ? ""
                    : game.saveManager.zoneName.contains(XorStringDecoder.decodeXor("")) ? ""
                    : game.saveManager.zoneName.contains(ItemDescriptor.decode("")) ? ""
                    : game.saveManager.zoneName.contains(XorStringDecoder.decodeXor("")) ? ""
                    : game.saveManager.zoneName.contains(ItemDescriptor.decode("")) ? ""
                    : "";
            if(hintText.length()>1)
            {
                font.setColor(Color.RED);
                font.getData().setScale(1.0f);
                font.draw(batch, hintText, game.worldState.position.x-40,game.worldState.position.y+viewport.getWorldHeight()/2-10);
            }
        }
        // The status icon row sits 150 units below the top edge of the view.
        float y=game.worldState.position.y+viewport.getWorldHeight()/2-150;

        if(stateSnapshot!=null&&stateSnapshot.slots!=null&&stateSnapshot.slots.size()>0)
        {

            // Locking the slot list keeps code that locks the same list from changing it while the
            // row is drawn.
            synchronized(stateSnapshot.slots){
                int i=0;
                for(HeroSlot cslot : stateSnapshot.slots)
                {


                    // The first incomplete slot ends the whole row, so the slots after it are not
                    // drawn this frame.
                    if(cslot == null || cslot.itemName == null || cslot.data == null || cslot.data.state == null)
                    {
                        break;
                    }

                    // A slot name splits into a kind (part 0) and a frame index (part 1). Part 1
                    // must parse as an int; otherwise parseInt throws a NumberFormatException.
                    String[] arr = cslot.itemName.split(XorStringDecoder.decodeXor(""));

                    String msg = arr[0];
                    String msg2 = "";
                    if(cslot == null || cslot == null || cslot.data == null || cslot.data.state == null || cslot.data.state == null){continue;}
                    ActorCondition card = cslot.data;
                    msg2 = Integer.toString(card.magnitude);
                    if (msg2 == null||msg2=="") {return;}
                    // Slots with magnitude below 2 are skipped before i is incremented, so they
                    // leave no gap in the row.
                    if (cslot != null && cslot.data != null) {if (cslot.data.magnitude < 2) {continue;}}

                    // The frame index picks a 64-pixel column of the icon strip: index 3 gives the
                    // region starting at x = 192.
                    int sprite = Integer.parseInt(arr[1]);


                    // The first kind is drawn at 24 pixels with a 24-pixel spacing, and the other
                    // five kinds at 32 pixels with a 32-pixel spacing. A slot whose kind matches
                    // none of them is counted but not drawn.
                    if (msg.equals(ItemDescriptor.decode("")))
                    {
                        iconSprite1.setPosition(game.worldState.position.x-viewport.getWorldWidth()/2+ i *24,y);

                        iconSprite1.setRegion(sprite*64, 0, 64,64);
                        iconSprite1.setSize(24,24);
                        if(cslot != null && cslot != null && cslot.data != null && cslot.data.magnitude > 1) {iconSprite1.draw(batch);}
                    }else if (msg.equals(XorStringDecoder.decodeXor("")))
                    {
                        iconSprite2.setPosition(game.worldState.position.x-viewport.getWorldWidth()/2+ i *32,y);
                        iconSprite2.setRegion(sprite*64, 0, 64,64);
                        iconSprite2.setSize(32,32);
                        if(cslot != null && cslot != null && cslot.data != null && cslot.data.magnitude > 1) {iconSprite2.draw(batch);}
                    }else if (msg.equals(ItemDescriptor.decode("")))
                    {
                        iconSprite3.setPosition(game.worldState.position.x-viewport.getWorldWidth()/2+ i *32,y);
                        iconSprite3.setRegion(sprite*64, 0, 64,64);
                        iconSprite3.setSize(32,32);
                        if(cslot != null && cslot != null && cslot.data != null && cslot.data.magnitude > 1) {iconSprite3.draw(batch);}
                    }else if (msg.equals(XorStringDecoder.decodeXor("")))
                    {
                        iconSprite4.setPosition(game.worldState.position.x-viewport.getWorldWidth()/2+ i *32,y);
                        iconSprite4.setRegion(sprite*64, 0, 64,64);
                        iconSprite4.setSize(32,32);
                        if(cslot != null && cslot != null && cslot.data != null && cslot.data.magnitude > 1) {iconSprite4.draw(batch);}
                    }else if (msg.equals(ItemDescriptor.decode("")))
                    {
                        iconSprite5.setPosition(game.worldState.position.x-viewport.getWorldWidth()/2+ i *32,y);
                        iconSprite5.setRegion(sprite*64, 0, 64,64);
                        iconSprite5.setSize(32,32);
                        if(cslot != null && cslot != null && cslot.data != null && cslot.data.magnitude > 1) {iconSprite5.draw(batch);}
                    }else if (msg.equals(XorStringDecoder.decodeXor("")))
                    {
                        iconSprite6.setPosition(game.worldState.position.x-viewport.getWorldWidth()/2+ i *32,y);
                        iconSprite6.setRegion(sprite*64, 0, 64,64);
                        iconSprite6.setSize(32,32);
                        if(cslot != null && cslot != null && cslot.data != null && cslot.data.magnitude > 1) {iconSprite6.draw(batch);}
                    }

                    // Slots with a positive duration show their magnitude in red, 38 units above
                    // the row, with a 26-unit spacing between numbers.
                    if(cslot != null && cslot.data != null && ((cslot.data.duration)>0) )
                    {
                        font.setColor(Color.RED);
                        if(msg2.length()<4){msg2.length();}
                        font.draw(batch, msg2, game.worldState.position.x-viewport.getWorldWidth()/2+ i *26,38+y);
                    }
                    i++;
                }
            }

        }
    }

    /**
     * Turns each object on one map layer into a scripted trigger. Its properties give an action
     * kind, a numeric parameter and a text parameter. Objects whose action EventChecker reports as
     * done are skipped. Only polyline objects become static chain bodies, and their fixture
     * carries a TextItem so the contact listener can read it. Objects of any other shape are
     * skipped.
     */
    private void createMapColliders() {
        if (tiledMap.getLayers().get(XorStringDecoder.decodeXor("")) == null) {return;}
        for (MapObject object : tiledMap.getLayers().get(ItemDescriptor.decode("")).getObjects()) {
            TextItem action = new TextItem(object.getProperties().get(XorStringDecoder.decodeXor("")).toString());
            // The action kind starts as NONE, and the first property test that matches sets it;
            // later tests are not checked.
            ScriptAction.ActionType type = ScriptAction.ActionType.NONE;
            if(object.getProperties().get("").toString().contains(ItemDescriptor.decode("")))
            {
                type = ScriptAction.ActionType.COST;
            }else if(object.getProperties().get("").toString().contains(XorStringDecoder.decodeXor("")))
            {
                type = ScriptAction.ActionType.FLAG;
            }else if (object.getProperties().get("").toString().contains(ItemDescriptor.decode("")))
            {
                type = ScriptAction.ActionType.HAS_AMOUNT;
            }else if (object.getProperties().get("").toString().contains(XorStringDecoder.decodeXor("")))
            {
                type = ScriptAction.ActionType.LEVEL;
            }else if (object.getProperties().get("").toString().contains(ItemDescriptor.decode("")))
            {
                type = ScriptAction.ActionType.COUNTER;
            }
            // The parameter property must hold an integer; otherwise parseInt throws and the
            // remaining objects get no bodies.
            int typeParam = Integer.parseInt(object.getProperties().get(XorStringDecoder.decodeXor("")).toString());
            String param = object.getProperties().get(ItemDescriptor.decode("")).toString();
            ScriptAction scriptAction = new ScriptAction(type, param, typeParam);

            if (EventChecker.isActionDone(game.appComponent, scriptAction)) {continue;}
            Shape shape;

            if (object instanceof PolylineMapObject) {shape = toChainShape((PolylineMapObject) object);}
            else{continue;}

            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyDef.BodyType.StaticBody;

            Body body = world.createBody(bodyDef);
            // Box2D copies the shape into the fixture, which is why the shape can be disposed
            // right after the body is listed.
            body.createFixture(shape, 1.0f).setUserData(action);

            bodies.add(body);
            shape.dispose();
        }
    }

    /**
     * Scales MP onto the 155-pixel bar: 30 of 120 MP gives 38.75 pixels. Negative values are
     * clamped to 0.
     */
    private float energyBarWidth()
    {
        float tmp=game.gameConfig.database.getMp()*155.0f/game.gameConfig.database.getMaxMp()*1.0f;
        if(tmp<0){tmp=0;}
        return tmp;
    }
    /**
     * Despite the bar it feeds, the width comes from the pending monster's HP over hud.maxValue,
     * which onBack() sets. With no pending task the width is 0.
     */
    private float expBarWidth()
    {
        float tmp=0;
        if(game.gameConfig.stats.pendingTask!=null)
        {
            tmp=game.gameConfig.stats.pendingTask.getHp()*155.0f/hud.maxValue*1.0f;
            if(tmp<0){tmp=0;}
        }
        return tmp;
    }

    @SuppressLint("SuspiciousIndentation")
    private void addCombatLog(String message)
    {
        game.log.addLine(message);
        if(hud!=null){hud.hintText = game.log.getText();}
        canRefreshLog();
    }
    /**
     * One-second throttle for the board snapshot in drawOverlays().
     */
    private boolean canSnapshot()
    {
        long now = System.currentTimeMillis();
        if (now-lastSnapshotTime < 1000) {return false;}
        lastSnapshotTime = now;
        return true;
    }
    @SuppressLint("SuspiciousIndentation")
    private void drawEntities()
    {
        if (game.saveManager == null) { return; }

        for (BattleGroup npc : game.saveManager.npcs) {
            // iter2 counts a group's nearby members before the flag filters. Only the member
            // counted first (iter2 == 1) gets its name drawn; the others show only their picture.
            int iter2=0;
            for (Encounter here : npc.members) {
                // Encounters more than 10 tiles away on either axis are skipped, which leaves a
                // 21x21-tile area around the hero's stored tile.
                int absX = Math.abs(here.position.x-game.gameConfig.database.position.x);
                int absY = Math.abs(here.position.y-game.gameConfig.database.position.y);
                if(absX>10||absY>10){continue;}
                iter2++;
                boolean eligible = true;
                // A positive forbiddenFlag hides the encounter when its stat check passes. A
                // positive requiredFlag hides it when its check fails. A value of 0 turns either
                // check off.
                if (here.getConfig().forbiddenFlag > 0) {if (game.gameConfig.database.checkStat(ItemDescriptor.decode(""), here.getConfig().forbiddenFlag) == true)  {
                    continue;
                } }
                if (here.getConfig().requiredFlag > 0) {
                    if (game.gameConfig.database.checkStat(XorStringDecoder.decodeXor(""), here.getConfig().requiredFlag) == false) {
                        continue;
                    }
                }
                // Seed texts matching both markers are drawn only once the database reports them
                // as seen, unlocked, blocked or completed.
                if (here.getSeedText().contains(ItemDescriptor.decode("")) && here.getSeedText().contains(XorStringDecoder.decodeXor(""))) {
                    eligible = (game.gameConfig.database.isSeen(here.getSeedText()) || game.gameConfig.database.isUnlocked(here.getSeedText()) || game.gameConfig.database.isBlocked(here.getSeedText()) || game.gameConfig.database.isCompleted(here.getSeedText()));
                }
                if (eligible == false) {continue;}
                currentLabel = "";
                if (tileSprites != null) {
                    for (int k = 0; k < tileSprites.size(); k++) {
                        if (here.getConfig().label.text().equals(tileSprites.get(k).name)) {
                            portraitTexture = tileSprites.get(k).texture;
                            currentLabel = here.getName();
                            break;
                        }
                    }
                    // A label shorter than 2 characters means no sprite matched, so the encounter
                    // is skipped.
                    if (currentLabel.length() < 2 || here == null) { continue; }
                    // Converts the tile position to pixels, centring the footprint and flipping y
                    // because tile rows count downward. For example, x=12 with width 3 gives
                    // (12-1)*32 = 352. y=10 with height 2 in a 50-row zone gives (50-10-1)*32 =
                    // 1248.
                    float px=(here.position.x-here.getConfig().size.width/2)*32;
                    float py=(game.saveManager.bounds.height-here.position.y-here.getConfig().size.height/2)*32;
                    // The seed text picks the draw scale: 16, 24 or 20 pixels per cell. The label
                    // is centred over the picture by subtracting half the text width and adding
                    // half the picture width (8, 12 or 10 per cell).
                    if (here.getSeedText().contains(ItemDescriptor.decode("")))
                    {
                        font.setColor(Color.GOLDENROD);
                        glyphLayout.setText(font, currentLabel);
                        if(iter2<2)font.draw(batch, currentLabel, px - glyphLayout.width / 2 +(here.getConfig().size.width*8), py + 15 + (here.getConfig().size.height * 16));
                        batch.draw(portraitTexture,px,py,here.getConfig().size.width*16,here.getConfig().size.height*16);
                    }else if (here.getSeedText().contains(XorStringDecoder.decodeXor("")))
                    {
                        font.setColor(Color.RED);
                        glyphLayout.setText(font, currentLabel);
                        if(iter2<2)font.draw(batch, currentLabel, px - glyphLayout.width / 2 +(here.getConfig().size.width*12), py + 15 + (here.getConfig().size.height * 24));
                        batch.draw(portraitTexture,px,py,here.getConfig().size.width*24,here.getConfig().size.height*24);

                    }
                    else if (here.getSeedText().contains(ItemDescriptor.decode("")))
                    {
                        Color col = Color.GREEN;
                        // Colours the label by count against base MP. A count above 10 with a
                        // ratio above 20 is red, a ratio above 7 is forest green, and everything
                        // else is green. For example, 50 over 5 gives 10, which is forest green.
                        if((here.count.getValue()>10)&&((here.count.getValue())/here.getConfig().baseMp.getValue()>20)){col = Color.RED;}else if((here.count.getValue()>10)&&((here.count.getValue())/here.getConfig().baseMp.getValue()>7)){col = Color.FOREST;}
                        font.setColor(col);
                        glyphLayout.setText(font, currentLabel);
                        if(iter2<2)font.draw(batch, currentLabel, px - glyphLayout.width / 2 +(here.getConfig().size.width*12), py + 15 + (here.getConfig().size.height * 24));
                        batch.draw(portraitTexture,px,py,here.getConfig().size.width*24,here.getConfig().size.height*24);
                    }else if (here.getSeedText().contains(XorStringDecoder.decodeXor("")))
                    {
                        font.setColor(Color.RED);
                        glyphLayout.setText(font, currentLabel);
                        if(iter2<2)font.draw(batch, currentLabel, px - glyphLayout.width / 2 +(here.getConfig().size.width*12), py + 15 + (here.getConfig().size.height * 24));
                        batch.draw(portraitTexture,px,py,here.getConfig().size.width*24,here.getConfig().size.height*24);
                    }else{
                        font.setColor(Color.YELLOW);
                        glyphLayout.setText(font, currentLabel);
                        if(iter2<2)font.draw(batch, currentLabel, px - glyphLayout.width / 2 +(here.getConfig().size.width*10), py + 15 + (here.getConfig().size.height * 20));
                        batch.draw(portraitTexture,px,py,here.getConfig().size.width*20,here.getConfig().size.height*20);
                    }

                }
                else { return; }
            }
        }
        // Loot markers come from encounters that report changes and lie within 7 tiles. A titled
        // entry is drawn purple, one without a description gets the empty grey square, and the
        // rest are drawn yellow.
        for(final SaveState item :  game.saveManager.encounters)
        {
            if(item.hasChanges())
            {

                Point tracker=item.tracker;
                float px=(tracker.x)*32;
                // Unlike encounters, the marker's y is flipped without a size offset: tile y=10 in
                // a 50-row zone gives 1600-320 = 1280.
                float py=game.saveManager.bounds.height*32-(tracker.y*32);
                int absX = Math.abs(tracker.x-game.gameConfig.database.position.x);
                int absY = Math.abs(item.tracker.y-game.gameConfig.database.position.y);
                if(absX>7||absY>7){continue;}

                if(item.getTitle() != null)
                {
                    batch.draw(purpleTexture,px,py,32,32);
                    font.setColor(Color.PURPLE);
                }else{
                    String rewardText = item.getDescription();
                    if(rewardText == null){batch.draw(emptyTexture,px,py,32,32);continue;}
                    batch.draw(yellowTexture,px,py,32,33);
                    font.setColor(Color.YELLOW);
                }
            }
        }

        if(game.gameConfig.stats.pendingTask != null)
        {
            // While combat is paused, the pending monster's picture is shown above the hero at 12
            // pixels per cell.
            if(game.gameConfig.stats.paused && currentTile != null)
            {
                batch.draw(minimapTexture,game.worldState.position.x-(currentTile.size.width*12),game.worldState.position.y+(currentTile.size.height*8),(currentTile.size.width*12),(currentTile.size.height*12));
            }
        }
    }
    /**
     * Builds static walls from one map layer: polygons become polygon fixtures, polylines become
     * chains, and any other object type is skipped. These fixtures carry no user data, which sets
     * them apart from the trigger and marker bodies.
     */
    private void createTileColliders() {
        if (tiledMap.getLayers().get(XorStringDecoder.decodeXor("")) == null) { return; }
        for (MapObject object : tiledMap.getLayers().get(ItemDescriptor.decode("")).getObjects()) {
            Shape shape;

            if (object instanceof PolygonMapObject) {shape = toPolygonShape((PolygonMapObject) object);}
            else if (object instanceof PolylineMapObject) {shape = toChainShape((PolylineMapObject) object);}
            else{continue;}

            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyDef.BodyType.StaticBody;

            Body body = world.createBody(bodyDef);
            body.createFixture(shape, 1.0f);

            bodies.add(body);
            shape.dispose();
        }
    }
    /**
     * Looks a drawable up by file name and decodes it. When the name is unknown, getIdentifier
     * yields 0 and no bitmap is produced.
     */
    public static Bitmap loadBitmap(Context context, String imageName) {
        int resId = getResourceId(context, imageName);
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
    /**
     * Cuts the name at the last occurrence of the separator and keeps the part before it; with no
     * occurrence the whole name is kept. The base name is then looked up as a resource of one type
     * in the app's own package.
     */
    public static int getResourceId(Context context, String imageName) {
        int dot = imageName.lastIndexOf("");
        String baseName = dot != -1 ? imageName.substring(0, dot) : imageName;
        return context.getResources().getIdentifier(baseName, XorStringDecoder.decodeXor(""), context.getPackageName());
    }
    /**
     * Scales experience onto the bar and clamps it to 0..155: 300 of 1200 gives 38.75 pixels, and
     * values above the maximum stay at 155.
     */
    private float xpBarWidth(){
        float tmp=game.gameConfig.database.getCurrentExp()*155.0f/game.gameConfig.database.getMaxExp()*1.0f;
        if(tmp<0){tmp=0;}
        if(tmp>155){tmp=155;}
        return tmp;
    }

    /**
     * Adds this screen to four callback sources. show() and resume() call it, and pause() and
     * dispose() undo it through unregisterListeners().
     */
    private void registerListeners() {
        game.session.items.renderer.register(this);
        game.session.shop.battleLog.register(this);
        game.session.shop.commandQueue.register(this);
        game.session.battle.inventory.register(this);
    }
    /**
     * Copies the polyline's transformed vertices pair by pair without scaling, since map pixels
     * are used directly as world units. The caller owns the returned shape and must dispose it.
     */
    private static ChainShape toChainShape(PolylineMapObject object)
    {
        float[] vertices = object.getPolyline().getTransformedVertices();
        float[] worldVertices = new float[vertices.length];

        for (int i = 0; i < vertices.length; i += 2) {
            worldVertices[i] = vertices[i];
            worldVertices[i + 1] = vertices[i + 1];
        }

        ChainShape chainShape = new ChainShape();
        chainShape.createChain(worldVertices);
        return chainShape;
    }

    /**
     * 17-second throttle for autosaving.
     */
    private boolean canAutoSave() {
        long now = System.currentTimeMillis();
        if (now-lastAutoSaveTime < 17000) {return false;}
        lastAutoSaveTime = now;
        return true;
    }
    /**
     * Destroys every body in the world, reloads the map named in the hero state, and gives the
     * hero a new dynamic circle body at its pixel position. It must run before the collider and
     * NPC builders, because they read the tiledMap it sets and add to the body list it clears.
     */
    private void resetHeroBody() {
        // getBodies fills the array with every body in the world, so map bodies and the old hero
        // body are destroyed together.
        world.getBodies(bodies);
        for (Body body : bodies) { world.destroyBody(body); }
        bodies.clear();
        levelLoader = new MapLoader(game.worldState.mapName, world, game);
        mapRenderer = levelLoader.mapRenderer;
        tiledMap = levelLoader.tiledMap;
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.position.set(game.worldState.position.x, game.worldState.position.y);
        game.worldState.body = world.createBody(bodyDef);
        // The previous circle shape is disposed before the new one replaces it, so only one is
        // held.
        if (circleShape != null) { circleShape.dispose(); }
        Shape shape = circleShape = new CircleShape();
        shape.setRadius(game.worldState.radius);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = 1;
        fixtureDef.friction = 0.1f;
        fixtureDef.restitution = 0.4f;
        // Category bit 1 is the collision category for the hero fixture, which contact filtering
        // can test.
        fixtureDef.filter.categoryBits=1;
        game.worldState.body.createFixture(fixtureDef).setUserData("");
    }
    /**
     * Empties the log and the hud texts, but only when 8 seconds have passed since the last
     * refresh stamp; otherwise it does nothing.
     */
    private void clearHud() {
        if(canRefreshLog()){game.log.clear();
            if(hud!=null){hud.hintText = "";hud.statusText = "";hud.infoText = "";hud.buttonsVisible = false;}}
    }
    /**
     * The part of the path before the separator names the drawable. width and height size the
     * libGDX Texture. The GL upload then gives the texture storage the bitmap's own size, and the
     * bitmap is recycled once uploaded.
     */
    private Texture loadTexture(String file, int width, int height) {
        String parts[]=file.split(ItemDescriptor.decode(""));
        Bitmap stripedSheet = loadBitmap(game.getContext(), parts[0]);
        Texture texture = new Texture(width, height, Pixmap.Format.RGBA8888);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureObjectHandle());
        // the drawable's resource type is hidden (blank), so no bitmap may be found: the texture then stays blank
        try{GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, stripedSheet, 0);stripedSheet.recycle();}catch(NullPointerException e){}
        // Unbinding afterwards stops later raw GL calls from writing into this texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return texture;
    }

    /**
     * 133-second throttle for the periodic save to slot 99.
     */
    private boolean isSpawnDue() {
        long now = System.currentTimeMillis();
        if (now-lastSpawnTime < 133000) {return false;}
        lastSpawnTime = now;
        return true;
    }
    /**
     * 500-millisecond throttle that render() uses to update the pending-monster bar twice a
     * second.
     */
    private boolean canTouch() {
        long now = System.currentTimeMillis();
        if (now-lastTouchTime < 500) {return false;}
        lastTouchTime = now;
        return true;
    }
    /**
     * 500-millisecond throttle for presses while combat is paused.
     */
    private boolean canPressTouch() {
        long now = System.currentTimeMillis();
        if (now-lastPressTime < 500) {return false;}
        lastPressTime = now;
        return true;
    }
    /**
     * Refuses to save below level 2 and returns false. Otherwise it logs a line and writes the
     * slot with a display string built from the hero level, returning whether the write succeeded.
     */
    private boolean saveGame(int slot) {
        if(game.gameConfig.database.getLevel()<2){return false;}
        addCombatLog(ItemDescriptor.decode(""));
        GameState state = game.gameConfig.database;
        boolean result = Savegames.writeSave(game.appComponent, game.getContext(), slot, game.getContext().getString(R.string.savegame_currenthero_displayinfo01,state.getLevel()));
        return result;
    }

    /**
     * Reads map markers from one layer. Each object gives a tile position from two integer
     * properties plus a name. When the optional property is present, the object also sets label,
     * icon, image and level. Every marker is stored in mapMarkers, and polyline objects also
     * become static chain bodies whose fixture carries the marker.
     */
    private void spawnNpcs() {
        if (tiledMap.getLayers().get(XorStringDecoder.decodeXor("")) == null) { return; }

        for (MapObject object : tiledMap.getLayers().get(ItemDescriptor.decode("")).getObjects()) {
            int c = game.saveManager.bounds.height;
            Integer.parseInt(object.getProperties().get(XorStringDecoder.decodeXor("")).toString());
            Vector2 pos = new Vector2(Integer.parseInt(object.getProperties().get(ItemDescriptor.decode("")).toString()),Integer.parseInt(object.getProperties().get(XorStringDecoder.decodeXor("")).toString()));
            ActorInfo marker = new ActorInfo(pos, object.getProperties().get(ItemDescriptor.decode("")).toString());
            if(object.getProperties().get("") != null)
            {
                marker.label = object.getProperties().get(XorStringDecoder.decodeXor("")).toString();
                marker.iconName = object.getProperties().get(ItemDescriptor.decode("")).toString();
                marker.imageName = object.getProperties().get("").toString();
                marker.level = Integer.parseInt(object.getProperties().get(XorStringDecoder.decodeXor("")).toString());
                marker.context = game.appComponent;
            }
            mapMarkers.add(marker);

            if (object instanceof PolylineMapObject) {
                Shape shape = toChainShape((PolylineMapObject) object);
                BodyDef bodyDef = new BodyDef();
                bodyDef.type = BodyDef.BodyType.StaticBody;
                Body body = world.createBody(bodyDef);
                body.createFixture(shape, 1.0f).setUserData(marker);
                bodies.add(body);
                shape.dispose();
            }
        }
    }
    /**
     * 8-second window shared by addCombatLog() and clearHud().
     */
    private boolean canRefreshLog() {
        long now = System.currentTimeMillis();
        if (now-lastLogRefreshTime < 8000) {return false;}
        lastLogRefreshTime = now;
        return true;
    }
    @SuppressLint("SuspiciousIndentation")
    private boolean tickSecond() {
        long now = System.currentTimeMillis();
        if (now-lastTickTime < 1000) {return false;}
        lastTickTime = now;
        tickCount++;
        return true;
    }
    /**
     * Removes this screen from the same four sources, in reverse order.
     */
    private void unregisterListeners() {
        game.session.battle.inventory.unregister(this);
        game.session.shop.commandQueue.unregister(this);
        game.session.shop.battleLog.unregister(this);
        game.session.items.renderer.unregister(this);
    }
    /**
     * 62-second throttle for the rest message sent to timerHandler.
     */
    private boolean isRestDue() {
        long now = System.currentTimeMillis();
        if (now-lastRestTime < 62000) {return false;}
        lastRestTime = now;
        return true;
    }
    /**
     * Builds a convex polygon from the object's transformed vertices, without scaling. Box2D
     * accepts between 3 and 8 vertices for such a shape.
     */
    private static PolygonShape toPolygonShape(PolygonMapObject object) {
        PolygonShape polygonShape = new PolygonShape();
        float[] vertices = object.getPolygon().getTransformedVertices();

        float[] worldVertices = new float[vertices.length];

        for (int i = 0; i < vertices.length; i += 2) {
            worldVertices[i] = vertices[i];
            worldVertices[i + 1] = vertices[i + 1];
        }
        polygonShape.set(worldVertices);
        return polygonShape;
    }

    /**
     * The remaining empty overrides are callbacks this screen ignores; they only satisfy the
     * interfaces.
     */
    @Override
    public void onReset() {
    }

    /**
     * Disposes the game, then the hero's circle shape, then leaves the callback sources.
     */
    @Override
    public void dispose() {
        game.dispose();
        circleShape.dispose();
        unregisterListeners();
    }

    @Override
    public void hide() {
    }

    /**
     * Sends message 7 to the main handler and stops listening for callbacks while the app is
     * paused; resume() registers again.
     */
    @Override
    public void pause() {
        game.mainHandler.sendEmptyMessage(7);
        unregisterListeners();
    }

    @Override
    @SuppressLint("SuspiciousIndentation")
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // A pending refresh is set by visitLink() or onIndexChanged(), or through
        // ShusanApplication. A pending map name longer than 2 characters also moves the hero to a
        // fixed spawn point. Otherwise the zone name is cut out of the current map file name,
        // dropping 5 characters in front and 4 at the end; a 12-character name keeps indexes 5 to
        // 7.
        if(ShusanApplication.pendingRefresh)
        {
            if(ShusanApplication.pendingMapName.length()>2)
            {
                game.gameConfig.database.setMap(ShusanApplication.pendingMapName, null);
                String str = ItemDescriptor.decode("")+ShusanApplication.pendingMapName+XorStringDecoder.decodeXor("");
                game.worldState.mapName = str;
                Vector2 touch = new Vector2(1312,1440);
                if(str.contains(""))
                {
                // The second spawn point is used when the file name passes the contains test.
                touch = new Vector2(2377,2000);
                }
                currentHero.position = touch;
                ShusanApplication.pendingMapName="";
            }
            else
                {try{game.gameConfig.database.setMap(game.worldState.mapName.substring(5,game.worldState.mapName.length()-4), null);}catch(StringIndexOutOfBoundsException e){/* the map file's hidden prefix and suffix are blank: no zone name to cut out */}}
            // Order matters: the world and map are reset first, so the colliders and NPCs are
            // built from the new tiledMap. Sprites are rebuilt once the bodies are in place.
            resetHeroBody();
            createTileColliders();
            createMapColliders();
            spawnNpcs();
            for (TextureEntry entry : tileSprites) { entry.texture.dispose(); } // the map's sprites before (those that show() finds are a gone GL context's)
            buildCombatSprites();
            // The flag is cleared only after the rebuild, so one request causes one rebuild.
            ShusanApplication.pendingRefresh=false;
        }

        elapsedTime += delta;
        hud.updateStage(delta);
        tickSecond();

        // The camera follows the hero's pixel position before the map renderer takes its view.
        camera.position.x=game.worldState.position.x;
        camera.position.y=game.worldState.position.y;
        camera.update();
        mapRenderer.setView(camera);
        // The map is drawn first so entities and overlays land on top of it.
        mapRenderer.render();

        batch.begin();
        drawEntities();
        drawOverlays();

        batch.end();

        // Sets the camera matrix that the screen batch uses on its next begin().
        batch.setProjectionMatrix(camera.combined);
        mapRenderer.getBatch().begin();
        game.worldState.draw(mapRenderer.getBatch());
        mapRenderer.getBatch().end();

        hud.upImage.setWidth(hpBarWidth());
        hud.topImage.setWidth(energyBarWidth());
        hud.bottomImage.setWidth(xpBarWidth());

        if(canTouch())
        {
        // The pending-monster bar is updated at most twice a second, through the canTouch()
        // throttle.
        hud.rightImage.setWidth(expBarWidth());
        }

        hud.drawStage();
        if(((pendingCommand.length())>0)){addCombatLog(pendingCommand);pendingCommand="";}

        // fixed-step physics update
        float frameTime = Math.min(delta, 0.035f);
        // Each frame adds at most 0.035 s, so no more than two 1/60-second steps run per frame.
        // For example, a 0.1 s frame adds 0.035, runs two steps and carries about 0.0017 s over.
        // Touch handling runs once per step, so a short frame may run it zero times.
        accumulator += frameTime;
        while (accumulator >= fixedStep) {
            game.worldState.step(fixedStep,game.worldState.body);
            handleTouch(delta);
            world.step(fixedStep, 6, 2);
            accumulator -= fixedStep;
        }
    }

    @Override
    public void resize(int width, int height) {
        // The game viewport updates without recentring, because the camera follows the hero. The
        // hud stage recentres its own camera.
        viewport.update(width, height);
        hud.stage.getViewport().update(width, height, true);
    }

    /**
     * Clears the hud (subject to the 8-second window), sends message 6, listens for callbacks
     * again and reloads the pending monster picture as the constructor does. Items are refreshed
     * only when combat is not paused.
     */
    @Override
    public void resume() {
        clearHud();
        game.mainHandler.sendEmptyMessage(6);

        registerListeners();
        String message = game.gameConfig.stats.pendingTask == null ? null : game.gameConfig.stats.pendingTask.getConfig().label.text();
        currentTile = game.appComponent.monsters.get(message);
        if(currentTile != null)
        {
            GridSize size = currentTile.size;
            int tileHeight=size.height*16;
            int tileWidth=size.width*16;
            minimapTexture = loadTexture(currentTile.basePath, tileWidth, tileHeight);
        }

        if (!game.gameConfig.stats.paused) {
            game.session.items.refresh();
        }

    }
    @Override
    public void show() {
        world = new World(new Vector2(0, 0), true);



        world.setContactListener(new CollisionListener());
        registerListeners();
        if (ShusanApplication.getSettings().soundEnabled) {
        game.worldState.ambientSound.play();
        }

        // The map file name is the zone name with a fixed prefix and suffix; resetHeroBody() loads
        // it.
        String str = ItemDescriptor.decode("")+game.saveManager.zoneName+XorStringDecoder.decodeXor("");
        game.worldState.mapName = str;
        // The move delay comes from stat thresholds, and the first check that passes sets it. In
        // the first branch the unlock test picks 400; in the second branch it picks 1400. When
        // both outer checks fail, moveDelay keeps its earlier value.
        if (game.gameConfig.database.checkStat(ItemDescriptor.decode(""), 10)) {
            if (game.gameConfig.database.checkStat(XorStringDecoder.decodeXor(""), 500)) {
                game.worldState.moveDelay = 500;
            }else if (!game.gameConfig.database.isUnlocked(ItemDescriptor.decode(""))) {
                if (game.gameConfig.database.checkStat(XorStringDecoder.decodeXor(""), 300)) {
                    game.worldState.moveDelay = 300;
                }else if (game.gameConfig.database.checkStat(ItemDescriptor.decode(""), 200)) {
                    game.worldState.moveDelay = 200;
                } else if (game.gameConfig.database.checkStat(XorStringDecoder.decodeXor(""), 100)) {
                    game.worldState.moveDelay = 100;
                } else {
                    game.worldState.moveDelay = 10;
                }
            }else{
                game.worldState.moveDelay = 400;
            }
        }else {
            if (game.gameConfig.database.checkStat(ItemDescriptor.decode(""), 20)) {
                if (game.gameConfig.database.checkStat(XorStringDecoder.decodeXor(""), 500)) {
                    game.worldState.moveDelay = 1500;
                }else if (game.gameConfig.database.isUnlocked(ItemDescriptor.decode(""))) {
                    game.worldState.moveDelay = 1400;
                } else if (game.gameConfig.database.checkStat(XorStringDecoder.decodeXor(""), 300)) {
                    game.worldState.moveDelay = 1300;
                } else if (game.gameConfig.database.checkStat(ItemDescriptor.decode(""), 200)) {
                    game.worldState.moveDelay = 1200;
                } else if (game.gameConfig.database.checkStat(XorStringDecoder.decodeXor(""), 100)) {
                    game.worldState.moveDelay = 1100;
                } else {
                    game.worldState.moveDelay = 20;
                }
            }
        }
        // The stored pixel position is kept unless it is more than 50 pixels from the saved tile
        // on either axis. In that case the tile position wins. For example, tile (10, 40) in a
        // 50-row zone expects (320, 320), so a stored (330, 300) is kept.
        if(Math.abs(game.gameConfig.database.pixelPos.x-(game.gameConfig.database.position.x*32))>50||Math.abs(game.gameConfig.database.pixelPos.y-((game.saveManager.bounds.height-game.gameConfig.database.position.y)*32))>50){

        game.worldState.position = new Vector2(game.gameConfig.database.position.x*32,(game.saveManager.bounds.height-game.gameConfig.database.position.y)*32);}
        else
        {
            game.worldState.position = new Vector2(game.gameConfig.database.pixelPos.x,game.gameConfig.database.pixelPos.y);
        }
        buildCombatSprites();
        camera = new OrthographicCamera();
        camera.setToOrtho(false, game.worldWidth,game.worldHeight);
        // The camera starts centred on the screen; render() moves it onto the hero on the first
        // frame.
        camera.position.x = Gdx.graphics.getWidth() / 2;
        camera.position.y = Gdx.graphics.getHeight() / 2;

        viewport = new StretchViewport(game.worldWidth, game.worldHeight,camera);
        viewport.apply();
        camera.update();
        resetHeroBody();
        createTileColliders();
        createMapColliders();
        spawnNpcs();
        mapRenderer = levelLoader.mapRenderer;
        // Sets the MP baseline so no floating MP change shows right after entering.
        lastMp=game.gameConfig.database.getMp();
        elapsedTime=0;
        hud = new GameHud(game);
    }

    @Override
    public void onEnter(MessageEvent message) {

    }

    /**
     * Handles a hero hit on a monster. It first checks the wall clock, then may show the hud after
     * a long idle, places the floating damage text over the pending monster and writes the
     * combat-log lines. It ends with the hit sound.
     */
    @Override
    @SuppressLint("SuspiciousIndentation")
    public void onItemChanged(Encounter module, ActionResult result) {
        long systemElapsedRealtime = SystemClock.elapsedRealtime();
        long systemCurrentTimeMillis = System.currentTimeMillis();
        // detect changes of the wall clock against the elapsed realtime
        if(clockOffset==0)
        {
            // Wall time minus elapsed realtime stays constant unless the wall clock is set. For
            // example, moving the clock 5 minutes forward changes the difference by 300000 ms,
            // which counts as one jump and becomes the new baseline.
            clockOffset=systemCurrentTimeMillis-systemElapsedRealtime;
        }
        else
        {
            // After more than 10 jumps, each later call records the activity time, logs a line,
            // saves to slot 0 and returns before any combat processing.
            if(lagCount>10){ShusanApplication.setLastActive(System.currentTimeMillis());addCombatLog(ItemDescriptor.decode(""));saveGame(0);
                return;}
            long tmp =systemCurrentTimeMillis-systemElapsedRealtime;
            if(clockOffset-tmp>1000||clockOffset-tmp<-1000)
            {
                clockOffset=tmp;
                lagCount++;
            }


        }

        // After more than 10 application ticks with no touch for 60 seconds, the hud is shown
        // again.
        if(ShusanApplication.getTickCount()>10&&System.currentTimeMillis()-ShusanApplication.getInstance().lastTouchTime()>60000){hud.setHudVisible(true);}

        String moduleName = module.getName();

        if(game.gameConfig.stats.pendingTask!=null){
            hud.buttonsVisible = true;
            // Places the floating text over the pending monster: (x - width/2) * 32 minus half the
            // last measured text width, plus 12 per cell of width. y is flipped and lifted by 32
            // per cell of height.
            hud.textX=(game.gameConfig.stats.pendingTask.position.x-game.gameConfig.stats.pendingTask.getConfig().size.width/2)*32-glyphLayout.width/2+game.gameConfig.stats.pendingTask.getConfig().size.width*12;
            hud.textY=(game.saveManager.bounds.height-game.gameConfig.stats.pendingTask.position.y-game.gameConfig.stats.pendingTask.getConfig().size.height/2)*32+game.gameConfig.stats.pendingTask.getConfig().size.height*32;
        }
        game.worldState.state = Mover.MoveState.MOVE;
        // The shown damage is the larger of the reported damage and the HP drop seen since the
        // last call. With last HP 100, current HP 85 and reported damage 12, it shows 15.
        int diff = lastMonsterHp-module.getHp();
        lastMonsterHp=module.getHp();
        if(result.damage>diff){if(result.critical){hud.infoText = XorStringDecoder.decodeXor("") + result.damage;}else{hud.infoText = ItemDescriptor.decode("") + result.damage;}}
        else{if(result.critical){hud.infoText = XorStringDecoder.decodeXor("") + diff;}else{hud.infoText = ItemDescriptor.decode("") + diff;}}

        // Counters 1 and 2 add fixed lines. Counters 3 to 8 each add a line built from the skill's
        // name resource and its count, with counters 7 and 8 using the second format.
        if (result.counter1 != null)
        {
            addCombatLog(XorStringDecoder.decodeXor(""));
        }
        if (result.counter2 != null)
        {
            addCombatLog(ItemDescriptor.decode(""));
        }
        if (result.counter3 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter3));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng, name, result.count3));
        }
        if (result.counter4 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter4));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng, name, result.count4));
        }
        if (result.counter5 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter5));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng, name, result.count5));
        }
        if (result.counter6 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter6));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng, name, result.count6));
        }
        if (result.counter7 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter7));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng01, name, result.count7));
        }
        if (result.counter8 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter8));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng01, name, result.count8));
        }
        if (result.critical== true)
        {
            // extended picks the alternate string set. A critical hit uses the critical message
            // and sound, and any other hit uses the normal ones. Sound plays only when it is
            // enabled and not muted.
            String msg= result.extended ? game.getContext().getString(R.string.xcombat_result_herohitcritical, moduleName, result.damage) : game.getContext().getString(R.string.combat_result_herohitcritical, moduleName, result.damage);
            addCombatLog(msg);
            if (ShusanApplication.getSettings().soundEnabled&&(ShusanApplication.soundsMuted == false)) {game.worldState.critSound.play();}
        }else{
            String msg = result.extended ? game.getContext().getString(R.string.xcombat_result_herohit, moduleName, result.damage) : game.getContext().getString(R.string.combat_result_herohit, moduleName, result.damage);
            addCombatLog(msg);
            if (ShusanApplication.getSettings().soundEnabled&&(ShusanApplication.soundsMuted == false)) {game.worldState.hitSound.play();}
        }
        if (result.killed== true)
        {
            addCombatLog(game.getContext().getString(R.string.combat_result_herokillsmonster, moduleName));
        }
    }

    @Override
    public void onReset2() {

    }

    @Override
    public void onSelect(Encounter module) {
        // a tapped encounter, as on the main screen: a talker opens its conversation, another asks whether to fight
        final Activity host = (Activity) game.getContext();
        // Dialogs must be opened on the UI thread, and this callback can come from the render
        // thread. The cast assumes the game's context is an Activity.
        host.runOnUiThread(() -> {if (!ConversationActivity.start(host, module)) {CombatDialogs.showMonsterDialog(host, game.session, module);}});
    }

    /**
     * Handles the hero missing. It logs the miss with the hero's name, then one line per skill
     * counter, all with the second format.
     */
    @Override
    public void onItemAdded(Encounter module, ActionResult result) {
        String msg = result.extended ? game.getContext().getString(R.string.xcombat_result_mheromiss, game.gameConfig.database.getName()) : game.getContext().getString(R.string.combat_result_mheromiss, game.gameConfig.database.getName());
        addCombatLog(msg);
        if (result.counter1 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter1));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng01, name, result.count1));
        }
        if (result.counter2 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter2));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng01, name, result.count2));
        }
        if (result.counter3 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter3));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng01, name, result.count3));
        }
        if (result.counter4 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter4));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng01, name, result.count4));
        }
        if (result.counter5 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter5));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng01, name, result.count5));
        }
        if (result.counter6 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter6));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng01, name, result.count6));
        }
        if (result.counter7 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter7));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng01, name, result.count7));
        }
        if (result.counter8 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter8));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng01, name, result.count8));
        }
    }

    @Override
    public void onReset3() {

    }

    /**
     * Clears the hud (subject to the 8-second window) and drops both baselines, so
     * onItemSelected() does nothing until onBack() sets them again.
     */
    @Override
    public void onClose() {
        clearHud();
        lastPlayerTurn=0;
        lastMonsterHp=0;
    }

    /**
     * With both baselines set, it reports the MP spent and the HP the monster lost since the last
     * call, then makes the current values the new baselines. For example, MP going from 40 to 33
     * and HP from 120 to 100 reports 7 and 20.
     */
    @Override
    public void onItemSelected(Encounter module) {

        if(lastPlayerTurn!=0&&lastMonsterHp!=0&&module!=null)
        {
            int currentHp;
            currentHp=(lastPlayerTurn-game.gameConfig.database.getMp());
            int mDiff = lastMonsterHp-module.getHp();
            lastPlayerTurn=(game.gameConfig.database.getMp());
            lastMonsterHp=module.getHp();
            if(hud!=null)
            {
                hud.statusText = ItemDescriptor.decode("") + currentHp;
            }
            addCombatLog(XorStringDecoder.decodeXor("") +currentHp + ItemDescriptor.decode("") + mDiff);
        }

    }

    @Override
    public void onBack() {
        // Calls during the first couple of seconds after construction are ignored, while tickCount
        // is below 3.
        if (tickCount < 3) {return;}
        clearHud();

        if(game.gameConfig.database.hp.value.getValue() <= 0)
        {
            addCombatLog(XorStringDecoder.decodeXor(""));
        }
            // With a pending monster, the baselines, the bar maximum and the floating-text
            // position are all taken from it, and the counter is reset so the info text can be
            // cleared.
            if(game.gameConfig.stats.pendingTask != null)
            {
                lastPlayerTurn=game.gameConfig.database.getMp();
                lastMonsterHp=game.gameConfig.stats.pendingTask.getHp();
                hud.maxValue = game.gameConfig.stats.pendingTask.getMaxHp();
                game.worldState.state = Mover.MoveState.MOVE;
            }
        if(game.gameConfig.stats.pendingTask!=null){
        hud.buttonsVisible = true;
            hud.counter = 0;
        hud.textX=(game.gameConfig.stats.pendingTask.position.x-game.gameConfig.stats.pendingTask.getConfig().size.width/2)*32-glyphLayout.width/2+game.gameConfig.stats.pendingTask.getConfig().size.width*12;
        hud.textY=(game.saveManager.bounds.height-game.gameConfig.stats.pendingTask.position.y-game.gameConfig.stats.pendingTask.getConfig().size.height/2)*32+game.gameConfig.stats.pendingTask.getConfig().size.height*32;
        }
    }

    /**
     * Logs that the named monster moved; a null monster is ignored.
     */
    @Override
    public void onItemSelected2(Encounter module) {
        if(module != null)
        {
            String moduleName=module.getName();
            addCombatLog(game.getContext().getString(R.string.combat_result_monstermoved, moduleName));
        }
    }

    @Override
    public void onClear() {

    }

    @Override
    public void onTextInput(Encounter module, String text) {
        game.showMessage(module, text);
    }

    @Override
    public void onItemLongPressed(Encounter module) {

    }

    @Override
    public void onDrop(ZoneState zone, Encounter module, Animator event) {

    }

    /**
     * Merges the collected saves into one, shows its message when it has more than one character,
     * and plays the skill sound when the merged entry has a description and sound is enabled.
     */
    @Override
    public void onItemsAdded(Collection<SaveState> saves, int score) {
        SaveState bulk = SaveState.mergeAll(saves, game.appComponent);
        String msg = CombatDialogs.buildMessage((Activity) game.getContext(), bulk, score);
        if (msg.length() > 1) {
            game.showMessage(msg);
        }
        if ((bulk.getDescription() != null) && ShusanApplication.getSettings().soundEnabled) {game.worldState.skillSound.play();}

    }

    @Override
    public void onRefresh() {

    }

    /**
     * Handles a monster missing: it logs the miss and one line per counter. Setting stepCount to
     * 60 keeps drawOverlays() from writing the MP difference into statusText until stepCount drops
     * below 5.
     */
    @Override
    public void onItemRemoved(Encounter module, ActionResult result) {
        if(module == null){return;}
        if (hud != null) {hud.statusText = "";}
        hud.stepCount=60;
        String msg = result.extended ? game.getContext().getString(R.string.xcombat_result_monstermiss, module.getName()) : game.getContext().getString(R.string.combat_result_monstermiss, module.getName());
        addCombatLog(msg);
        if (result.counter1 != null)
        {
            addCombatLog(XorStringDecoder.decodeXor(""));
        }
        if (result.counter2 != null)
        {
            if (hud != null) {hud.statusText = "";}
            addCombatLog(ItemDescriptor.decode(""));
        }
        if (result.counter3 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter3));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng, name, result.count3));
        }
        if (result.counter4 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter4));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng, name, result.count4));
        }
        if (result.counter5 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter5));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng, name, result.count5));
        }
        if (result.counter6 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter6));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng, name, result.count6));
        }
        if (result.counter7 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter7));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng, name, result.count7));
        }
        if (result.counter8 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter8));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng, name, result.count8));
        }

    }

    @Override
    public void onSelect(ZoneState zone, Point point) {

    }

    /**
     * Merges the saves and opens the loot view for the result.
     */
    @Override
    public void onItemsRemoved(Collection<SaveState> saves, int score) {
        SaveState bulk = SaveState.mergeAll(saves, game.appComponent);
        game.showLoot(bulk);
    }

    /**
     * Handles a hit on the hero. extended and critical choose among four messages that name the
     * hero, the monster and the damage. Then come the counter lines and a line for the kill.
     */
    @Override
    public void onItemUpdated(Encounter module, ActionResult result) {

        String moduleName=module.getName();
        String msg = result.critical ? (result.extended ? game.getContext().getString(R.string.xcombat_result_mherohitcritical, game.gameConfig.database.getName(), moduleName, result.damage) : game.getContext().getString(R.string.combat_result_mherohitcritical, game.gameConfig.database.getName(), moduleName, result.damage)) : (result.extended ? game.getContext().getString(R.string.xcombat_result_mherohit, game.gameConfig.database.getName(), moduleName, result.damage) : game.getContext().getString(R.string.combat_result_mherohit, game.gameConfig.database.getName(), moduleName, result.damage));
        addCombatLog(msg);

        if (result.counter1 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter1));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng, name, result.count1));
        }
        if (result.counter2 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter2));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng, name, result.count2));
        }
        if (result.counter3 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter3));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng, name, result.count3));
        }
        if (result.counter4 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter4));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng, name, result.count4));
        }
        if (result.counter5 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter5));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng, name, result.count5));
        }
        if (result.counter6 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter6));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng, name, result.count6));
        }
        if (result.counter7 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter7));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng, name, result.count7));
        }
        if (result.counter8 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter8));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng, name, result.count8));
        }
        if (result.killed == true)
        {
            addCombatLog(game.getContext().getString(R.string.combat_result_herokillsmonster, moduleName));
        }


    }



    @Override
    public void onExit(MessageEvent message) {
        game.showRest(message);
    }


    @SuppressLint("SuspiciousIndentation")
    public void handleTouch(float deltatime) {
        if(hud==null){return;}
        if (Gdx.input.isTouched()) {

            final float curX = Gdx.input.getX();
            final float curY = Gdx.input.getY();
            clearHud();

            touchScreen.x = curX;
            // Screen y is flipped so the touch shares the bottom-left origin of screenCenter for
            // the angle.
            touchScreen.y = (Gdx.graphics.getHeight() - curY);

            screenCenter.x=Gdx.graphics.getWidth()/2;
            screenCenter.y=Gdx.graphics.getHeight()/2;



            // touches on the on-screen controls do not move the hero
            if(curX>Gdx.graphics.getWidth()*4/5&&curY>Gdx.graphics.getHeight()*3/4&&hud.buttonsVisible == false){return;}
            // With buttons visible the button column grows to the whole right fifth below the top
            // fifth. The bottom-left corner (left fifth, below 7/9 of the height) is also
            // reserved. On a 1080x1920 screen that is x below 216 with y above 1493.
            if(curX>Gdx.graphics.getWidth()*4/5&&curY>Gdx.graphics.getHeight()/5&&hud.buttonsVisible){return;}
            if(curX<Gdx.graphics.getWidth()/5&&curY>Gdx.graphics.getHeight()*7/9){return;}

            float angle = VectorMath.angleBetween(screenCenter,touchScreen);
            game.worldState.angle=angle;
            game.worldState.dragVector.x = (curX-Gdx.graphics.getWidth()/2);
            game.worldState.dragVector.y = -curY+Gdx.graphics.getHeight()/2;

            float drag = VectorMath.length(game.worldState.dragVector.x, game.worldState.dragVector.y);
            // The drag vector is scaled to the hero's speed, which keeps the direction and makes
            // the length independent of how far the finger is from the centre.
            float desiredVelocityX = (game.worldState.dragVector.x * game.worldState.speed / drag);
            float desiredVelocityY = (game.worldState.dragVector.y * game.worldState.speed / drag);

            // While paused, presses are throttled to one per 500 ms and alternate holdFlag. On the
            // second press the hud is shown 7 times in 10 (random value above 2). The method
            // returns before any movement.
            if (game.gameConfig.stats.paused) {
                if(canPressTouch()) {
                    if (holdFlag) {
                        Random rand = new Random();
                        int flag = rand.nextInt(10);
                        if(flag>2){hud.setHudVisible(true);holdFlag = false;}
                    } else {
                        holdFlag = true;
                    }
                }
                return;
            }
            holdFlag = false;
            // The hero's own velocity is the desired velocity scaled by 0.025 and clamped to ±5.2
            // per axis, so a desired 300 gives 7.5 and is clamped to 5.2. The body receives the
            // unscaled velocity.
            game.worldState.velocity.x = desiredVelocityX * 0.025f;
            game.worldState.velocity.y = 0.025f * desiredVelocityY;
            game.worldState.velocity.x = (5.2f < game.worldState.velocity.x) ? 5.2f : game.worldState.velocity.x;
            game.worldState.velocity.y = (5.2f < game.worldState.velocity.y) ? 5.2f : game.worldState.velocity.y;
            game.worldState.velocity.x = (-5.2f > game.worldState.velocity.x) ? -5.2f : game.worldState.velocity.x;
            game.worldState.velocity.y = (-5.2f > game.worldState.velocity.y) ? -5.2f : game.worldState.velocity.y;

            // unproject maps the raw touch point, which has a top-left origin, into world
            // coordinates for the move target.
            Vector3 vector = new Vector3(curX, curY, 0);
            camera.unproject(vector);
            game.worldState.target.x = vector.x;
            game.worldState.target.y = vector.y;
            game.worldState.maxX= 2000;
            game.worldState.maxY= 2000;
            game.worldState.state = Mover.MoveState.DRAG;
            game.worldState.body.setLinearVelocity(desiredVelocityX,desiredVelocityY);
            // Saves the tile and pixel position with y flipped. Pixel (352, 1248) in a 50-row zone
            // gives tile (11, 50 - 39) = (11, 11).
            game.gameConfig.database.position.x=(int)game.worldState.position.x/32;
            game.gameConfig.database.position.y=game.saveManager.bounds.height-(int)game.worldState.position.y/32;
            game.gameConfig.database.pixelPos.x=(int)game.worldState.position.x;
            game.gameConfig.database.pixelPos.y=(int)game.worldState.position.y;

            // The spawn timer restamps even when the app is busy, so a skipped save waits another
            // 133 seconds. The rest message goes out only on touches where the spawn timer is not
            // due.
            if(isSpawnDue())
            {
                if(ShusanApplication.busy==false)
                {saveGame(99);}
            }else
            {
                if(isRestDue()&&ShusanApplication.busy==false){game.timerHandler.sendEmptyMessage(10);}
            }
            // On the first frame of a touch, the tapped tile is checked for an encounter in the
            // player's zone. If there is none, a REST trigger is looked up in the current zone.
            // Either one stops a drag in progress, and closed encounters are ignored.
            if (Gdx.input.justTouched())
            {
                Vector3 touchPoint = new Vector3(curX, curY, 0);
                camera.unproject(touchPoint);
                touchTile.x=(int)touchPoint.x/32;
                touchTile.y=game.saveManager.bounds.height-(int)touchPoint.y/32;
                Encounter here = game.gameConfig.player.findNpcAt(touchTile);
                if (here == null) {
                    MessageEvent next = game.saveManager.findTriggerAt(touchTile);
                    if(next!= null && next.kind == EventKind.REST)
                    {
                        game.session.battle.showMessage(next);
                        if(game.worldState.state==Mover.MoveState.DRAG)
                        {
                            game.worldState.state = Mover.MoveState.IDLE;
                            game.worldState.body.setLinearVelocity(0,0);
                            game.worldState.velocity.x=0;
                            game.worldState.velocity.y=0;
                        }

                    }

                    return;
                }
                if(here.isClosed() == false) {
                    game.session.battle.engage(here, touchTile);
                    if(game.worldState.state==Mover.MoveState.DRAG)
                    {
                        game.worldState.state = Mover.MoveState.IDLE;
                        game.worldState.body.setLinearVelocity(0,0);
                        game.worldState.velocity.x=0;
                        game.worldState.velocity.y=0;
                    }
                }
            }
        }
    }


    /**
     * Switches to the linked zone, sets its hint, saves the hero's tile and pixel position against
     * the new zone's height, stops the hero and asks render() to rebuild the map on the next
     * frame.
     */
    @Override
    public void visitLink(ZoneState zone, Point oldPosition) {
        game.saveManager = zone;
        hintText= zone.zoneName.equals("") ? ""
                : game.saveManager.zoneName.equals(ItemDescriptor.decode("")) ? ""
                : game.saveManager.zoneName.contains(XorStringDecoder.decodeXor("")) ? ""
                : game.saveManager.zoneName.contains(ItemDescriptor.decode("")) ? ""
                : game.saveManager.zoneName.contains(XorStringDecoder.decodeXor("")) ? ""
                : game.saveManager.zoneName.contains(ItemDescriptor.decode("")) ? ""
                : game.saveManager.zoneName.contains(XorStringDecoder.decodeXor("")) ? ""
                : game.saveManager.zoneName.contains(ItemDescriptor.decode("")) ? ""
                : game.saveManager.zoneName.contains(XorStringDecoder.decodeXor("")) ? ""
                : game.saveManager.zoneName.contains(ItemDescriptor.decode("")) ? ""
                : game.saveManager.zoneName.contains(XorStringDecoder.decodeXor("")) ? ""
                : game.saveManager.zoneName.contains(ItemDescriptor.decode("")) ? ""
                : game.saveManager.zoneName.contains(XorStringDecoder.decodeXor("")) ? ""
                : game.saveManager.zoneName.contains(ItemDescriptor.decode("")) ? ""
                : game.saveManager.zoneName.contains(XorStringDecoder.decodeXor("")) ? ""
                : "";
        game.worldState.holdFlag = false;
        game.gameConfig.database.position.x=(int)game.worldState.position.x/32;
        game.gameConfig.database.position.y=game.saveManager.bounds.height-(int)game.worldState.position.y/32;
        game.gameConfig.database.pixelPos.x=(int)game.worldState.position.x;
        game.gameConfig.database.pixelPos.y=(int)game.worldState.position.y;
        if(game.worldState.body!=null){game.worldState.body.setLinearVelocity(0,0);}
        game.worldState.velocity.x=0;
        game.worldState.velocity.y=0;
        game.worldState.state = Mover.MoveState.IDLE;
        ShusanApplication.pendingRefresh=true;
    }

    @Override
    public void onActionSelected(ZoneState zone, Encounter module, Animator event) {

    }

    /**
     * Opens the loot view for a single entry.
     */
    @Override
    public void onItemRemoved(SaveState item) {
        game.showLoot(item);
    }

    @Override
    public void onItemFocused(Encounter module)
    {
        if(game.gameConfig.stats.paused)
        {
            hud.setButtonsVisible(true);
        }
        int th = module.getHp();
        int diff = lastMonsterHp-th;
        lastMonsterHp=th;
        if (diff > 0) {
            if(hud!=null){hud.infoText = XorStringDecoder.decodeXor("") + diff;hud.counter = 60;}
        }
        ShusanApplication.getInstance().pendingFlag=true;
        BreakPoint.SkillType action = module.getHandler();
        if (action == BreakPoint.SkillType.ITEM)
        {
            ShusanApplication.setTime(ShusanApplication.getTime()+1);
            ShusanApplication.setPendingEncounter(null);
            ShusanApplication.setActiveEncounter(null);
            game.session.items.refresh();
        }

        if(isSpawnDue())
        {
            if(ShusanApplication.busy==false)
            {saveGame(99);}
        }else if(isRestDue()&&ShusanApplication.busy==false){game.timerHandler.sendEmptyMessage(10);}

    }

    /**
     * Handles a monster hit. A null monster is ignored; otherwise the hit is logged with damage,
     * critical or not, followed by the counter lines in the second format.
     */
    @Override
    public void onItemMoved(Encounter module, ActionResult result) {
        if(module == null){return;}
        String name = module.getName();
        String msg = result.critical ? (result.extended ? game.getContext().getString(R.string.xcombat_result_monsterhitcritical, name, result.damage) : game.getContext().getString(R.string.combat_result_monsterhitcritical, name, result.damage)) : (result.extended ? game.getContext().getString(R.string.xcombat_result_monsterhit, name, result.damage) : game.getContext().getString(R.string.combat_result_monsterhit, name, result.damage));
        addCombatLog(msg);

        if (result.counter1 != null)
        {
            addCombatLog(XorStringDecoder.decodeXor(""));
        }
        if (result.counter2 != null)
        {
            addCombatLog(ItemDescriptor.decode(""));
        }
        if (result.counter3 != null)
        {
            String name2 = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter3));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng01, name2, result.count3));
        }
        if (result.counter4 != null)
        {
            String name2 = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter4));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng01, name2, result.count4));
        }
        if (result.counter5 != null)
        {
            String name2 = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter5));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng01, name2, result.count5));
        }
        if (result.counter6 != null)
        {
            String name2 = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter6));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng01, name2, result.count6));
        }
        if (result.counter7 != null)
        {
            String name2 = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter7));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng01, name2, result.count7));
        }
        if (result.counter8 != null)
        {
            String name2 = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter8));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng01, name2, result.count8));
        }

    }
    @Override
    public void onIndexChanged(int newValue) {
        if (ShusanApplication.getSettings().soundEnabled) {game.worldState.deathSound.play();}
        ShusanApplication.soundsMuted = false;
        addCombatLog(game.getContext().getString(R.string.combat_hero_dies, newValue)+ItemDescriptor.decode(""));

        game.mainHandler.sendEmptyMessage(11);
        game.worldState.position.x=game.gameConfig.database.pixelPos.x;
        game.worldState.position.y=game.gameConfig.database.pixelPos.y;
        if(game.worldState.body != null){game.worldState.body.setTransform(game.worldState.position.x, game.worldState.position.y,game.worldState.body.getAngle());}
        game.worldState.state = Mover.MoveState.IDLE;
        if(game.worldState.body != null){game.worldState.body.setLinearVelocity(0,0);}
        game.worldState.velocity.x=0;
        game.worldState.velocity.y=0;

        game.saveManager=game.gameConfig.player;
        String str = XorStringDecoder.decodeXor("")+game.saveManager.zoneName+ItemDescriptor.decode("");
        game.worldState.mapName = str;
        Vector2 touch = new Vector2(game.gameConfig.database.position.x*32,(game.saveManager.bounds.height*32)-(game.gameConfig.database.position.y*32));

        currentHero.position = touch;
        ShusanApplication.pendingRefresh=true;
    }

    @Override
    public void onActionCancelled(Encounter module) {

    }

    @Override
    public void onItemResized(Encounter module, ActionResult result)
    {
        game.worldState.state = Mover.MoveState.MOVE;

        if(game.gameConfig.stats.pendingTask!=null)
        {
            hud.buttonsVisible = true;
            hud.textX=(game.gameConfig.stats.pendingTask.position.x-game.gameConfig.stats.pendingTask.getConfig().size.width/2)*32-glyphLayout.width/2+game.gameConfig.stats.pendingTask.getConfig().size.width*12;
            hud.textY=(game.saveManager.bounds.height-game.gameConfig.stats.pendingTask.position.y-game.gameConfig.stats.pendingTask.getConfig().size.height/2)*32+game.gameConfig.stats.pendingTask.getConfig().size.height*32;
        }
        hud.infoText = "";
        String msg = result.extended ? game.getContext().getString(R.string.xcombat_result_heromiss) : game.getContext().getString(R.string.combat_result_heromiss);
        addCombatLog(msg);

        if (result.counter1 != null)
        {
            addCombatLog(ItemDescriptor.decode(""));
        }
        if (result.counter2 != null)
        {
            addCombatLog(XorStringDecoder.decodeXor(""));
        }
        if (result.counter3 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter3));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng01, name, result.count3));
        }
        if (result.counter4 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter4));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng01, name, result.count4));
        }
        if (result.counter5 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter5));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng01, name, result.count5));
        }
        if (result.counter6 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter6));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng01, name, result.count6));
        }
        if (result.counter7 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter7));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng01, name, result.count7));
        }
        if (result.counter8 != null)
        {
            String name = game.getContext().getString(SkillInfoActivity.getSkillNameRes(result.counter8));
            addCombatLog(game.getContext().getString(R.string.combat_result_herohitjineng01, name, result.count8));
        }

    }

    /**
     * Shows the label built for one collected entry.
     */
    @Override
    public void onItemAdded(SaveState item) {
        String msg = CombatDialogs.buildLabel((Activity) game.getContext(), item);
        game.showMessage(msg);
    }

    @Override
    public void onHover(ZoneState zone, Point point) {

    }

    /**
     * Refills tileSprites for the current zone. When the zone name test matches, only the first
     * member of each group is used, and it gets a texture for every monster whose name matches its
     * type ignoring case. Otherwise every name listed in each group is looked up exactly. Both
     * paths size textures at 32 pixels per cell. This method does not dispose old textures;
     * render() disposes them before calling it.
     */
    public void buildCombatSprites() {
        if (game.saveManager == null) { return; }
        if(tileSprites!=null)
        {
        tileSprites.clear();
        }

        // 生成新贴图;
        if (game.saveManager.zoneName.contains(ItemDescriptor.decode(""))) {
            for (BattleGroup g : game.saveManager.npcs) {
                for (Encounter  e : g.members)
                {
                    ArrayList<BreakPoint> list = game.appComponent.monsters.findByNameIgnoreCase(e.getConfig().type.getName());
                    int tileHeight=e.getConfig().size.height*32;
                    int tileWidth=e.getConfig().size.width*32;
                    for(BreakPoint b: list)
                    {
                        Texture texture=loadTexture(b.basePath,tileWidth,tileHeight);
                        TextureEntry st = new TextureEntry(b.namePrefix.getValue(),b.label.text(),texture,b.title);
                        tileSprites.add(st);
                    }
                    break;
                }
            }
        } else {
            for (BattleGroup g : game.saveManager.npcs) {
                String tiles[] = g.names;
                for (final String p : tiles) {
                    BreakPoint b = game.appComponent.monsters.get(p);
                    GridSize size = b.size;
                    int tileHeight=size.height*32;
                    int tileWidth=size.width*32;
                    Texture texture=loadTexture(b.basePath,tileWidth,tileHeight);
                    TextureEntry st = new TextureEntry(b.namePrefix.getValue(),b.label.text(),texture,b.title);
                    tileSprites.add(st);
                }

            }
        }
    }

    @Override
    public void visitNodes(Point from, Point to) {

    }

    @Override
    public void onRelease(ZoneState zone, Point point) {

    }

    @Override
    public void onRefresh2() {

    }

    @Override
    public void onPause2(MessageEvent message) {

    }

    @Override
    public void onPress(ZoneState zone, Encounter module) {

    }

}
