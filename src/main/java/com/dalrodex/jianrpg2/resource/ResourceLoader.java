/*
 * Loads all of the game's static content into a GameContext at startup, in a fixed order in which
 * each stage depends on the ones before it. First it registers every sprite sheet with a
 * SpriteIdRegistry and asks for the UI slots. Then it fills categories, actor conditions, items,
 * droplists, quests, conversations, monsters and maps, each from a typed array of raw resources.
 * Every raw resource is XOR-decrypted with cipherKey before parsing, and readResourceText turns
 * any read failure into an empty string. The registry is saved before items load and again after
 * maps have assigned their sprite IDs, and elapsed times are logged after each stage.
 */
package com.dalrodex.jianrpg2.resource;

import android.content.res.Resources;
import android.content.res.TypedArray;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.valledor.Animator;
import com.valledor.ActorConditionContext;
import com.valledor.AssetResolver;
import com.valledor.CipherUtil;
import com.valledor.ConversationContext;
import com.valledor.ConversationParser;
import com.valledor.DebugLog;
import com.valledor.GameContext;
import com.valledor.GridSize;
import com.valledor.Host;
import com.valledor.Item;
import com.valledor.ItemListParser;
import com.valledor.ItemLoader;
import com.valledor.ItemParser;
import com.valledor.ItemRef;
import com.valledor.SpriteIdRegistry;
import com.valledor.MonsterLoader;
import com.valledor.QuestLoader;
import com.valledor.TileMapParser;
import com.valledor.WorldMapLoader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;

/**
 * Holds only static members, so the sprite layout, decryption key and timing state are shared by
 * every caller in the process.
 */
public final class ResourceLoader {

    /**
     * Used by readDecryptedRaw for every raw resource, so all encrypted files must have been
     * written with this same key.
     */
    public static final String cipherKey;

    static {
        // The static block runs once, the first time the class is used, so cipherKey is set before
        // any decryption can happen. It keeps only the characters after the first seven returned
        // by rttrtO3. A result shorter than seven characters, or an unbound native method, makes
        // class initialization fail, and later uses of the class then fail too.
        Host.getString("").toCharArray();
        // Key for the raw resources comes from native code
        cipherKey = rttrtO3().substring(7);
    }

    /**
     * Implemented in native code. Its result is only read here, through the substring taken in the
     * static block.
     */
    private static native String rttrtO3();


    /**
     * The reference point for logElapsed. loadAll resets it at its start, and every logElapsed
     * call moves it forward, so each logged value covers only the stage just finished.
     */
    private static long lastTimestamp;

    // Logs the time passed since the previous call
    private static void logElapsed(String label) {
        // For example, if lastTimestamp is 1000 and the clock now reads 1350, the logged delta is
        // 350 ms, and the next call measures from 1350.
        long current = System.currentTimeMillis();
        long deltaMs = current - lastTimestamp;
        DebugLog.debug(label + Host.getString("") + deltaMs + Animator.getText(""));
        // Updating the field after logging chains the intervals: the deltas logged during one
        // loadAll add up to the total logged at its end, apart from the untimed work between the
        // last stage log and that total.
        lastTimestamp = current;
    }

