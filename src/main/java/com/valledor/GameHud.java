/*
 * Builds and runs a scene2d heads-up display on a FillViewport stage. It holds coloured bars drawn
 * over frame buttons, four text labels, a four-way pad, two left-edge buttons and a column of
 * action buttons, each wired to a listener that receives this HUD and the game's world state. Each
 * frame the caller runs updateStage, which acts the stage and, at most every 50 ms, runs
 * updateGame, and then drawStage. updateGame copies hero and target stats into the labels and
 * swaps button drawables by flag. In paused mode it aims the world state at the pending target;
 * otherwise it turns the pixel position into a tile and reacts to NPCs, encounters and triggers
 * there. Timestamp gates throttle repeated actions, and dispose releases the textures, stage, skin
 * and font.
 */
package com.valledor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.dalrodex.jianrpg2.ShusanApplication;

public class GameHud implements Disposable {

    /**
     * Scratch point reused by updateGame to hold the tile being looked up, so no Point is
     * allocated per call; getTilePos hands out this same live object.
     */
    private Point tilePos = new Point(0, 0);
    /**
     * Mirrored by setButtonsVisible and read by updateGame to choose which drawables pushStyle
     * shows.
     */
    public boolean buttonsVisible;
    public String hintText = "";
    public String statusText = "";
    public String infoText = "";
    public boolean paused = false;
    public float elapsed = 0;
    public float scale = 0.0f;
    public int counter=0;
    public int stepCount=0;
    public int maxValue=500;
    /**
     * One font shared by all four labels, so the 0.8 scale set in the constructor applies to every
     * label; dispose releases it last.
     */
    private BitmapFont font = new BitmapFont();
    /**
     * Shows the hero's MP and maximum MP, filled in and re-centred by updateGame.
     */
    public Label statsLabel = new Label("", new Label.LabelStyle(font, null));
    /**
     * Shows the hero's HP and strength, one line below statsLabel.
     */
    public Label detailLabel = new Label("", new Label.LabelStyle(font, null));
    /**
     * Shows the pending target's MP over the top bar; hidden when there is no target.
     */
    public Label targetLabel = new Label("", new Label.LabelStyle(font, null));
    /**
     * Shows the hero's name on the highest of the three bottom bars.
     */
    public Label  titleLabel = new Label("",  new Label.LabelStyle(font, null));
    public String statsText ="";
    public String detailText ="";
    public String targetText = "";
    public String  titleText = "";
    /**
     * Source of the world state, game config, save manager and message handler that updateGame
     * reads and writes; dispose also disposes it.
     */
    private MainGame game;
    /**
     * Millisecond timestamps from System.currentTimeMillis, each owned by one gate method;
     * starting at 0, the first call of every gate passes.
     */
    public long lastInputTime = 0;
    public long lastMoveTime = 0;
    public long lastHitTime = 0;
    public long lastPushTime = 0;
    public long lastWarnTime = 0;
    public boolean finished = false;
    /** Where GameScreen draws the damage text (infoText) over the target. */
    public float textX, textY;

    private Texture backgroundTexture;
    /**
     * Shared with the stage's FillViewport, which keeps the world size's aspect ratio and fills
     * the screen, cropping any overflow.
     */
    private OrthographicCamera camera;
    public Stage stage;
    private TextureAtlas atlas;
    /**
     * Built on the atlas and filled with named textures in the constructor; every button style
     * fetches its drawables from it by those names.
     */
    private Skin skin;
	
	/**
	 * The coloured bars are plain images placed a few pixels inside their frame buttons, so each
	 * sits within its frame.
	 */
	public Image upImage;
	public Image topImage;
	public Image bottomImage;
	public Image rightImage;
	/**
	 * Frame of the top bar; setHudVisible shows or hides it together with rightImage.
	 */
	public ImageButton pauseButton;

    /**
     * Eighteen textures in up/down pairs: odd ones fall back to light grey and even ones to grey,
     * and each is registered in the skin under a name so styles can fetch it as a drawable.
     */
    public Texture texture1;
    private Texture texture2;
    private Texture texture3;
    private Texture texture4;
    private Texture texture5;
    private Texture texture6;
    
    
    private Texture texture7;
    private Texture texture8;
    private Texture texture9;
    private Texture texture10;
    private Texture texture11;
    private Texture texture12;
    
    
    private Texture texture13;
    private Texture texture14;
    private Texture texture15;
    private Texture texture16;
    private Texture texture17;
    private Texture texture18;
    
    /**
     * Placed at (-100, -100) with size 100, which lies entirely below and left of the stage's
     * world origin.
     */
    public SpriteActor spriteActor;
    /**
     * Right-edge column holding the seven action buttons, one per row.
     */
    private Table buttonTable;
    /**
     * Styles for the action buttons; a pressed offset of 1 and -1 shifts the content one unit
     * right and down while held.
     */
    private ButtonStyle moveStyle1;
    private ButtonStyle moveStyle2;
    private ButtonStyle moveStyle3;
    private ButtonStyle lowerStyle;
    private ButtonStyle upperLeftStyle;
    private ButtonStyle moveStyle6;
    
    
    private ButtonStyle pushStyle;
    private ButtonStyle pushStyle2;
    private ButtonStyle pushStyle3;
    private ButtonStyle pushStyle4;
    
    
    private ButtonStyle bottomStyle;
    private ButtonStyle topStyle;
    private ButtonStyle rightStyle;
    private ButtonStyle leftStyle;
    private Button bottomButton;
    private Button topButton;
    private Button rightButton;
    private Button leftButton;
    private Button lowerLeftButton;
    private Button upperLeftButton;
    private Button actionButtonA;
    private Button actionButtonB;
    
    
    private Button actionButtonC;
    private Button actionButtonD;
    private Button actionButtonE;
    private Button actionButtonF;
    private Button actionButtonG;



