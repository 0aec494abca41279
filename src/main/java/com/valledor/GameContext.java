/*
 * Central holder of the game's registries and the current save. Many public fields are second
 * names for one object: items and itemFactory are catalog, actorConditions and shop are templates,
 * quests is itemTable, monsters is breakPoints, worldMap and zoneRegistry are zones, config and
 * mapConfig are loader, and itemRefs is itemStore. A change made through one name is therefore
 * seen through all of them. Registries.init empties the data registries, and save stays null until
 * a game is loaded.
 */
package com.valledor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The game data and registries, made once by the application; {@link #save} is the game being played.
 */
public final class GameContext {

    /** A script that a dialog step runs by name. */
    public interface Script {
        /**
         * Receives the save root, the hero's GameState and the int the step carries; an
         * IOException propagates to the caller.
         */
        void execute(SaveState root, GameState state, int value, GameContext context) throws IOException;
    }

    /** Scripts by name. */
    public static final class ScriptRegistry {
        private final HashMap<String, Script> scripts = new HashMap<>();

        /**
         * A later put under the same name replaces the earlier script.
         */
        public void put(String name, Script script) {
            scripts.put(name, script);
        }

        public Script getScript(String name) throws IOException {
            Script script = scripts.get(name);
            // An unknown name throws an IOException whose message is the name, so callers never
            // get null here.
            if (script == null) {
                throw new IOException(name);
            }
            return script;
        }
    }

    /** The action that each counter type stands for. */
    public static final class ActionFactory {
        private final HashMap<ActionType.CounterType, ActionRequest> actions = new HashMap<>();

        public void put(ActionType.CounterType type, ActionRequest action) {
            actions.put(type, action);
        }

        public ActionRequest create(ActionType.CounterType type) {
            // Unlike getScript, an unregistered type gives null.
            return actions.get(type);
        }
    }

    /** Hero items by their key. */
    public static final class ItemStore {
        private final HashMap<String, ItemRef> refs = new HashMap<>();

        public void addItem(ItemRef ref) {
            // Keyed by the decoded key; a second ref with the same decoded key replaces the first.
            refs.put(ref.key.decodeValue(), ref);
        }

        public ItemRef get(String key) {
            return refs.get(key);
        }
    }

    /** The sprite store: keeps the registry that gives the sprite cells their ids. */
    public static final class Sprites {
        public SpriteIdRegistry registry;

        public void load(SpriteIdRegistry registry) {
            // Replaces any registry passed before; nothing here merges them.
            this.registry = registry;
        }
    }

    /** Empties the data registries, so that the data files can be read into them. */
    public final class Registries {
        public void init() {
            // As an inner class, init reaches the context's fields. Because of the aliases it also
            // empties templates, catalog, itemTable and breakPoints, while itemStore,
            // actionFactory, saveData, zones, loader and sprites keep their contents.
            categories.clear();
            actorConditions.clear();
            items.clear();
            droplists.clear();
            quests.clear();
            conversations.clearIndex();
            monsters.clear();
        }
    }

    public final ResourceRegistry catalog = new ResourceRegistry();
    public final ResourceRegistry itemFactory = catalog;
    public final ItemStore itemStore = new ItemStore();
    public final ItemRegistry breakPoints = new ItemRegistry();
    public final TemplateRegistry templates = new TemplateRegistry();
    public final TemplateRegistry shop = templates;
    public final SkillRegistry itemTable = new SkillRegistry();
    public final ActionFactory actionFactory = new ActionFactory();
    public final ScriptRegistry saveData = new ScriptRegistry();
    public final DbSchema zones = new DbSchema();
    public final DbSchema zoneRegistry = zones;
    public final BitmapLoader loader = new BitmapLoader();
    public final BitmapLoader mapConfig = loader;
    public final BitmapLoader config = loader;
    public final Sprites sprites = new Sprites();
    /**
     * Holds the Registries helper, not a GameState.
     */
    public final Registries gameState = new Registries();
    public final ConstantTable categories = new ConstantTable();
    public final TemplateRegistry actorConditions = templates;
    public final ResourceRegistry items = catalog;
    public final ItemStore itemRefs = itemStore;
    public final NamedRegistry droplists = new NamedRegistry();
    public final SkillRegistry quests = itemTable;
    public final ResourceIndex conversations = new ResourceIndex();
    /** Keys the 江湖 ranking list adds each time it is built; nothing reads them. */
    public final List<String> power = new ArrayList<String>();
    public final ItemRegistry monsters = breakPoints;
    public final DbSchema worldMap = zones;
    /**
     * null until a game is loaded; isReady, GameModel and GameController.start all test it.
     */
    public SaveGame save;

    public boolean isReady() {
        return save != null;
    }
}
