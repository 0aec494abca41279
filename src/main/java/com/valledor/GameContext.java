package com.valledor;

import java.io.IOException;
import java.util.HashMap;

/**
 * The game data and registries, made once by the application; {@link #save} is the game being played.
 */
public final class GameContext {

    /** A script that a dialog step runs by name. */
    public interface Script {
        void execute(SaveState root, GameState state, int value, GameContext context) throws IOException;
    }

    /** Scripts by name. */
    public static final class ScriptRegistry {
        private final HashMap<String, Script> scripts = new HashMap<>();

        public void put(String name, Script script) {
            scripts.put(name, script);
        }

        public Script getScript(String name) throws IOException {
            Script script = scripts.get(name);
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
            return actions.get(type);
        }
    }

    /** Hero items by their key. */
    public static final class ItemStore {
        private final HashMap<String, ItemRef> refs = new HashMap<>();

        public void addItem(ItemRef ref) {
            refs.put(ref.key.decodeValue(), ref);
        }

        public ItemRef get(String key) {
            return refs.get(key);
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
    public SaveGame save;

    public boolean isReady() {
        return save != null;
    }
}