    /**
     * Scratch vector for the target's pixel position, reused across updateGame calls instead of
     * allocated each time.
     */
    private Vector2 tmpVector = new Vector2(0,0);
    /**
     * canStep records its last pass here and counts passes in stepsTaken; updateGame skips
     * movement handling until three passes have occurred.
     */
    public long lastStepTime = 0;
    public long stepsTaken = 0;
    
    /**
     * Builds every actor in an order that matters: the textures must be added to the skin before
     * any style calls getDrawable, since a missing name throws. Listeners are attached before the
     * stage becomes the input processor, and the visibility calls run last. bottomPos is a zero
     * origin from which the four-way pad and left buttons are offset.
     */
    public GameHud(final MainGame mainGame) {
        Vector2 bottomPos = new Vector2(0,0);
        game = mainGame;
        this.font.getData().setScale(0.8f);
		// Screen aspect ratio, used to give the camera a height of 10 with a width in proportion.
		float ratio = (float)Gdx.graphics.getWidth()/Gdx.graphics.getHeight();
		camera = new OrthographicCamera();
		camera.setToOrtho(false, ratio*10f, 10f);
		// The viewport's world size comes from the game, so every position below is in those world
		// units.
		this.stage = new Stage(new FillViewport(mainGame.worldWidth, mainGame.worldHeight, camera));
		Stage spareStage = new Stage(new FillViewport(mainGame.worldWidth, mainGame.worldHeight, camera));
		spareStage.dispose();
		// The helper returns an empty atlas if the file cannot be loaded, leaving the skin to be
		// filled only by the textures added below.
		this.atlas = atlas(RuleRunner.xorDecode(""));
		this.skin = new Skin(this.atlas);
        // Red bar inside the lowest-but-one frame; it is offset 3 right and 5 up from that frame.
        upImage = new Image(texture(Color.RED, Gdx.files.internal(
                Rules.text(""
        ))));
        Texture textureTop =
                texture(Color.DARK_GRAY, Gdx.files.internal(
                        RuleRunner.xorDecode(""
                        )));
        TextureRegion textureRegionTop = new TextureRegion(textureTop);
        TextureRegionDrawable drawable = new TextureRegionDrawable(textureRegionTop);
        ImageButton textButtonTop = new ImageButton(drawable);
        // Centres the frame: with worldWidth 480 and a 64-wide frame, x = 240 − 32 = 208. Its y
        // equals its own height, so it sits directly on top of the bottom frame.
        textButtonTop.setX(mainGame.worldWidth/2-textButtonTop.getWidth()/2);
        textButtonTop.setY(textButtonTop.getHeight());
        upImage.setX(textButtonTop.getX()+3);
        upImage.setY(textButtonTop.getY()+5);
        
        
        

        // Blue bar, in the frame stacked above the red one.
        topImage = new Image(texture(Color.BLUE, Gdx.files.internal(
        Rules.text("")
        )));
        Texture textureTop1 = 
        texture(Color.DARK_GRAY, Gdx.files.internal(
                RuleRunner.xorDecode(""
        )));
        TextureRegion textureRegionTop1 = new TextureRegion(textureTop1);
        TextureRegionDrawable drawable1 = new TextureRegionDrawable(textureRegionTop1);
        ImageButton textButtonTop1 = new ImageButton(drawable1);
        textButtonTop1.setX(mainGame.worldWidth/2-textButtonTop1.getWidth()/2);
        // Stacks this frame on the previous one: y is the height of the first frame plus its own
        // height.
        textButtonTop1.setY(textButtonTop.getHeight()+textButtonTop1.getHeight());
        topImage.setX(textButtonTop1.getX()+3);
        topImage.setY(textButtonTop1.getY()+5);
        
        
        // Green bar, in the frame placed at y = 0 along the bottom edge.
        bottomImage = new Image(texture(Color.GREEN, Gdx.files.internal(
                Rules.text(""
                ))));
                Texture textureTop2 = 
                        texture(Color.DARK_GRAY, Gdx.files.internal(
                                RuleRunner.xorDecode(""
                        )));
                TextureRegion textureRegionTop2 = new TextureRegion(textureTop2);
                TextureRegionDrawable drawable2 = new TextureRegionDrawable(textureRegionTop2);
                ImageButton textButtonTop2 = new ImageButton(drawable2);
                textButtonTop2.setX(mainGame.worldWidth/2-textButtonTop.getWidth()/2);
                textButtonTop2.setY(0);
                bottomImage.setX(textButtonTop2.getX()+3);
                bottomImage.setY(textButtonTop2.getY()+5);
                
        // Orange bar, in the frame near the top edge.
        rightImage = new Image(texture(Color.ORANGE, Gdx.files.internal(
                Rules.text(""))));
        
        Texture textureRight = 
                texture(Color.DARK_GRAY, Gdx.files.internal(
                        RuleRunner.xorDecode(""
                        )));
        TextureRegion textureRegionRight = new TextureRegion(textureRight);
        TextureRegionDrawable drawable3 = new TextureRegionDrawable(textureRegionRight);
        pauseButton = new ImageButton(drawable3);
        pauseButton.setX(mainGame.worldWidth/2-pauseButton.getWidth()/2);
        // Placed 25 units below the top of the world; the target label at worldHeight − 22 falls
        // over this bar.
        pauseButton.setY(mainGame.worldHeight-25);
        rightImage.setX(pauseButton.getX()+5);
        rightImage.setY(pauseButton.getY()+5);

        // Each call tries to load the named file and, if that fails, returns a 64×64 square of the
        // given colour.
        this.texture1 = texture(Color.LIGHT_GRAY, Rules.text(""));
        this.texture2 = texture(Color.GRAY, RuleRunner.xorDecode(""));
        this.texture3 = texture(Color.LIGHT_GRAY, Rules.text(""));
        this.texture4 = texture(Color.GRAY, RuleRunner.xorDecode(""));
        this.texture5 = texture(Color.LIGHT_GRAY, Rules.text(""));
        this.texture6 = texture(Color.GRAY, RuleRunner.xorDecode(""));
        
        
        
        this.texture7 = texture(Color.LIGHT_GRAY, Rules.text(""));
        this.texture8 = texture(Color.GRAY, RuleRunner.xorDecode(""));
        
        this.texture9 = texture(Color.LIGHT_GRAY, Rules.text(""));
        this.texture10 = texture(Color.GRAY, RuleRunner.xorDecode(""));
        this.texture11 = texture(Color.LIGHT_GRAY, Rules.text(""));
        this.texture12 = texture(Color.GRAY, RuleRunner.xorDecode(""));
        
        this.texture13 = texture(Color.LIGHT_GRAY, Rules.text(""));
        this.texture14 = texture(Color.GRAY, RuleRunner.xorDecode(""));
        this.texture15 = texture(Color.LIGHT_GRAY, Rules.text(""));
        this.texture16 = texture(Color.GRAY, RuleRunner.xorDecode(""));
        this.texture17 = texture(Color.LIGHT_GRAY, Rules.text(""));
        this.texture18 = texture(Color.GRAY, RuleRunner.xorDecode(""));
        
        
        // Registers one string resource first, then the eighteen textures under their names;
        // Skin.getDrawable later wraps a registered texture in a region drawable on request.
        this.skin.add(Rules.text(""), RuleRunner.xorDecode(""));
        this.skin.add(Rules.text(""), texture1);
        this.skin.add(RuleRunner.xorDecode(""), texture2);
        this.skin.add(Rules.text(""), texture3);
        this.skin.add(RuleRunner.xorDecode(""), texture4);
        this.skin.add(Rules.text(""), texture5);
        this.skin.add(RuleRunner.xorDecode(""), texture6);

        this.skin.add(Rules.text(""), texture7);
        this.skin.add(RuleRunner.xorDecode(""), texture8);
        
        
        this.skin.add(Rules.text(""), texture9);
        this.skin.add(RuleRunner.xorDecode(""), texture10);
        this.skin.add(Rules.text(""), texture11);
        this.skin.add(RuleRunner.xorDecode(""), texture12);
        
        this.skin.add(Rules.text(""), texture13);
        this.skin.add(RuleRunner.xorDecode(""), texture14);

        this.skin.add(Rules.text(""), texture15);
        this.skin.add(RuleRunner.xorDecode(""), texture16);
        
        this.skin.add(Rules.text(""), texture17);
        this.skin.add(RuleRunner.xorDecode(""), texture18);
        
        
        
        this.spriteActor = new SpriteActor();
        float width = 100;
        float height = 100;
        spriteActor.setBounds(-100, -100, width, height);
        // 64×64 table anchored 66 units from the right edge (64 wide plus a 2-unit margin) at y =
        // 190; its rows stack the buttons.
        this.buttonTable = new Table(this.skin);
        this.buttonTable.setBounds((mainGame.worldWidth -64-2), 190, 64, 64);
        //move style 1
        this.moveStyle1 = new ButtonStyle();
        this.moveStyle1.up = this.skin.getDrawable(Rules.text(""));
        this.moveStyle1.down = this.skin.getDrawable(RuleRunner.xorDecode(""));
        this.moveStyle1.pressedOffsetX = 1.0f;
        this.moveStyle1.pressedOffsetY = -1.0f;
        //move style 2
        this.moveStyle2 = new ButtonStyle();
        this.moveStyle2.up = this.skin.getDrawable(Rules.text(""));
        this.moveStyle2.down = this.skin.getDrawable(RuleRunner.xorDecode(""));
        this.moveStyle2.pressedOffsetX = 1.0f;
        this.moveStyle2.pressedOffsetY = -1.0f;

        this.moveStyle3 = new ButtonStyle();
        this.moveStyle3.up = this.skin.getDrawable(Rules.text(""));
        this.moveStyle3.down = this.skin.getDrawable(RuleRunner.xorDecode(""));
        this.moveStyle3.pressedOffsetX = 1.0f;
        this.moveStyle3.pressedOffsetY = -1.0f;

        this.lowerStyle = new ButtonStyle();
        this.lowerStyle.up = this.skin.getDrawable(Rules.text(""));
        this.lowerStyle.down = this.skin.getDrawable(RuleRunner.xorDecode(""));
        this.lowerStyle.pressedOffsetX = 1.0f;
        this.lowerStyle.pressedOffsetY = -1.0f;



        this.upperLeftStyle = new ButtonStyle();
        this.upperLeftStyle.up = this.skin.getDrawable(Rules.text(""));
        this.upperLeftStyle.down = this.skin.getDrawable(RuleRunner.xorDecode(""));
        this.upperLeftStyle.pressedOffsetX = 1.0f;
        this.upperLeftStyle.pressedOffsetY = -1.0f;



        this.moveStyle6 = new ButtonStyle();
        this.moveStyle6.up = this.skin.getDrawable(Rules.text(""));
        this.moveStyle6.down = this.skin.getDrawable(RuleRunner.xorDecode(""));
        this.moveStyle6.pressedOffsetX = 1.0f;
        this.moveStyle6.pressedOffsetY = -1.0f;
        
        
        // pushStyle and pushStyle2 have their drawables replaced on every updateGame call; a
        // Button reads its style whenever it draws, so the swap shows without building new
        // buttons.
        this.pushStyle = new ButtonStyle();
        this.pushStyle.up = this.skin.getDrawable(Rules.text(""));
        this.pushStyle.down = this.skin.getDrawable(RuleRunner.xorDecode(""));
        this.pushStyle.pressedOffsetX = 1.0f;
        this.pushStyle.pressedOffsetY = -1.0f;
        
        this.pushStyle2 = new ButtonStyle();
        this.pushStyle2.up = this.skin.getDrawable(Rules.text(""));
        this.pushStyle2.down = this.skin.getDrawable(RuleRunner.xorDecode(""));
        this.pushStyle2.pressedOffsetX = 1.0f;
        this.pushStyle2.pressedOffsetY = -1.0f;
        
        this.pushStyle3 = new ButtonStyle();
        this.pushStyle3.up = this.skin.getDrawable(Rules.text(""));
        this.pushStyle3.down = this.skin.getDrawable(RuleRunner.xorDecode(""));
        this.pushStyle3.pressedOffsetX = 1.0f;
        this.pushStyle3.pressedOffsetY = -1.0f;
        
        
        this.pushStyle4 = new ButtonStyle();
        this.pushStyle4.up = this.skin.getDrawable(Rules.text(""));
        this.pushStyle4.down = this.skin.getDrawable(RuleRunner.xorDecode(""));
        this.pushStyle4.pressedOffsetX = 1.0f;
        this.pushStyle4.pressedOffsetY = -1.0f;
        
        
        // Four-way pad styles, pressed offset 2 units rather than 1.
        this.bottomStyle = new ButtonStyle();
        this.bottomStyle.up = this.skin.getDrawable(Rules.text(""));
        this.bottomStyle.down = this.skin.getDrawable(RuleRunner.xorDecode(""));
        this.bottomStyle.pressedOffsetX = 2.0f;
        this.bottomStyle.pressedOffsetY = -2.0f;




        this.topStyle = new ButtonStyle();
        this.topStyle.up = this.skin.getDrawable(Rules.text(""));
        this.topStyle.down = this.skin.getDrawable(RuleRunner.xorDecode(""));
        this.topStyle.pressedOffsetX = 2.0f;
        this.topStyle.pressedOffsetY = -2.0f;




        this.rightStyle = new ButtonStyle();
        this.rightStyle.up = this.skin.getDrawable(Rules.text(""));
        this.rightStyle.down = this.skin.getDrawable(RuleRunner.xorDecode(""));
        this.rightStyle.pressedOffsetX = 2.0f;
        this.rightStyle.pressedOffsetY = -2.0f;




        this.leftStyle = new ButtonStyle();
        this.leftStyle.up = this.skin.getDrawable(Rules.text(""));
        this.leftStyle.down = this.skin.getDrawable(RuleRunner.xorDecode(""));
        this.leftStyle.pressedOffsetX = 2.0f;
        this.leftStyle.pressedOffsetY = -2.0f;


        // 70×70 pad buttons measured from bottomPos: left at x 5, bottom at 80, right at 165, all
        // at y 5, with up at (85, 85) above bottom.
        this.bottomButton = new Button(this.bottomStyle);
        this.bottomButton.setBounds(
                bottomPos.x + 80, bottomPos.y + 5, 70, 70);
        this.topButton = new Button(this.topStyle);
        this.topButton.setBounds(
                bottomPos.x + 85, bottomPos.y + 85, 70, 70);
        this.rightButton = new Button(this.rightStyle);
        this.rightButton.setBounds(
                bottomPos.x + 165, bottomPos.y + 5, 70, 70);
        this.leftButton = new Button(this.leftStyle);
        this.leftButton.setBounds(
                bottomPos.x + 5, bottomPos.y + 5, 70, 70);


        // Two 60×60 buttons at the left edge, one above the other; updateGame shows the upper one
        // only while the game is paused.
        this.lowerLeftButton = new Button(this.lowerStyle);
        this.lowerLeftButton.setBounds(
                bottomPos.x + 2, bottomPos.y, 60, 60);
        this.upperLeftButton = new Button(this.upperLeftStyle);
        this.upperLeftButton.setBounds(
                bottomPos.x + 2, bottomPos.y + 65, 60, 60);
       
        
        
        
        
        
        // Action buttons take their size from their styles' drawables; the table lays them out.
        this.actionButtonA = new Button(this.moveStyle1);
        this.actionButtonB = new Button(this.moveStyle2);
        
        this.actionButtonC = new Button(this.moveStyle3);        
        this.actionButtonD = new Button(this.pushStyle);
        this.actionButtonE = new Button(this.pushStyle2);
        this.actionButtonF = new Button(this.pushStyle3);
        this.actionButtonG = new Button(this.pushStyle4);


        // Each listener gets this HUD and the same world-state object, so presses act on the state
        // that updateGame reads.
        this.lowerLeftButton.addListener(new ModeClickListener(this, mainGame.worldState));
        this.upperLeftButton.addListener(new PauseClickListener(this, mainGame.worldState));
        this.actionButtonA.addListener(new ActionClickListener(this, mainGame.worldState));
        this.actionButtonB.addListener(new ActionButtonListener(this, mainGame.worldState));
        this.actionButtonC.addListener(new MenuClickListener(this, mainGame.worldState));
        //隐藏按钮
        this.actionButtonD.addListener(new ToggleMenuListener(this, mainGame.worldState));
        //声音
        this.actionButtonE.addListener(new SoundToggleListener(this, mainGame.worldState));
        this.actionButtonF.addListener(new ButtonClickListener(this, mainGame.worldState));
        this.actionButtonG.addListener(new ItemButtonListener(this, mainGame.worldState));
        this.leftButton.addListener(new DpadLeftListener(this, mainGame.worldState));
        this.bottomButton.addListener(new DpadDownListener(this, mainGame.worldState));
        this.topButton.addListener(new DpadUpListener(this, mainGame.worldState));
        this.rightButton.addListener(new DpadRightListener(this, mainGame.worldState));
        // Each row() starts a new row, so the buttons stack vertically from the top in the order
        // E, A, B, C, F, G, D.
        this.buttonTable.row();

        this.buttonTable.add(this.actionButtonE);
        this.buttonTable.row();
        this.buttonTable.add(this.actionButtonA);
        this.buttonTable.row();
        this.buttonTable.add(this.actionButtonB);
        this.buttonTable.row();
        this.buttonTable.add(this.actionButtonC);
        this.buttonTable.row();
        this.buttonTable.add(this.actionButtonF);
        this.buttonTable.row();
        this.buttonTable.add(this.actionButtonG);
        this.buttonTable.row();
        this.buttonTable.add(this.actionButtonD);
        // Fixed label width; updateGame sets each label's x from its text length on every update.
        this.statsLabel.setWidth(300);
        this.statsLabel.setText("");
        this.detailLabel.setWidth(300);
        this.detailLabel.setText("");
        this.targetLabel.setWidth(300);
        this.targetLabel.setText("");
        this.titleLabel.setWidth(300);
        this.titleLabel.setText("");

        // Routes input to the stage, replacing any earlier processor; the listeners above only
        // fire through it.
        Gdx.input.setInputProcessor(this.stage);
        
        // Add order is draw order: each frame is added after its bar, so it draws over it, and
        // later actors are hit-tested first.
        this.stage.addActor(topImage);
        this.stage.addActor(textButtonTop1);
        this.stage.addActor(upImage);
        this.stage.addActor(textButtonTop);
        this.stage.addActor(bottomImage);
        this.stage.addActor(textButtonTop2);
        this.stage.addActor(rightImage);
        this.stage.addActor(pauseButton);
        this.stage.addActor(this.lowerLeftButton);
        this.stage.addActor(this.upperLeftButton);
        this.stage.addActor(this.statsLabel);
        this.stage.addActor(this.detailLabel);
        this.stage.addActor(this.targetLabel);
        this.stage.addActor(this.titleLabel);
        this.stage.addActor(this.buttonTable);
        this.stage.addActor(this.leftButton);
        this.stage.addActor(this.bottomButton);
        this.stage.addActor(this.topButton);
        this.stage.addActor(this.rightButton);
        // Starts with the top bar hidden; buttonsVisible is still false here, so A, B, C, E and F
        // start hidden while D and G stay visible.
        this.setHudVisible(false);
        this.setButtonsVisible(this.buttonsVisible);
    }