    /**
     * Reads the resource whose id sits at the given index of the typed array and returns its
     * decrypted text. A missing entry yields the id -1, which openRawResource rejects with an
     * exception. That exception, like any I/O error, is caught here, so a bad entry gives an empty
     * string and loading goes on.
     */
    public static String readResourceText(Resources res, TypedArray arr, int index) {
        try {
            // The -1 default only matters when the slot at this index holds no resource reference.
            String decrypted = readDecryptedRaw(res, arr.getResourceId(index, -1));
            return decrypted;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Reads the whole raw resource into memory, XORs it with cipherKey through
     * CipherUtil.xorStreamCipher, and decodes the bytes as text. Unlike readResourceText, it
     * passes I/O failures on to the caller.
     */
    public static String readDecryptedRaw(Resources res, int resId) throws IOException {
        InputStream in = res.openRawResource(resId);
        BufferedInputStream bin = new BufferedInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int byteVal;
        // Reads one byte at a time. The BufferedInputStream keeps this from becoming one read on
        // the raw stream per byte. The loop ends at the -1 end-of-stream marker, so an empty
        // resource gives an empty array.
        while ((byteVal = bin.read()) != -1) {
            out.write(byteVal);
        }
        // Closing the underlying stream is enough here, because the buffered wrapper holds no
        // resource of its own beyond it.
        in.close();
        byte[] encrypted = out.toByteArray();
        // The cipher sees the complete byte array, so it can depend on each byte's position in the
        // file.
        byte[] decrypted = CipherUtil.xorStreamCipher(encrypted, cipherKey);
        out.close();
        // Uses the platform default charset, so the decrypted bytes must be valid text in that
        // encoding to come out unchanged.
        return new String(decrypted);
    }

    /**
     * Order matters throughout. Loaders receive the stores filled by earlier stages: items get
     * actor conditions and categories, droplists get items, monsters get droplists and actor
     * conditions, and maps get monsters and droplists. Moving a stage ahead of the stores it is
     * handed would leave it reading incomplete data. Each typed-array stage recycles its array
     * after use.
     */
    public static void loadAll(GameContext g, Resources res) {
        // Both values start together: startTime feeds the final total, and lastTimestamp feeds the
        // first per-stage delta.
        long startTime = lastTimestamp = System.currentTimeMillis();

        // --- Prepare shared infrastructure ---
        AssetResolver resolver = new AssetResolver(res.getAssets(), res);
        // This single registry is shared by the sprite store, actor conditions, items and
        // monsters, so ids it assigns are consistent across them.
        SpriteIdRegistry itemRegistry2 = new SpriteIdRegistry(g.config.cacheFactory);

        int spriteSize = g.config.iconSizeDp;
        // Registration must come before the getSlotId calls below, since each of those names a
        // sheet registered in populateSprites.
        populateSprites(itemRegistry2, spriteSize);

        logElapsed(Host.getString(""));

        // --- Resolve slot IDs ---
        itemRegistry2.getSlotId(R.drawable.char_hero, 0);

        // UI overlays
        itemRegistry2.getSlotId(R.drawable.ui_selectionszise2, 0);
        itemRegistry2.getSlotId(R.drawable.ui_selectionshuang, 0);
        itemRegistry2.getSlotId(R.drawable.ui_icon_equipment, 0);
        // ui_quickslots is registered as a two-cell sheet, so indices 0 and 1 cover both of its
        // cells.
        itemRegistry2.getSlotId(R.drawable.ui_quickslots, 1);
        itemRegistry2.getSlotId(R.drawable.ui_quickslots, 0);
        itemRegistry2.getSlotId(R.drawable.ui_selectionszise1, 0);
        itemRegistry2.getSlotId(R.drawable.ui_selectionshong, 0);
        // ui_selections is registered with five cells in one row, so index 4 is its last cell.
        itemRegistry2.getSlotId(R.drawable.ui_selections, 4);

        // Splatter frames 0-4 and 8-12
        for (int i = 0; i < 5; i++) {
            itemRegistry2.getSlotId(R.drawable.ui_splatters1, i);
            itemRegistry2.getSlotId(R.drawable.ui_splatters1, i + 8);
        }

        // These four sheets were already asked for at index 0 above, so these calls request the
        // same slots again.
        itemRegistry2.getSlotId(R.drawable.ui_selectionshuang, 0);
        itemRegistry2.getSlotId(R.drawable.ui_selectionshong, 0);
        itemRegistry2.getSlotId(R.drawable.ui_selectionszise1, 0);
        itemRegistry2.getSlotId(R.drawable.ui_selectionszise2, 0);

        // Hand the registry to the sprite store
        g.sprites.load(itemRegistry2);

        // The sprite store receives the registry before any content that refers to sprites is
        // parsed.
        logElapsed(Animator.getText(""));

        // --- Initialize game state ---
        g.gameState.init();
        // gameState is initialized before any content loads, so the parsing stages below run
        // against a freshly initialized state.
        logElapsed(Host.getString(""));

        // --- Item categories ---
        ItemParser itemParser = new ItemParser(resolver);
        // Each element of this array is a raw resource id. Every resource is decrypted and bound
        // in turn, so later files are added after earlier ones.
        TypedArray categoryTypedArray = res.obtainTypedArray(R.array.loadresource_itemcategories);
        for (int ci = 0; ci < categoryTypedArray.length(); ci++) {
            g.categories.bindTo(itemParser, readResourceText(res, categoryTypedArray, ci));
        }
        // The typed array must not be read after recycle, which is why recycling waits until the
        // loop has finished.
        categoryTypedArray.recycle();
        logElapsed(Animator.getText(""));

        // --- Actor conditions (status effects) ---
        ActorConditionContext acCtx = new ActorConditionContext(itemRegistry2, resolver);
        // Actor conditions are parsed with the shared registry, so the sprite references they
        // contain are known to it before the saveAll call that follows.
        TypedArray conditionTypedArray = res.obtainTypedArray(R.array.loadresource_actorconditions);
        for (int ai = 0; ai < conditionTypedArray.length(); ai++) {
            // A resource that failed to read reaches applyTo as an empty string rather than
            // stopping the loop.
            g.actorConditions.applyTo(acCtx, readResourceText(res, conditionTypedArray, ai));
        }
        conditionTypedArray.recycle();
        logElapsed(Host.getString(""));

        // --- Resolve all sprite IDs ---
        itemRegistry2.saveAll();

        // --- Items ---
        g.config.preloadCache(res);

        // The loader is given the already-filled actor condition and category stores, which is why
        // those stages run first.
        ItemLoader itemLoader = new ItemLoader(itemRegistry2, g.actorConditions, g.categories, resolver);
        TypedArray itemTypedArray = res.obtainTypedArray(R.array.loadresource_items);
        for (int ii = 0; ii < itemTypedArray.length(); ii++) {
            // All item files are written into g.items before the reference list is built below, so
            // the list covers every file's items.
            g.items.writeTo(itemLoader, readResourceText(res, itemTypedArray, ii));
        }
        // Builds one ItemRef for each loaded item, keyed by that item's info key. All ten numeric
        // fields start at zero.
        for (Item newItem : g.items.entries.values()) {
            ItemRef ref = new ItemRef(newItem, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, newItem.info.getKey());
            g.itemRefs.addItem(ref);
        }
        // Recycled only after the ItemRef loop, which reads g.items and not the typed array, so
        // the order here is not critical.
        itemTypedArray.recycle();
        logElapsed(Animator.getText(""));

        // --- Droplists ---
        ItemListParser dlParser = new ItemListParser(g.items);
        // The droplist parser is built on g.items, so droplists load after every item is known.
        TypedArray droplistTypedArray = res.obtainTypedArray(R.array.loadresource_droplists);
        for (int di = 0; di < droplistTypedArray.length(); di++) {
            // Each droplist file is added to g.droplists, which the monster and map stages are
            // given later.
            g.droplists.populate(dlParser, readResourceText(res, droplistTypedArray, di));
        }
        droplistTypedArray.recycle();
        logElapsed(Host.getString(""));

        // --- Quests ---
        QuestLoader questLoader = new QuestLoader(resolver);
        // Quests are parsed with the shared resolver only, so this stage does not depend on items
        // or monsters.
        TypedArray questTypedArray = res.obtainTypedArray(R.array.loadresource_quests);
        for (int qi = 0; qi < questTypedArray.length(); qi++) {
            g.quests.populate(questLoader, readResourceText(res, questTypedArray, qi));
        }
        questTypedArray.recycle();
        logElapsed(Animator.getText(""));

        // --- Conversations ---
        ConversationContext convCtx = new ConversationContext(resolver);
        TypedArray convTypedArray = res.obtainTypedArray(R.array.loadresource_conversationlists);
        for (int ci = 0; ci < convTypedArray.length(); ci++) {
            // A new parser is made for each conversation file, so no parser state carries over
            // from one file to the next.
            ConversationParser convParser = new ConversationParser();
            Collection<String> lines = convParser.parse(convCtx, readResourceText(res, convTypedArray, ci));
            // Indexes the keys returned by the parser under the raw resource id of their file,
            // which ties each key to the file it came from.
            g.conversations.indexKeys(convTypedArray.getResourceId(ci, -1), lines);
        }
        convTypedArray.recycle();
        logElapsed(Host.getString(""));

        // --- Monsters ---
        MonsterLoader monsterLoader = new MonsterLoader(g.droplists, g.actorConditions, itemRegistry2, resolver);
        // The monster loader receives droplists, actor conditions and the sprite registry, so it
        // has to run after all three stages.
        TypedArray monsterTypedArray = res.obtainTypedArray(R.array.loadresource_monsters);
        for (int mi = 0; mi < monsterTypedArray.length(); mi++) {
            // Each monster file is added to g.monsters, which the map stage is given later.
            g.monsters.fill(monsterLoader, readResourceText(res, monsterTypedArray, mi));
        }
        monsterTypedArray.recycle();
        logElapsed(Animator.getText(""));

        // --- The special (ITEM) monsters' side of a fight, which no server gives here ---
        ShusanApplication.getPendingList().clear();
        // Clearing first means the list holds only the pendinglist array's entries, in array
        // order, rather than growing each time loadAll runs, as long as both calls return the same
        // list.
        Collections.addAll(ShusanApplication.getPendingList(), res.getStringArray(R.array.pendinglist));

        // --- Map ---
        TileMapParser mapParser = new TileMapParser();
        // This loop only collects sources. Parsing waits for parseSources, once monsters and
        // droplists are both complete.
        TypedArray mapTypedArray = res.obtainTypedArray(R.array.loadresource_maps);
        for (int mi = 0; mi < mapTypedArray.length(); mi++) {
            // Unlike the text stages, nothing here catches a failure. A missing id makes
            // getResourceEntryName throw, and loadAll ends.
            int resId = mapTypedArray.getResourceId(mi, -1);
            // The resource entry name is the file's name without its type or package prefix, and
            // it is passed along with the id for each map.
            String name = res.getResourceEntryName(resId);
            mapParser.addSource(res, resId, name);
        }
        mapTypedArray.recycle();
        logElapsed(Host.getString(""));

        // The map tables built from every collected source are added to the world map before the
        // final sprite ID pass.
        g.worldMap.addTables(mapParser.parseSources(g.monsters, g.droplists));

        // --- Assign sprite IDs ---
        itemRegistry2.assignAllIds();
        // IDs are assigned only after maps are parsed, so sprites referred to by maps are
        // included.
        logElapsed(Animator.getText(""));

        // --- Save sprite IDs again ---
        itemRegistry2.saveAll();
        // The second save stores IDs created after the first save, by the items, monsters and maps
        // stages.
        logElapsed(Host.getString(""));

        // --- World map ---
        WorldMapLoader.load(res, R.xml.worldmap, g.worldMap);
        // The world map XML loads last, after the map tables have already been added to
        // g.worldMap.
        logElapsed(Animator.getText(""));

        // --- Cleanup resolver ---
        resolver.reset();
        // Measured from startTime rather than lastTimestamp, so this total covers all of loadAll,
        // including the work after the last stage log.
        long elapsed = System.currentTimeMillis() - startTime;
        DebugLog.debug(Host.getString("") + elapsed + Animator.getText(""));
    }

    // --- Sprite sheet registration ---

    private static void populateSprites(SpriteIdRegistry reg, int cellSize) {
        // Each register call takes a grid of columns and rows and a cell size in pixels, taken
        // from the sizes below. All cell sizes are multiples of cellSize. For example, with
        // cellSize 32, c2 is 64 by 64, ga78 is 128 by 128, sq3 is 160 by 160, g4x5 is 128 by 160
        // and g10x8 is 320 by 256.
        GridSize c = new GridSize(cellSize, cellSize);
        GridSize c2 = new GridSize(cellSize * 2, cellSize * 2);
        GridSize tallRow = new GridSize(cellSize, cellSize * 2);
        GridSize sq78 = new GridSize(cellSize * 3, cellSize * 3);
        GridSize ga78 = new GridSize(cellSize * 4, cellSize * 4);
        GridSize g4x5 = new GridSize(cellSize * 4, cellSize * 5);
        GridSize sq3 = new GridSize(cellSize * 5, cellSize * 5);
        GridSize g3x4 = new GridSize(cellSize * 3, cellSize * 4);
        GridSize g5x8 = new GridSize(cellSize * 5, cellSize * 8);
        GridSize g4x6 = new GridSize(cellSize * 4, cellSize * 6);
        GridSize g5x6 = new GridSize(cellSize * 5, cellSize * 6);
        GridSize g10x8 = new GridSize(cellSize * 10, cellSize * 8);
        // These three sizes are fixed cell counts, not pixels, and they do not scale with
        // cellSize. They are passed as grid shapes: one cell, two cells in a row and three cells
        // in a row.
        GridSize one = new GridSize(1, 1);
        GridSize twoX1 = new GridSize(2, 1);
        GridSize threeX1 = new GridSize(3, 1);

        // char_hero
        reg.register(R.drawable.char_hero, Animator.getText(""), one, ga78);

        // fabao01-14: 1x1 grid
        reg.register(R.drawable.fabao01, Host.getString(""), one, ga78);
        // The label argument alternates between the two getters from call to call, here and in
        // most of the runs below.
        reg.register(R.drawable.fabao02, Animator.getText(""), one, ga78);
        reg.register(R.drawable.fabao03, Host.getString(""), one, ga78);
        reg.register(R.drawable.fabao04, Animator.getText(""), one, ga78);
        reg.register(R.drawable.fabao05, Host.getString(""), one, ga78);
        reg.register(R.drawable.fabao06, Animator.getText(""), one, ga78);
        reg.register(R.drawable.fabao07, Host.getString(""), one, ga78);
        reg.register(R.drawable.fabao08, Animator.getText(""), one, ga78);
        reg.register(R.drawable.fabao09, Host.getString(""), one, ga78);
        reg.register(R.drawable.fabao10, Animator.getText(""), one, ga78);
        reg.register(R.drawable.fabao11, Host.getString(""), one, ga78);
        reg.register(R.drawable.fabao12, Animator.getText(""), one, ga78);
        reg.register(R.drawable.fabao13, Host.getString(""), one, ga78);
        reg.register(R.drawable.fabao14, Animator.getText(""), one, ga78);

        // emo1-5: 1x1 grid
        reg.register(R.drawable.items_emo1, Host.getString(""), one, c);
        reg.register(R.drawable.items_emo2, Animator.getText(""), one, c);
        reg.register(R.drawable.items_emo3, Host.getString(""), one, c);
        reg.register(R.drawable.items_emo4, Animator.getText(""), one, c);
        reg.register(R.drawable.items_emo5, Host.getString(""), one, c);

        // shusan: 3x1 grid
        reg.register(R.drawable.actorconditions_shusan, Animator.getText(""), new GridSize(3, 1), c);

        // weapons: 9 columns, 1 row
        reg.register(R.drawable.items_weapons, Host.getString(""), new GridSize(9, 1), c);

        // yifu: 2 rows, 7 columns
        reg.register(R.drawable.items_yifu, Animator.getText(""), new GridSize(7, 2), c);

        // yao: 9 columns, double-size cells
        reg.register(R.drawable.items_yao, Host.getString(""), new GridSize(9, 1), c2);

        // misc1: 8 columns
        reg.register(R.drawable.items_misc1, Animator.getText(""), new GridSize(8, 1), c);

        // swuqi01-09: 8 columns, 1 row, 4x cell size
        reg.register(R.drawable.items_swuqi01, Host.getString(""), new GridSize(8, 1), ga78);
        // These nine sheets share the same eight-cell row with cells four times cellSize on each
        // side.
        reg.register(R.drawable.items_swuqi02, Animator.getText(""), new GridSize(8, 1), ga78);
        reg.register(R.drawable.items_swuqi03, Host.getString(""), new GridSize(8, 1), ga78);
        reg.register(R.drawable.items_swuqi04, Animator.getText(""), new GridSize(8, 1), ga78);
        reg.register(R.drawable.items_swuqi05, Host.getString(""), new GridSize(8, 1), ga78);
        reg.register(R.drawable.items_swuqi06, Animator.getText(""), new GridSize(8, 1), ga78);
        reg.register(R.drawable.items_swuqi07, Host.getString(""), new GridSize(8, 1), ga78);
        reg.register(R.drawable.items_swuqi08, Animator.getText(""), new GridSize(8, 1), ga78);
        reg.register(R.drawable.items_swuqi09, Host.getString(""), new GridSize(8, 1), ga78);

        // s-series items: 8x1, 3x cell size
        reg.register(R.drawable.items_sxiang01, Animator.getText(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_sxie01, Host.getString(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_syifu01, Animator.getText(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_syifu02, Host.getString(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_sjiezi01, Animator.getText(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_sqita01, Host.getString(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_sqita02, Animator.getText(""), new GridSize(8, 1), sq78);
        // sqita03 uses ga78 cells (four times cellSize), while its neighbours in this group use
        // sq78 (three times cellSize).
        reg.register(R.drawable.items_sqita03, Host.getString(""), new GridSize(8, 1), ga78);
        reg.register(R.drawable.items_sshou01, Animator.getText(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_stou01, Host.getString(""), new GridSize(8, 1), sq78);

        // map terrain
        reg.register(R.drawable.map_huo, Animator.getText(""), new GridSize(2, 2), c);
        reg.register(R.drawable.map_asignsimg, Host.getString(""), new GridSize(1, 2), c);
        reg.register(R.drawable.map_walk, Animator.getText(""), new GridSize(1, 1), c);
        reg.register(R.drawable.map_box, Host.getString(""), new GridSize(1, 1), c);
        reg.register(R.drawable.map_grass, Animator.getText(""), new GridSize(1, 1), c);

        // jingshi: double-size cells
        reg.register(R.drawable.items_jingshi, Host.getString(""), one, c2);
        reg.register(R.drawable.items_jingshi01, Animator.getText(""), one, c2);
        reg.register(R.drawable.items_jingshi02, Host.getString(""), one, c2);
        reg.register(R.drawable.items_jingshi03, Animator.getText(""), one, c2);

        // UI
        reg.register(R.drawable.ui_selections, Host.getString(""), new GridSize(5, 1), c);
        // This two-cell shape matches the slot indices 0 and 1 requested in loadAll.
        reg.register(R.drawable.ui_quickslots, Animator.getText(""), twoX1, c);
        reg.register(R.drawable.ui_icon_equipment, Host.getString(""), one, c);
        // The 8 by 2 grid gives 16 cells, enough for the splatter indices up to 12 requested in
        // loadAll.
        reg.register(R.drawable.ui_splatters1, Animator.getText(""), new GridSize(8, 2), c);

        // actor conditions
        reg.register(R.drawable.actorconditions_1, Host.getString(""), new GridSize(14, 8), c);
        // actorconditions_2 uses the same three-cell shape as actorconditions_shusan above,
        // through the shared threeX1 value.
        reg.register(R.drawable.actorconditions_2, Animator.getText(""), threeX1, c);

        // items: misc, weapons, ghost
        reg.register(R.drawable.items_misc, Host.getString(""), new GridSize(14, 4), c);
        reg.register(R.drawable.items_weapons_2, Animator.getText(""), new GridSize(7, 1), c);
        reg.register(R.drawable.monsters_ghost1, Host.getString(""), one, c);

        // effects
        reg.register(R.drawable.effect_blood4, Animator.getText(""), new GridSize(7, 2), c);
        reg.register(R.drawable.effect_heal2, Host.getString(""), new GridSize(8, 2), c);
        reg.register(R.drawable.effect_poison1, Animator.getText(""), new GridSize(8, 2), c);

        // map terrain
        reg.register(R.drawable.map_shadi, Host.getString(""), new GridSize(2, 2), c);
        reg.register(R.drawable.map_rukou, Animator.getText(""), new GridSize(2, 2), c);
        reg.register(R.drawable.map_rukou1, Host.getString(""), new GridSize(8, 4), c);
        reg.register(R.drawable.map_fuhuo1, Animator.getText(""), new GridSize(2, 2), c);
        reg.register(R.drawable.map_touming, Host.getString(""), new GridSize(1, 1), c);
        reg.register(R.drawable.map_touming01, Animator.getText(""), new GridSize(2, 2), c);
        reg.register(R.drawable.map_dong, Host.getString(""), new GridSize(6, 4), c);
        reg.register(R.drawable.map_zhuzi, Animator.getText(""), new GridSize(6, 6), c);
        reg.register(R.drawable.items_xianglian, Host.getString(""), new GridSize(5, 1), c);
        reg.register(R.drawable.map_zhishi, Animator.getText(""), new GridSize(1, 2), c);

        // more items
        reg.register(R.drawable.items_lpai, Host.getString(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_xianlian, Animator.getText(""), new GridSize(8, 1), c);
        reg.register(R.drawable.items_qita02, Host.getString(""), new GridSize(8, 1), c);
        reg.register(R.drawable.items_kuijia, Animator.getText(""), new GridSize(6, 1), sq78);
        reg.register(R.drawable.items_toukui, Host.getString(""), new GridSize(6, 1), sq78);
        reg.register(R.drawable.items_hushou, Animator.getText(""), new GridSize(6, 1), sq78);
        reg.register(R.drawable.items_xiezi, Host.getString(""), new GridSize(7, 1), sq78);
        reg.register(R.drawable.items_njian01, Animator.getText(""), new GridSize(8, 1), c);
        reg.register(R.drawable.items_njian02, Host.getString(""), new GridSize(8, 1), c);
        reg.register(R.drawable.items_njiezi01, Animator.getText(""), new GridSize(8, 1), c);
        reg.register(R.drawable.items_nyao01, Host.getString(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_nbaoshi01, Animator.getText(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_jiezi01, Host.getString(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_mshous01, Animator.getText(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_mshous02, Host.getString(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_yu01, Animator.getText(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_myifu01, Host.getString(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_myifu02, Animator.getText(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_myifu03, Host.getString(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_taozhuang01, Animator.getText(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_taozhuang02, Host.getString(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_xiezi02, Animator.getText(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_shou01, Host.getString(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_tou01, Animator.getText(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_hunzb01, Host.getString(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_nshiwu, Animator.getText(""), new GridSize(7, 1), c);
        reg.register(R.drawable.items_nqita, Host.getString(""), new GridSize(7, 1), sq78);
        reg.register(R.drawable.items_kuijia02, Animator.getText(""), new GridSize(6, 1), c);

        // wangjian01-32: 1x1 grid
        reg.register(R.drawable.wangjian01, Host.getString(""), one, ga78);
        reg.register(R.drawable.wangjian02, Animator.getText(""), one, ga78);
        reg.register(R.drawable.wangjian03, Host.getString(""), one, ga78);
        reg.register(R.drawable.wangjian04, Animator.getText(""), one, ga78);
        reg.register(R.drawable.wangjian05, Host.getString(""), one, ga78);
        // From here on, most wangjian sheets use g4x6 cells (four times cellSize wide, six times
        // tall). The exceptions are wangjian14, 17 and 20, which use g5x8, and wangjian16, which
        // uses g4x5.
        reg.register(R.drawable.wangjian06, Animator.getText(""), one, g4x6);
        reg.register(R.drawable.wangjian07, Host.getString(""), one, g4x6);
        reg.register(R.drawable.wangjian08, Animator.getText(""), one, g4x6);
        reg.register(R.drawable.wangjian09, Host.getString(""), one, g4x6);
        reg.register(R.drawable.wangjian10, Animator.getText(""), one, g4x6);
        reg.register(R.drawable.wangjian11, Host.getString(""), one, g4x6);
        reg.register(R.drawable.wangjian12, Animator.getText(""), one, g4x6);
        reg.register(R.drawable.wangjian13, Host.getString(""), one, g4x6);
        reg.register(R.drawable.wangjian14, Animator.getText(""), one, g5x8);
        reg.register(R.drawable.wangjian15, Host.getString(""), one, g4x6);
        reg.register(R.drawable.wangjian16, Animator.getText(""), one, g4x5);
        reg.register(R.drawable.wangjian17, Host.getString(""), one, g5x8);
        reg.register(R.drawable.wangjian18, Animator.getText(""), one, g4x6);
        reg.register(R.drawable.wangjian19, Host.getString(""), one, g4x6);
        reg.register(R.drawable.wangjian20, Animator.getText(""), one, g5x8);
        reg.register(R.drawable.wangjian21, Host.getString(""), one, g4x6);
        reg.register(R.drawable.wangjian22, Animator.getText(""), one, g4x6);
        reg.register(R.drawable.wangjian23, Host.getString(""), one, g4x6);
        reg.register(R.drawable.wangjian24, Animator.getText(""), one, g4x6);
        reg.register(R.drawable.wangjian25, Host.getString(""), one, g4x6);
        reg.register(R.drawable.wangjian26, Animator.getText(""), one, g4x6);
        reg.register(R.drawable.wangjian27, Host.getString(""), one, g4x6);
        reg.register(R.drawable.wangjian28, Animator.getText(""), one, g4x6);
        reg.register(R.drawable.wangjian29, Host.getString(""), one, g4x6);
        reg.register(R.drawable.wangjian30, Animator.getText(""), one, g4x6);
        reg.register(R.drawable.wangjian31, Host.getString(""), one, g4x6);
        reg.register(R.drawable.wangjian32, Animator.getText(""), one, g4x6);

        // wxren01-33
        for (int i = 1; i <= 33; i++) {
            // Every value of i from 1 to 33 has a case, so wResId is never left at 0 when register
            // is called.
            int wResId = 0;
            switch (i) {
                case 1: wResId = R.drawable.wxren01; break;
                case 2: wResId = R.drawable.wxren02; break;
                case 3: wResId = R.drawable.wxren03; break;
                case 4: wResId = R.drawable.wxren04; break;
                case 5: wResId = R.drawable.wxren05; break;
                case 6: wResId = R.drawable.wxren06; break;
                case 7: wResId = R.drawable.wxren07; break;
                case 8: wResId = R.drawable.wxren08; break;
                case 9: wResId = R.drawable.wxren09; break;
                case 10: wResId = R.drawable.wxren10; break;
                case 11: wResId = R.drawable.wxren11; break;
                case 12: wResId = R.drawable.wxren12; break;
                case 13: wResId = R.drawable.wxren13; break;
                case 14: wResId = R.drawable.wxren14; break;
                case 15: wResId = R.drawable.wxren15; break;
                case 16: wResId = R.drawable.wxren16; break;
                case 17: wResId = R.drawable.wxren17; break;
                case 18: wResId = R.drawable.wxren18; break;
                case 19: wResId = R.drawable.wxren19; break;
                case 20: wResId = R.drawable.wxren20; break;
                case 21: wResId = R.drawable.wxren21; break;
                case 22: wResId = R.drawable.wxren22; break;
                case 23: wResId = R.drawable.wxren23; break;
                case 24: wResId = R.drawable.wxren24; break;
                case 25: wResId = R.drawable.wxren25; break;
                case 26: wResId = R.drawable.wxren26; break;
                case 27: wResId = R.drawable.wxren27; break;
                case 28: wResId = R.drawable.wxren28; break;
                case 29: wResId = R.drawable.wxren29; break;
                case 30: wResId = R.drawable.wxren30; break;
                case 31: wResId = R.drawable.wxren31; break;
                case 32: wResId = R.drawable.wxren32; break;
                case 33: wResId = R.drawable.wxren33; break;
            }
            // Even values of i take the Animator label and odd values take the Host label, keeping
            // the same alternation as the hand-written runs.
            reg.register(wResId, (i % 2 == 0) ? Animator.getText("") : Host.getString(""), one, ga78);
        }

        // wxren50-67
        reg.register(R.drawable.wxren50, Animator.getText(""), one, c2);
        reg.register(R.drawable.wxren51, Host.getString(""), one, c2);
        reg.register(R.drawable.wxren52, Animator.getText(""), one, c2);
        // From wxren53 to wxren67 the cells are three times cellSize square, while wxren50 to
        // wxren52 use c2.
        reg.register(R.drawable.wxren53, Host.getString(""), one, sq78);
        reg.register(R.drawable.wxren54, Animator.getText(""), one, sq78);
        reg.register(R.drawable.wxren55, Host.getString(""), one, sq78);
        reg.register(R.drawable.wxren56, Animator.getText(""), one, sq78);
        reg.register(R.drawable.wxren57, Host.getString(""), one, sq78);
        reg.register(R.drawable.wxren58, Animator.getText(""), one, sq78);
        reg.register(R.drawable.wxren59, Host.getString(""), one, sq78);
        reg.register(R.drawable.wxren60, Animator.getText(""), one, sq78);
        reg.register(R.drawable.wxren61, Host.getString(""), one, sq78);
        reg.register(R.drawable.wxren62, Animator.getText(""), one, sq78);
        reg.register(R.drawable.wxren63, Host.getString(""), one, sq78);
        reg.register(R.drawable.wxren64, Animator.getText(""), one, sq78);
        reg.register(R.drawable.wxren65, Host.getString(""), one, sq78);
        reg.register(R.drawable.wxren66, Animator.getText(""), one, sq78);
        reg.register(R.drawable.wxren67, Host.getString(""), one, sq78);

        // guaib
        reg.register(R.drawable.guaib001, Animator.getText(""), one, ga78);
        reg.register(R.drawable.guaib002, Host.getString(""), one, ga78);
        reg.register(R.drawable.guaib003, Animator.getText(""), one, ga78);
        reg.register(R.drawable.guaib004, Host.getString(""), one, ga78);
        reg.register(R.drawable.guaib005, Animator.getText(""), one, ga78);
        reg.register(R.drawable.guaib006, Host.getString(""), one, ga78);
        reg.register(R.drawable.guaib007, Animator.getText(""), one, ga78);
        reg.register(R.drawable.guaib008, Host.getString(""), one, ga78);
        reg.register(R.drawable.guaib009, Animator.getText(""), one, ga78);
        reg.register(R.drawable.guaib010, Host.getString(""), one, ga78);
        reg.register(R.drawable.guaib011, Animator.getText(""), one, ga78);
        reg.register(R.drawable.guaib012, Host.getString(""), one, ga78);
        reg.register(R.drawable.guaib013, Animator.getText(""), one, ga78);
        reg.register(R.drawable.guaib014, Host.getString(""), one, ga78);
        reg.register(R.drawable.guaib015, Animator.getText(""), one, ga78);
        reg.register(R.drawable.guaib016, Host.getString(""), one, ga78);
        reg.register(R.drawable.guaib017, Animator.getText(""), one, ga78);
        reg.register(R.drawable.guaib018, Host.getString(""), one, ga78);
        reg.register(R.drawable.guaib019, Animator.getText(""), one, ga78);
        reg.register(R.drawable.guaib020, Host.getString(""), one, ga78);
        reg.register(R.drawable.guaib021, Animator.getText(""), one, ga78);
        reg.register(R.drawable.guaib022, Host.getString(""), one, ga78);
        reg.register(R.drawable.guaib023, Animator.getText(""), one, ga78);
        reg.register(R.drawable.guaib024, Host.getString(""), one, ga78);
        reg.register(R.drawable.guaib025, Animator.getText(""), one, ga78);
        // guaib080 uses double cells, and guaib031 uses the widest size in this method: ten times
        // cellSize wide and eight times tall.
        reg.register(R.drawable.guaib080, Host.getString(""), one, c2);
        reg.register(R.drawable.guaib031, Animator.getText(""), one, g10x8);

        // sjian
        reg.register(R.drawable.sjian01, Host.getString(""), one, sq78);
        reg.register(R.drawable.sjian02, Animator.getText(""), one, sq78);
        reg.register(R.drawable.sjian03, Host.getString(""), one, sq78);
        reg.register(R.drawable.sjian04, Animator.getText(""), one, sq78);
        reg.register(R.drawable.sjian05, Host.getString(""), one, sq78);

        // mchong01-28
        reg.register(R.drawable.mchong01, Animator.getText(""), one, sq3);
        // mchong02, 08 and 11 use g5x6 cells, mchong05 uses g4x5, and mchong06, 07 and 09 use
        // ga78. The rest use sq3, five times cellSize square.
        reg.register(R.drawable.mchong02, Host.getString(""), one, g5x6);
        reg.register(R.drawable.mchong03, Animator.getText(""), one, sq3);
        reg.register(R.drawable.mchong04, Host.getString(""), one, sq3);
        reg.register(R.drawable.mchong05, Animator.getText(""), one, g4x5);
        reg.register(R.drawable.mchong06, Host.getString(""), one, ga78);
        reg.register(R.drawable.mchong07, Animator.getText(""), one, ga78);
        reg.register(R.drawable.mchong08, Host.getString(""), one, g5x6);
        reg.register(R.drawable.mchong09, Animator.getText(""), one, ga78);
        reg.register(R.drawable.mchong10, Host.getString(""), one, sq3);
        reg.register(R.drawable.mchong11, Animator.getText(""), one, g5x6);
        reg.register(R.drawable.mchong12, Host.getString(""), one, sq3);
        reg.register(R.drawable.mchong13, Animator.getText(""), one, sq3);
        reg.register(R.drawable.mchong14, Host.getString(""), one, sq3);
        reg.register(R.drawable.mchong15, Animator.getText(""), one, sq3);
        reg.register(R.drawable.mchong16, Host.getString(""), one, sq3);
        reg.register(R.drawable.mchong17, Animator.getText(""), one, sq3);
        reg.register(R.drawable.mchong18, Host.getString(""), one, sq3);
        reg.register(R.drawable.mchong19, Animator.getText(""), one, sq3);
        reg.register(R.drawable.mchong20, Host.getString(""), one, sq3);
        reg.register(R.drawable.mchong21, Animator.getText(""), one, sq3);
        reg.register(R.drawable.mchong22, Host.getString(""), one, sq3);
        reg.register(R.drawable.mchong23, Animator.getText(""), one, sq3);
        reg.register(R.drawable.mchong24, Host.getString(""), one, sq3);
        reg.register(R.drawable.mchong25, Animator.getText(""), one, sq3);
        reg.register(R.drawable.mchong26, Host.getString(""), one, sq3);
        reg.register(R.drawable.mchong27, Animator.getText(""), one, sq3);
        reg.register(R.drawable.mchong28, Host.getString(""), one, sq3);

        // gmochong
        reg.register(R.drawable.gmochong01, Animator.getText(""), one, sq3);
        reg.register(R.drawable.gmochong02, Host.getString(""), one, sq3);
        reg.register(R.drawable.gmochong03, Animator.getText(""), one, sq3);
        reg.register(R.drawable.gmochong04, Host.getString(""), one, sq3);
        reg.register(R.drawable.gmochong05, Animator.getText(""), one, sq3);
        reg.register(R.drawable.gmochong06, Host.getString(""), one, sq3);
        reg.register(R.drawable.gmochong07, Animator.getText(""), one, sq3);
        reg.register(R.drawable.gmochong08, Host.getString(""), one, sq3);

        // mxiangzi
        reg.register(R.drawable.mxiangzi, Animator.getText(""), one, c2);
        reg.register(R.drawable.mxiangzi01, Host.getString(""), one, c2);
        reg.register(R.drawable.mxiangzi02, Animator.getText(""), one, c2);

        // moguai
        reg.register(R.drawable.moguai001, Host.getString(""), one, c2);
        reg.register(R.drawable.moguai002, Animator.getText(""), one, c2);
        // tallRow is one cellSize wide and two tall, unlike the square c2 cells of the other
        // moguai sheets.
        reg.register(R.drawable.moguai003, Host.getString(""), one, tallRow);
        reg.register(R.drawable.moguai004, Animator.getText(""), one, c2);
        reg.register(R.drawable.moguai005, Host.getString(""), one, c2);
        reg.register(R.drawable.moguai006, Animator.getText(""), one, c2);
        reg.register(R.drawable.moguai007, Host.getString(""), one, c2);
        reg.register(R.drawable.moguai008, Animator.getText(""), one, c2);
        reg.register(R.drawable.moguai009, Host.getString(""), one, c2);
        reg.register(R.drawable.moguai010, Animator.getText(""), one, c2);
        reg.register(R.drawable.moguai011, Host.getString(""), one, c2);
        reg.register(R.drawable.moguai012, Animator.getText(""), one, c2);
        reg.register(R.drawable.moguai013, Host.getString(""), one, c2);
        reg.register(R.drawable.moguai014, Animator.getText(""), one, c2);
        reg.register(R.drawable.moguai015, Host.getString(""), one, c2);
        reg.register(R.drawable.moguai016, Animator.getText(""), one, c2);
        reg.register(R.drawable.moguai017, Host.getString(""), one, c2);
        reg.register(R.drawable.moguai018, Animator.getText(""), one, c2);
        reg.register(R.drawable.moguai019, Host.getString(""), one, c2);
        reg.register(R.drawable.moguai020, Animator.getText(""), one, c2);
        reg.register(R.drawable.moguai021, Host.getString(""), one, c2);
        reg.register(R.drawable.moguai022, Animator.getText(""), one, c2);
        reg.register(R.drawable.moguai023, Host.getString(""), one, c2);
        reg.register(R.drawable.moguai024, Animator.getText(""), one, c2);
        reg.register(R.drawable.moguai025, Host.getString(""), one, c2);
        reg.register(R.drawable.moguai026, Animator.getText(""), one, c2);
        reg.register(R.drawable.moguai027, Host.getString(""), one, c2);
        reg.register(R.drawable.moguai028, Animator.getText(""), one, c2);
        reg.register(R.drawable.moguai29, Host.getString(""), one, c2);
        reg.register(R.drawable.moguai30, Animator.getText(""), one, c2);
        reg.register(R.drawable.moguai31, Host.getString(""), one, c2);
        reg.register(R.drawable.moguai32, Animator.getText(""), one, c2);
        reg.register(R.drawable.moguai33, Host.getString(""), one, c2);
        reg.register(R.drawable.moguai34, Animator.getText(""), one, c2);
        reg.register(R.drawable.moguai35, Host.getString(""), one, c2);
        reg.register(R.drawable.moguai36, Animator.getText(""), one, c2);
        reg.register(R.drawable.moguai37, Host.getString(""), one, c2);
        reg.register(R.drawable.moguai38, Animator.getText(""), one, c2);
        reg.register(R.drawable.moguai39, Host.getString(""), one, c2);
        reg.register(R.drawable.moguai40, Animator.getText(""), one, c2);

        // tiaozhanwj01
        reg.register(R.drawable.tiaozhanwj01, Host.getString(""), one, c2);

        // mymochong01
        reg.register(R.drawable.mymochong01, Animator.getText(""), one, g3x4);

        // ui_selection
        reg.register(R.drawable.ui_selectionshuang, Host.getString(""), new GridSize(1, 1), c);
        // These four sheets are the ones asked for at index 0 in loadAll, and each has exactly one
        // cell.
        reg.register(R.drawable.ui_selectionszise1, Animator.getText(""), new GridSize(1, 1), c);
        reg.register(R.drawable.ui_selectionshong, Host.getString(""), new GridSize(1, 1), c);
        reg.register(R.drawable.ui_selectionszise2, Animator.getText(""), new GridSize(1, 1), c);
        // effect_miss1 has the same 8 by 2 layout as the heal and poison effects above.
        reg.register(R.drawable.effect_miss1, Host.getString(""), new GridSize(8, 2), c);
        reg.register(R.drawable.items_zhuangtai, Animator.getText(""), new GridSize(9, 1), c);
        reg.register(R.drawable.items_zhuangtai01, Host.getString(""), new GridSize(9, 1), c);
        reg.register(R.drawable.items_zhuangtai02, Animator.getText(""), new GridSize(9, 1), c);
        reg.register(R.drawable.items_zhuangtai03, Host.getString(""), new GridSize(9, 1), c);
        reg.register(R.drawable.items_zhuangtai04, Animator.getText(""), new GridSize(9, 1), c);
        reg.register(R.drawable.items_zhuangtai05, Host.getString(""), new GridSize(9, 1), c);
        reg.register(R.drawable.items_kfood01, Animator.getText(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_kyao01, Host.getString(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_myao01, Animator.getText(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_kyao02, Host.getString(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_yu02, Animator.getText(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_renwu01, Host.getString(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_renwu02, Animator.getText(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_renwu03, Host.getString(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_bao01, Animator.getText(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_yu03, Host.getString(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_yu04, Animator.getText(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_yu05, Host.getString(""), new GridSize(8, 1), sq78);
        reg.register(R.drawable.items_yu06, Animator.getText(""), new GridSize(8, 1), sq78);

        // map blocks
        reg.register(R.drawable.map_caodiban, Host.getString(""), new GridSize(4, 4), c);
        // Single-cell blocks sit between the two 4 by 4 map sheets.
        reg.register(R.drawable.map_hei, Animator.getText(""), new GridSize(1, 1), c);
        reg.register(R.drawable.map_xing, Host.getString(""), new GridSize(1, 1), c);
        // map_rules is the last sheet registered, so every sprite ID requested in loadAll refers
        // to a sheet registered before this method returns.
        reg.register(R.drawable.map_rules, Animator.getText(""), new GridSize(4, 4), c);
    }
}
