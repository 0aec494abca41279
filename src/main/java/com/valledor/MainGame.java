package com.valledor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.dalrodex.jianrpg2.ItemDescriptor;
import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.savegames.Savegames;

import java.security.MessageDigest;

public class MainGame extends Game {

    static {
        ItemDescriptor.decodeString("{myo\u007fi}kse*>(8.:").toCharArray();
    }

    public int debugLevel;

    public int worldHeight;

    public int worldWidth;

    public Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 2:
                    session.shop.onIdle(targetTileX, targetTileY);

                    return;
                case 5:
                    ClassSpec classSpec = appComponent.save.database.classSpec;
                    if (classSpec.slots[0] != null) {
                        int countOf = classSpec.countOf(classSpec.slots[0].item.id.getValue());
                        if (countOf > 0 && appComponent.save.database.classSpec.slots[0].item.name.equals(TraitsInfoPanel.decryptString(".d*"))) {
                            session.map.useSlot(0);

                            Toast.makeText(getContext(), new StringBuilder().insert(0, XorDecoder.decode("\u4f18\u7540")).append(appComponent.save.database.classSpec.slots[0].label.getValue()).append(TraitsInfoPanel.decryptString("\u3009\u5237\u4f52\u652e\u91c4\uff44")).append(countOf).toString(), Toast.LENGTH_LONG).show();
                            return;
                        }
                        appComponent.save.database.classSpec.slots[0] = null;
                        Toast.makeText(getContext(), XorDecoder.decode("\u66ea\u674d\u8bd6\u7f09\u5f83\u6310\u8307\u54a6\uff69"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    Toast.makeText(getContext(), TraitsInfoPanel.decryptString("\u66dc\u6721\u8be0\u7f65\u5fb5\u637c\u8331\u54ca\uff5f"), Toast.LENGTH_LONG).show();
                    return;
                case 6:
                    session.inventory.resume();
                    return;
                case 7:
                    session.inventory.pause();
                    session.items.stop();
                    return;
                case 10:
                    MainGame.trySaveGame(MainGame.this, 0);
                    break;
                case 11:
                    FancyToast.makeFancyToast(getContext(), XorDecoder.decode("\u4f07\u88c3\u519c\u8d4d\u4ee1\uff64\u6234\u56b6\u4ee1\u5965\u6d5c\u70d1\uff66\uff69"), Toast.LENGTH_LONG, FancyToast.TYPE_ERROR, true).show();

                    return;
                default:
                    return;
            }
        }
    };

    private ActivityCallbacks callbacks;

    public BattleBoard board;

    public GameContext2 session;

    public GameContext appComponent;

    public ZoneState saveManager;

    public SaveGame gameConfig;

    public BitmapFont font;

    public WorldState worldState;

    public final CombatLog log = new CombatLog();

    public int targetTileX = 0;

    public int targetTileY = 0;

    public Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 10) {
                MainGame.trySaveGame(MainGame.this, 0);
            }
        }
    };

    // Returns the first six hex digits of the digest of the given text.
    public static String shortHash(String str) {
        MessageDigest instance;
        try {
            instance = MessageDigest.getInstance(Point.decodeString("|\t\u0004"));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        char[] charArray = str.toCharArray();
        byte[] bytes = new byte[charArray.length];
        for (int i = 0; i < charArray.length; i++) {
            bytes[i] = (byte) charArray[i];
        }
        byte[] digest = instance.digest(bytes);
        StringBuffer stringBuffer = new StringBuffer();
        int index = 0;
        while (index < digest.length) {
            int value = digest[index] & 255;
            if (value < 16) {
                stringBuffer.append("0");
            }
            index++;
            stringBuffer.append(Integer.toHexString(value));
        }
        return stringBuffer.toString().substring(0, 6);
    }

    private boolean saveGame(int slot) {
        GameContext gameContext = this.appComponent;
        GameState database = gameContext.save.database;
        return Savegames.writeSave(gameContext, getContext(), slot, getContext().getString(R.string.savegame_currenthero_displayinfo01, Integer.valueOf(database.getLevel())));
    }

    public static boolean trySaveGame(MainGame mainGame, int slot) {
        return mainGame.saveGame(slot);
    }

    @Override
    public void create() {
        ShusanApplication instance = ShusanApplication.from(getContext());
        this.session = instance.getGameContext2();
        this.appComponent = instance.getGameContext();
        this.gameConfig = this.appComponent.save;
        this.saveManager = this.gameConfig.player;
        GameContext2 gameContext2 = this.session;
        TouchHandler touchHandler = gameContext2.progress;
        instance.init();
        try {
            this.font = new BitmapFont(Gdx.files.internal(Point.decodeString("D$\u001e H7X9XcW#E")));
        } catch (GdxRuntimeException e) {
            this.font = new BitmapFont(); // the font file's name is hidden: libGDX's own font stands for it
        }
        this.font.getData().setScale(0.7f);

        // Stored check values that don't match the save data trigger a reset.
        if (!shortHash(this.appComponent.save.database.counter.getValue() + "mo").equals(this.appComponent.save.database.hash)) {
            ShusanApplication.getInstance().requestRestart();
        }
        ShusanApplication.setSeed(this.appComponent.save.database.seed);
        ShusanApplication.setSlot(0);

        ShusanApplication.getInstance().pendingFlag = false;
        if (!(this.appComponent.save.database.seed + "mo").equals(this.appComponent.save.database.seedHash)) {
            ShusanApplication.getInstance().requestRestart();
        }
        if (ShusanApplication.getCoins() > 0) {
            ShusanApplication.setCoins(ShusanApplication.getCoins());
        }
        if (this.appComponent.save.database.counter.getValue() > 275) {
            ShusanApplication.getInstance().requestRestart();
        }
        this.worldHeight = 800;
        this.worldWidth = (Gdx.graphics.getWidth() * 800) / Gdx.graphics.getHeight();
        this.debugLevel = 0;
        this.worldState = new WorldState();
        this.board = new BattleBoard(this.appComponent.loader);
        if (this.debugLevel > 0) {
            System.out.println(ItemDescriptor.decodeString(")3$(.8"));
        }
        setScreen(new MenuScreen(this));
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void render() {
        super.render();
    }

    public void setCallbacks(ActivityCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void showMessage(String text) {
        this.callbacks.showText(text);
    }

    public void handleMenuAction(int screen) {
        switch (screen) {
            case 1:
                this.callbacks.showCharacterTab();
                return;
            case 2:
                this.callbacks.showInventoryTab();
                return;
            case 3:
                this.callbacks.showSkillsTab();
                return;
            case 4:
                this.callbacks.showQuestsTab();
                return;
            case 5:
                this.callbacks.showOthersTab();
                return;
            case 6:
                this.callbacks.showSaveScreen();
                return;
            default:
                return;
        }
    }

    public void showMessage(Encounter encounter, String text) {
        this.callbacks.showMessage(encounter, text);
    }

    public void showRest(MessageEvent event) {
        this.callbacks.showRest(event);
    }

    public void showLoot(SaveState bag) {
        this.callbacks.showLoot(bag);
    }

    public Context getContext() {
        return this.callbacks.getContext();
    }
}