    /**
     * Gate: passes at most once per 1000 ms and counts each pass. Only a passing call records the
     * time, so rejected calls do not extend the wait: with lastStepTime 4200 a call at 5000 fails
     * and a call at 5200 passes.
     */
    private boolean canStep() {
        long now = System.currentTimeMillis();
        if (now - lastStepTime < 1000) return false;
        lastStepTime = now;
        stepsTaken++;
        return true;
    }
    /**
     * Passes at most once per 1000 ms; updateGame uses it to limit resetPosition while paused with
     * a target.
     */
    private boolean canAct() {
          long now = System.currentTimeMillis();
          if (now - lastMoveTime < 1000) return false;
          lastMoveTime = now;
          return true;
      }
    /**
     * Passes at most once per 50 ms, which caps updateGame at about 20 runs per second whatever
     * the frame rate.
     */
    private boolean canTouchInput() {
       long now = System.currentTimeMillis();
       if (now - lastInputTime < 50) return false;
       lastInputTime = now;
       return true;
    }
    /**
     * Passes at most once per 4000 ms; its only caller, resetPosition, ignores the result, so the
     * call merely stamps the time when four seconds have passed.
     */
    private boolean canHit() {
        long now = System.currentTimeMillis();
        if (now - lastHitTime < 4000) return false;
        lastHitTime = now;
        return true;
    }
    /**
     * Toggles five of the seven action buttons; D and G are not touched, so they remain as they
     * are.
     */
    public void setButtonsVisible(boolean visible) {
        this.actionButtonB.setVisible(visible);
        this.actionButtonA.setVisible(visible);
        this.actionButtonC.setVisible(visible);
        this.actionButtonE.setVisible(visible);
        this.actionButtonF.setVisible(visible);
        this.buttonsVisible = visible;
    }
    /**
     * Passes at most once per 800 ms; gates the message sent while a target is pending.
     */
    private boolean canPush() {
           long now = System.currentTimeMillis();
           if (now - lastPushTime < 800) return false;
           lastPushTime = now;
           return true;
       }
    /**
     * Passes at most once per 2000 ms; gates the low-MP message.
     */
    private boolean canWarn() {
          long now = System.currentTimeMillis();
          if (now - lastWarnTime < 2000) return false;
          lastWarnTime = now;
          return true;
      }

    /**
     * Releases the game, then the textures reachable through stage actors, then the texture
     * fields, and finally the stage, skin and font.
     */
    @Override
    public void dispose() {
        this.game.dispose();
        if (backgroundTexture != null) {
            backgroundTexture.dispose();
        }
        // the bars and their frames hold their textures only through their actors on the stage
        for (Actor actor : this.stage.getActors()) {
            // The casts require every top-level Image and ImageButton to hold a
            // TextureRegionDrawable. getActors lists only the stage's direct children, so the
            // table's buttons are not visited, and plain Buttons and Labels fall through both
            // checks.
            if (actor instanceof Image) ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion().getTexture().dispose();
            if (actor instanceof ImageButton) ((TextureRegionDrawable) ((ImageButton) actor).getStyle().imageUp).getRegion().getTexture().dispose();
        }
        // Every texture field is assigned in the constructor, so none is null here.
        for (Texture texture : new Texture[] {texture1, texture2, texture3, texture4, texture5, texture6, texture7, texture8, texture9,
                texture10, texture11, texture12, texture13, texture14, texture15, texture16, texture17, texture18}) {
            texture.dispose();
        }
        this.stage.dispose();
        this.skin.dispose(); // with its atlas
        this.font.dispose();
    }

    /**
     * Shows or hides the top bar and its frame together.
     */
    public void setHudVisible(boolean visible) {
        this.rightImage.setVisible(visible);
        this.pauseButton.setVisible(visible);
    }

    /**
     * Clears the world state's idle time and stamps the four-second hit gate if it has expired.
     */
    public void resetPosition() {
        game.worldState.idleTime = 0.0f;
        canHit();
    }

    public void drawStage() {
        this.stage.draw();
    }
    /**
     * Stage.act() advances actors by the frame delta capped at 1/30 s. The given deltaTime is
     * passed on only when the 50 ms input gate lets updateGame run; it is the latest frame's
     * delta, not the time since the last run.
     */
    public void updateStage(float deltaTime) {
        this.stage.act();

       if(canTouchInput())
      {
          updateGame(deltaTime);
      }
    }
    /**
     * Static accessors hand out the HUD's live objects, not copies.
     */
    public static MainGame getGame(GameHud hud) {
        return hud.game;
    }
    public static Skin getSkin(GameHud hud) {
            return hud.skin;
        }
    /** A texture whose file name is hidden (blank) cannot load: a plain square of one colour stands for it. */
    public static Texture texture(Color colour, FileHandle file) {
        try {
            return new Texture(file);
        } catch (GdxRuntimeException e) {
            Pixmap square = new Pixmap(64, 64, Pixmap.Format.RGBA8888);
            square.setColor(colour);
            square.fill();
            Texture texture = new Texture(square);
            square.dispose();
            return texture;
        }
    }

    /**
     * Resolves the name as an internal file before loading.
     */
    public static Texture texture(Color colour, String file) {
        return texture(colour, Gdx.files.internal(file));
    }

    /** The HUD's atlas has a hidden name too: an empty atlas stands for it. */
    private static TextureAtlas atlas(String file) {
        try {
            return new TextureAtlas(file);
        } catch (GdxRuntimeException e) {
            return new TextureAtlas();
        }
    }

    public static Point getTilePos(GameHud hud) {
        return hud.tilePos;
    }
    /**
     * Returns the live style, so changes made through it alter lowerLeftButton at its next draw.
     */
    public static ButtonStyle getLowerStyle(GameHud hud) {
            return hud.lowerStyle;
        }
    /**
     * Runs at most every 50 ms via updateStage. It refreshes the labels and swapped drawables,
     * then returns early on a dead hero, a missing save manager, a locked world or fewer than
     * three step passes. After that it either aims at the paused target or handles the tile the
     * hero has just entered, and finally writes the hero's position back unless it is IDLE.
     */
    public void updateGame(float deltaTime)
      {
        // Called first so stepsTaken keeps counting even on calls that return early.
        canStep();
          GameState hero = game.gameConfig.database;
          // A dead hero is halted both in the physics body and in the world-state velocity, and
          // the labels are left untouched.
          if (!hero.isAlive()) {
              game.worldState.state = Mover.MoveState.IDLE;
              game.worldState.body.setLinearVelocity(0.0f, 0.0f);
              game.worldState.velocity.x = 0.0f;
              game.worldState.velocity.y = 0.0f;
              return;
          }



          this.titleText = game.gameConfig.database.getName() + Rules.text("") + "";
          this.titleLabel.setText(this.titleText);
          // Rough centring at about 3 units per character either side: a 10-character title starts
          // 30 left of centre, x = 210 when worldWidth is 480.
          this.titleLabel.setPosition(this.game.worldWidth/2-this.titleText.length()*3, 37);
          
          this.statsText =
          game.gameConfig.database.getMp() + RuleRunner.xorDecode("") + game.gameConfig.database.getMaxMp();
          this.detailText =
          game.gameConfig.database.getHp() + Rules.text("") +  
          game.gameConfig.database.getStrength();


        this.statsLabel.setText(this.statsText);
        float statmp = (this.statsText.length()*3);
        this.statsLabel.setPosition(this.game.worldWidth/2 -statmp , 18);
        this.detailLabel.setText(this.detailText);
        float detailXPos = (this.detailText.length()*3);
        this.detailLabel.setPosition(this.game.worldWidth/2-detailXPos, 0);
        // A pending target shows its MP over the top bar; with none, the label is hidden.
        BattleUnit battleUnit = this.game.gameConfig.stats.pendingTask;
        if(battleUnit!= null) {
            this.targetText = battleUnit.getMp() +RuleRunner.xorDecode("")+battleUnit.getMaxMp();
            this.targetLabel.setVisible(true);
            this.targetLabel.setText(this.targetText);
            float targetTextLength = this.targetText.length()*3;
            this.targetLabel.setPosition(
                    this.game.worldWidth/2-targetTextLength, this.game.worldHeight-22
            );
        } else {
            this.targetLabel.setVisible(false);
        }
        // Re-picked on every call, so actionButtonD's look follows buttonsVisible whichever code
        // changed it.
        if(buttonsVisible) {
            
            this.pushStyle.up =  this.skin.getDrawable(Rules.text(""));
            this.pushStyle.down = this.skin.getDrawable(RuleRunner.xorDecode(""));
        } else {
            
            this.pushStyle.up =  this.skin.getDrawable(Rules.text(""));
            this.pushStyle.down = this.skin.getDrawable(RuleRunner.xorDecode(""));
       
            }
        // Likewise actionButtonE's drawables follow the application's soundOn flag.
        if(ShusanApplication.getInstance().soundOn){
        	this.pushStyle2.up =  this.skin.getDrawable(Rules.text(""));
        	this.pushStyle2.down = this.skin.getDrawable(RuleRunner.xorDecode(""));
        }else{
        	this.pushStyle2.up =  this.skin.getDrawable(Rules.text(""));
        	this.pushStyle2.down = this.skin.getDrawable(RuleRunner.xorDecode(""));
        }
        
        // Locks the world at zero or negative MP; while locked, later calls stop just below, after
        // the labels are refreshed.
        if (game.gameConfig.database.getMp() <= 0) {
             game.worldState.locked = true;
         }
        if (game.saveManager == null)
            return;
        if (game.worldState.locked )
            return;
          //未处于战斗中
          if (!game.gameConfig.stats.paused && canWarn()) {
              if (game.gameConfig.database.classSpec.slots[0] != null &&
                  game.gameConfig.database.getMp() < game.gameConfig.database.getMaxMp()/2) {
                  game.mainHandler.sendEmptyMessage(5);
              }
          }
        // The upper-left button is shown exactly while the game is paused.
        if(game.gameConfig.stats.paused){
            this.upperLeftButton.setVisible(true);
        } else {
            this.upperLeftButton.setVisible(false);
        }
        // Movement handling waits for three canStep passes, which is at least two seconds after
        // the first call.
        if (stepsTaken < 3)
            return;
          // Paused: the hero is held still and the top bar shown while the world state is aimed at
          // the target.
          if (game.gameConfig.stats.paused) {
              game.worldState.body.setLinearVelocity(0.0f, 0.0f);
              game.worldState.velocity.x = 0.0f;
              game.worldState.velocity.y = 0.0f;
              setHudVisible(true);
              BattleUnit target = game.gameConfig.stats.pendingTask;
              if(target!=null){
                  Point pos = target.position;
                  game.targetTileX = pos.x;
                  game.targetTileY = pos.y;
                  Vector2 position = game.worldState.position;
                  int gridX = (int) position.x/32;
                  int gridY = ((int) position.y/32);
                  // Tiles are 32 units and tile rows count down from the top, so y is flipped:
                  // with bounds.height 20 and target tile (5, 3), the vector is (160, 544) and
                  // targetY is 512. distance is measured to the unshifted vector.
                  this.tmpVector.x = game.targetTileX*32;
                  this.tmpVector.y = (game.saveManager.bounds.height*32-game.targetTileY*32);
                  game.worldState.targetX = (this.tmpVector.x);
                 game.worldState.targetY = (this.tmpVector.y-32);
                  game.worldState.distance = position.dst(this.tmpVector);
                  // Message 2 goes out at most every 800 ms and resetPosition runs at most once
                  // per second while the target remains.
                  if(canPush()) {
                      game.mainHandler.sendEmptyMessage(2);

                  }

                  if(canAct()) {
                      resetPosition();
                  }
              } else {
                  game.session.shop.setActive(true); // no target yet: the monster next to act, as MainView takes it
              }


              return;
          }
          // A finished move returns to IDLE with its target cleared.
          if (game.worldState.state == Mover.MoveState.DONE) {
              game.worldState.state = Mover.MoveState.IDLE;
              game.worldState.targetX = 0.0f;
              game.worldState.targetY = 0.0f;
          }
          setHudVisible(false);
          Vector2 position = game.worldState.position;
          // The cast binds before the division, so x is truncated and then divided: position (100,
          // 70) with bounds.height 20 gives tile (3, 18).
          int gridX = (int) position.x/32;
          int gridY = (game.saveManager.bounds.height- ((int) position.y/32));
          SaveGame state = game.gameConfig;

          // Tile events are handled only when the computed tile differs from the hero's stored
          // tile. While IDLE the stored tile is not refreshed below, so this check repeats on each
          // call until the state changes.
          if(gridX!= state.database.position.x || gridY != state.database.position.y) {
              tilePos.x = gridX;
              tilePos.y = gridY;
              Encounter encounter =
                      state.player.findNpcAt(tilePos);
              SaveState save = game.saveManager.findEncounterAt(tilePos);
              MessageEvent tileEvent = game.saveManager.findTriggerAt(tilePos);
              // An encounter with changes is processed whatever else is on the tile, before the
              // checks below choose a state.
              if (save != null) {
                  if (save.hasChanges()) {
                      game.session.map.processItem(save);
                  }
              }
              // Priority is NPC, then encounter, then trigger. An NPC blocks movement unless it is
              // closed, and each of these cases halts the body and swaps lowerStyle's drawables.
              if (encounter != null) {
                  if
                  (!encounter.isClosed()) {
                      game.worldState.state = Mover.MoveState.BLOCKED;
                  }
                  lowerStyle.up = this.skin.getDrawable(Rules.text(""));
                  lowerStyle.down = this.skin.getDrawable(RuleRunner.xorDecode(""));
                  game.worldState.body.setLinearVelocity(0.0f, 0.0f);
                  game.worldState.velocity.x = 0.0f;
                  game.worldState.velocity.y = 0.0f;
              } else if (save != null) {
                  game.worldState.state = Mover.MoveState.ATTACKING;
                  lowerStyle.up = this.skin.getDrawable(Rules.text(""));
                  lowerStyle.down = this.skin.getDrawable(RuleRunner.xorDecode(""));
                  game.worldState.body.setLinearVelocity(0.0f, 0.0f);
                  game.worldState.velocity.x = 0.0f;
                  game.worldState.velocity.y = 0.0f;
              } else if (tileEvent != null) {
                  // A REST trigger sets MOVING; a REGEN trigger does nothing here; any other kind
                  // locks the world and hands the event to the battle code, returning before the
                  // position write-back.
                  if (tileEvent.kind == EventKind.REST) {
                      game.worldState.state = Mover.MoveState.MOVING;
                      lowerStyle.up = this.skin.getDrawable(Rules.text(""));
                      lowerStyle.down = this.skin.getDrawable(RuleRunner.xorDecode(""));
                      game.worldState.body.setLinearVelocity(0.0f, 0.0f);
                      game.worldState.velocity.x = 0.0f;
                      game.worldState.velocity.y = 0.0f;
                  } else if (tileEvent.kind != EventKind.REGEN) {
                      game.worldState.locked = true;
                      game.session.battle.applyEvent(tileEvent, game.gameConfig.database.position);
                      return;
                  }
              } else if (this.game.worldState.state == Mover.MoveState.IDLE) {
            	  
                  lowerStyle.up = this.skin.getDrawable(Rules.text(""));
                  lowerStyle.down = this.skin.getDrawable(RuleRunner.xorDecode(""));
                  
              }
              
 
          }
          // For IDLE or STOPPED this lowerStyle swap runs last, so it replaces any drawables
          // picked by the tile handling above.
          if (this.game.worldState.state == Mover.MoveState.IDLE || this.game.worldState.state ==  Mover.MoveState.STOPPED) {
              
              lowerStyle.up = this.skin.getDrawable(Rules.text(""));
              lowerStyle.down = this.skin.getDrawable(RuleRunner.xorDecode(""));
            
          }   

          // Writes the tile, using the same flipped formula as above, and the truncated pixel
          // position back to the hero, so the tile check on the next call compares against fresh
          // values.
          if (game.worldState.state != Mover.MoveState.IDLE) {
              GameState database = game.gameConfig.database;
              database.position.x = (int) this.game.worldState.position.x/32;
              database.position.y = (game.saveManager.bounds.height- ((int) this.game.worldState.position.y/32));
              database.pixelPos.x = (int) this.game.worldState.position.x;
              database.pixelPos.y = (int) this.game.worldState.position.y;

          }

      }
    
}
