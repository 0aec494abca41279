/*
 * Converts map sources loaded from Android resources into engine objects: per-map zone
 * descriptions holding events and battle groups, and per-zone tile overlays holding encoded tile
 * layers. addSource loads and stores sources, and parseSources or parseLayers walks each source's
 * properties and object groups to build one ZoneState per source. loadOverlay reloads a zone's
 * table and passes it to parseMap. parseMap indexes layers by lowercase name and calls
 * buildLayerInfo for the whole map and for each qualifying group area. buildLayerInfo combines
 * buildTileIndices, buildBlockedGrid and computeHash, and these share lookupLayer and
 * findTileRange.
 */
package com.valledor;

import android.content.res.Resources;

import com.dalrodex.jianrpg2.ActorStats;
import com.dalrodex.jianrpg2.ItemDescriptor;
import com.dalrodex.jianrpg2.LayerEntry;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Parses the files {@link PathState}, with given items and battle arenas,
 * and returns the corresponding {@link TileOverlay}(map and tile) and {@link ZoneState} objects.
 */
public final class TileMapParser {

    /**
     * Builds a grid the size of the given area from the mask layer:
     * cells covered by a mask tile are false, all others true.
     *
     * @param data the mask layer, or null for none
     * @param live the area within the map
     * @return the grid, or null if there is no mask layer
     */
    private static boolean[][] buildBlockedGrid(TileLayer data, Animator live) {
        // A missing mask layer is not an error; the caller stores null in the chunk data instead
        // of a grid.
        if (null == data) {
            return null;
        }

        // The grid is indexed [x][y], column first, like the layer's cellGrid, and covers only the
        // area, not the whole map.
        final GridSize size = live.size;
        final boolean[][] blocked =
                new boolean[size.width][size.height];

        // Every cell starts true, so only cells the mask layer actually covers become false.
        for (int i = 0; i < live.size.width; ++i) {
            Arrays.fill(blocked[i], true);
        }
        // xx and yy walk the map coordinates while x and y walk the local grid; an area at
        // position (3, 2) reads map cell (3, 2) into local cell (0, 0). The area must lie inside
        // the layer's cellGrid, or the read throws ArrayIndexOutOfBoundsException.
        int yy = live.position.y;
        for (int y = 0; y < size.height; ++y, ++yy) {
            int xx = live.position.x;
            for (int x = 0; x < size.width; ++x, ++xx) {
                // Any positive cell value counts as covered; zero or negative values leave the
                // cell true.
                if (data.cellGrid[xx][yy] > 0) {
                    blocked[x][y] = false;
                }
            }
        }
        return blocked;
    }

    /**
     * Builds the tile overlay of a parsed map: the main layers over the whole
     * map plus one entry per labelled group area with its own layers.
     */
    private static TileOverlay parseMap(final ParsedTable table, ButtonLabels labels) {
        // The overlay's size is the table's full width and height, which the main layer's area
        // below reuses with a zero offset.
        final GridSize size = new GridSize(table.width, table.height);

        // If more than one property matches the key, the last one wins because the loop does not
        // stop on a match.
        String paperDollPath = null;
        for (KeyValue property : table.properties) {
            if (property.key.equalsIgnoreCase(ItemRegistry.unscramble(""))) {
                paperDollPath = property.value;
            }
        }

        // Collects every tile id produced by buildTileIndices, for the main layer and for each
        // group area, and is handed to the TileOverlay as one shared set.
        final HashSet<Integer> blocked = new HashSet<Integer>();

        // map all the layers
        final HashMap<String, TileLayer> map =
                new HashMap<String, TileLayer>();
        // Layer names are asserted non-empty, so lookupLayer can later treat an empty label as
        // "unspecified" without clashing with a real layer.
        for (TileLayer set : table.layers) {
            final String name = set.name;
            assert null != name;
            assert name.length() > 0;
            // Keys are lowercased here and lookupLayer lowercases its label the same way, which
            // makes layer lookup case-insensitive.
            final String fit = name.toLowerCase();
            // A duplicate name is only logged; the following put replaces the earlier layer, so
            // the later layer in table order is the one used.
            if (map.containsKey(fit)) {
                DebugLog.debug(new StringBuilder().
                        insert(0,
                                ItemDescriptor.unscramble("")).
                        append(table.name).
                        append(ItemRegistry.unscramble("")).
                        append(fit).
                        append(
                                ItemDescriptor.unscramble("")).toString());
            }
            // The map holds every layer, including ones never referenced, and is shared read-only
            // by all buildLayerInfo calls.
            map.put(fit, set);
        }

        // split off the main index and encode it
        final ChunkData mainLayerInfo = buildLayerInfo(
                table,
                labels,
                new Animator(new Point(0, 0), size), // zero offset of the main layer
                map,
                blocked,
                EMPTY);
        // encode each matching group area with its own layers
        final ArrayList<LayerEntry> subinfos =
                new ArrayList<LayerEntry>();
        // Only objects whose type matches the given key become sub-areas; other objects in these
        // groups are ignored by parseMap and are handled only by parseLayers.
        for (final ObjectGroup glist : table.groups) {
            for (final MapObject group : glist.items) {
                if (ItemRegistry.unscramble("").equals(group.type)) {
                    // The object's pixel rectangle is scaled to tile cells by scaleBounds before
                    // it is used as an area of the map's layers.
                    final Animator live = scaleBounds(group, table);
                    final TileSourceNames addl = new TileSourceNames();
                    // Each recognised property names one of the four source layers for this area;
                    // any other property is logged and skipped, and names left unset stay as
                    // TileSourceNames' defaults.
                    for (KeyValue prop : group.items) {
                        if (prop.key.equalsIgnoreCase("")) {
                            addl.primary = prop.value;
                        } else if (prop.key.equalsIgnoreCase("")) {
                            addl.secondary = prop.value;
                        } else if (prop.key.equalsIgnoreCase("")) {
                            addl.tertiary = prop.value;
                        } else if (prop.key.equalsIgnoreCase("")) {
                            addl.mask = prop.value;
                        } else {
                            DebugLog.debug(new StringBuilder().
                                    insert(0,
                                            ItemDescriptor.unscramble("")).
                                    append(table.name).
                                    append(ItemRegistry.
                                            unscramble("")).
                                    append(prop.key).
                                    append(ItemDescriptor.unscramble("")).
                                    toString());
                        }
                    }
                    // encode the sub-map
                    final ChunkData localInfo = buildLayerInfo(
                            table, labels, live, map, blocked, addl);
                    // buildLayerInfo has already run at this point, so tile ids from an area whose
                    // title fails to parse are still present in the shared blocked set even though
                    // the area itself is dropped.
                    final ItemStack label = ItemStack.parse(group.title);
                    // ItemStack.parse returning null drops the area with only a log message;
                    // parseMap continues with the next object.
                    if (null != label) {
                        subinfos.add(new LayerEntry(
                                live, localInfo, label));
                    } else {
                        DebugLog.debug(new StringBuilder().
                                insert(0,
                                        ItemRegistry.unscramble("")).
                                append(table.name).
                                append(
                                        ItemDescriptor.unscramble("")).
                                toString());
                    }
                }
            }
        }

        // A map with no usable group areas passes null rather than an empty array to TileOverlay.
        final LayerEntry[] esubinfos;
        if (!subinfos.isEmpty()) {
            esubinfos = subinfos.toArray(
                    new LayerEntry[subinfos.size()]);
        } else {
            esubinfos = null;
        }
        // engine map to return
        return new TileOverlay(
                size, mainLayerInfo, esubinfos, paperDollPath, blocked);
    }

    /**
     * @return the appropriately-labeled TileLayer in the hash map, or null if the
     * label was null or empty or no such layer exists.
     */
    private static TileLayer lookupLayer(
            final HashMap<String, TileLayer> layers,
            final String label,
            final String mapName) {
        // Null and empty labels both mean "no layer requested" and return null silently, unlike a
        // non-empty label that matches nothing, which is logged.
        if (null == label) {
            return null;
        } else if (0 == label.length()) {
            // unspecified, so skip it in this case
            return null;
        }
        // The lowercase lookup matches the keys parseMap stored, so "Ground" and "ground" find the
        // same layer.
        final TileLayer rawlayer =
                layers.get(label.toLowerCase());
        // A missing layer is only logged; callers treat the null result as an absent layer rather
        // than an error.
        if (null == rawlayer) {
            DebugLog.debug(new StringBuilder().
                    insert(0,
                            ItemRegistry.unscramble("")).
                    append(label).
                    append(ItemDescriptor.unscramble("")).
                    append(mapName).
                    append(ItemRegistry.unscramble("")).
                    toString());
        }
        return rawlayer;
    }


    /**
     * Encodes the three tile layers, the mask grid and the content hash of
     * the given area, using the layers named in {@code addlSet}.
     */
    private static ChunkData buildLayerInfo(
            final ParsedTable table,
            final ButtonLabels labels,
            final Animator live,
            final HashMap<String, TileLayer> map,
            final HashSet<Integer> blocked,
            final TileSourceNames addlSet) {
        // The three tile grids are built in the same way from different layer names; each can be
        // null independently when its name is unset or unknown.
        final IntGrid primary =
                buildTileIndices(
                        map, addlSet.primary, table, labels, live, blocked);
        final IntGrid secondary =
                buildTileIndices(
                        map, addlSet.secondary, table, labels, live, blocked);
        final IntGrid tertiary =
                buildTileIndices(
                        map, addlSet.tertiary, table, labels, live, blocked);
        // The mask layer only feeds the covered-cell grid; it produces no tile ids and is not part
        // of the hash.
        final boolean[][] blockedtiles =
                buildBlockedGrid(
                        lookupLayer(
                                map, addlSet.mask, table.name), live);
        // The hash is computed over whole layers named in addlSet, not just the area, so all areas
        // that use the same layer names get equal hashes.
        return new ChunkData(primary, secondary, tertiary, blockedtiles,
                computeHash(table, map, addlSet));
    }

    /**
     * Converts the cells of the named layer within the given area into
     * tile ids and records every id used in {@code blocked}.
     *
     * @return the id grid, or null if the layer is not specified or not found
     */
    private static IntGrid buildTileIndices(
            final HashMap<String, TileLayer> map,
            final String rawPrefix,
            final ParsedTable table,
            final ButtonLabels labels,
            final Animator live,
            final HashSet<Integer> blocked) {
        // Resolves the layer through lookupLayer, so unset and unknown names both end the method
        // with null.
        final TileLayer rawlayer =
                lookupLayer(map, rawPrefix, table.name);
        if (null == rawlayer) {
            return null;
        }

        // Grid cells that the layer leaves at zero or whose id fits no tileset are never written
        // and keep whatever IntGrid starts them with.
        final IntGrid grid = new IntGrid(live.size);
        // One ItemEntry is reused for every cell; findTileRange overwrites its name and count
        // before each use, so no value carries over from a failed lookup.
        final ItemEntry range = new ItemEntry(null);
        int yy = live.position.y;
        for (int y = 0; y < live.size.height; ++y, ++yy) {
            int xx = live.position.x;
            for (int x = 0; x < live.size.width; ++x, ++xx) {
                // Reads map coordinates (xx, yy) but writes local coordinates (x, y), so the area
                // must fit inside the layer.
                final int cell = rawlayer.cellGrid[xx][yy];
                if (cell > 0) {
                    // The cell value is turned into a tileset name plus an offset, then
                    // labels.idOf maps that pair to the engine's integer id.
                    if (findTileRange(table, cell, range)) {
                        final int label =
                                labels.idOf(range.name, range.count);
                        // made a valid identifier
                        grid.cells[x][y] = label;
                        // The id is recorded in the caller's set as a side effect, so every layer
                        // processed by parseMap contributes its ids to the same set.
                        blocked.add(label);
                    }
                }
            }
        }
        return grid;
    }

    /**
     * Searches the tilesets of the table from the last one backwards for
     * the first whose first id does not exceed the cell value, and stores its
     * name and the offset of the cell from that id in {@code item}.
     *
     * @return true if it identified a tile range
     */
    private static boolean findTileRange(
            final ParsedTable table,
            final int cell,
            final ItemEntry item) {
        // The backward scan assumes tilesets are ordered by ascending firstId; with firstIds 1, 65
        // and 200, cell 70 skips 200, matches 65, and yields that tileset's name with count 5.
        final Tileset[] tiles = table.tilesets;
        int tindex = tiles.length - 1;
        // An empty tileset array skips the loop entirely and falls through to the log and false.
        for (; tindex >= 0; --tindex) {
            final Tileset curtile = tiles[tindex];
            // The first tileset from the end whose firstId is at or below the cell wins; a cell
            // smaller than every firstId matches none.
            if (curtile.firstId <= cell) {
                // first best fit
                item.name = curtile.name;
                item.count = cell - curtile.firstId;
                return true;
            }
        }
        // Failure leaves item unchanged and is reported only through the debug log;
        // buildTileIndices then leaves that grid cell unset.
        DebugLog.debug(new StringBuilder().
                insert(0,
                        ItemRegistry.unscramble("")).
                append(cell).
                toString());
        return false;
    }

    /**
     * Produces a hash across all layer data from an ParsedTable.
     *
     * @param table parsed table that possibly incorporates a total of three
     *              layers
     */
    private static byte[] computeHash(
            final ParsedTable table,
            final HashMap<String, TileLayer> map,
            final TileSourceNames addlSet) {
        // The algorithm name comes from ItemDescriptor.unscramble; if MessageDigest does not
        // support it, the catch logs and the method returns an empty array.
        try {
            final MessageDigest md = MessageDigest.getInstance(
                    ItemDescriptor.unscramble(""));
            // The order primary, secondary, tertiary is part of the result: the same bytes fed in
            // another order give a different digest.
            updateDigest(map, addlSet.primary, table, md);
            updateDigest(map, addlSet.secondary, table, md);
            updateDigest(map, addlSet.tertiary, table, md);
            // digest() completes the hash; the MessageDigest is local, so no state is shared
            // between calls.
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            DebugLog.debug(new StringBuilder().
                    insert(0,
                            ItemRegistry.unscramble("")).
                    append(table.name).
                    append(
                            ItemDescriptor.unscramble("")).
                    append(e.toString()).toString());
        }
        // Reached only after the NoSuchAlgorithmException branch; callers receive a zero-length
        // hash instead of an exception.
        return new byte[0];
    }


    /**
     * Updates a digest with the raw bytes of the named layer, if it has any.
     */
    private static void updateDigest(
            final HashMap<String, TileLayer> map,
            final String label,
            final ParsedTable table,
            final MessageDigest md) {
        // Goes through lookupLayer again, so an unknown layer name is logged once more here in
        // addition to the log from buildTileIndices.
        final TileLayer rawset =
                lookupLayer(map, label, table.name);
        if (null == rawset) {
            return;
        }
        // A layer without raw bytes leaves the digest untouched, the same as an absent layer.
        final byte[] rawbytes = rawset.rawBytes;
        if (null == rawbytes) {
            return;
        }
        md.update(rawbytes);
    }

    /**
     * Converts an object's pixel rectangle into cell units by dividing by the clip's right and
     * bottom values, which act as the cell width and height; both must be non-zero.
     */
    private static Animator scaleBounds(final MapObject source, final ListSection clip) {
        // Float division followed by Math.round rounds to the nearest cell; with right = 32, x =
        // 80 gives 2.5, which rounds to 3.
        final float k_xscale =
                clip.right;
        final float k_yscale =
                clip.bottom;
        // Position and size are rounded separately, so an object at x = 80 with width 48 gets
        // origin 3 and width 2 (1.5 rounded up), not a span computed from its edges.
        final Point origin = new Point(
                Math.round(((float)
                        source.x) / k_xscale),
                Math.round(((float)
                        source.y) / k_yscale));
        // A pixel width under half a cell rounds to zero, which yields an area with no cells.
        final int swidth = Math.round(((float)
                source.width) / k_xscale);
        final int sheight = Math.round(((float)
                source.height) / k_yscale);
        final GridSize size =
                new GridSize(swidth, sheight);
        return new Animator(origin, size);
    }

    /** Dummy map layer entry with empty layers. */
    private static final TileSourceNames EMPTY =
            new TileSourceNames("", "", "", "");

    /** Map sources added through {@link #addSource}. */
    private final ArrayList<PathState> sources =
            new ArrayList<PathState>();

    /**
     * Reparses the zone's table from resources on every call; nothing is cached, so two calls
     * return two separate overlays.
     */
    public static TileOverlay loadOverlay(Resources resources, ButtonLabels labels, ZoneState zone) {
        return parseMap(ResourceParser.loadTable(resources, zone.index, zone.zoneName), labels);
    }

    /**
     * Parses every source added so far through addSource, in the order they were added.
     */
    public ArrayList<ZoneState> parseSources(ItemRegistry items, NamedRegistry groups) {
        return parseLayers(sources, items, groups);
    }

    /**
     * @param files map sources to parse
     * @return one zone per source, suitable for display and interaction.
     */
    public ArrayList<ZoneState> parseLayers(Collection<PathState> files, ItemRegistry items,
                                            NamedRegistry groups) {
        // The result holds one ZoneState per element of files, in iteration order, because every
        // source ends in a list.add with no early skip.
        final ArrayList<ZoneState> list =
                new ArrayList<ZoneState>();

        // The assertions only run with Java assertions enabled; otherwise an empty name or a zero
        // size is not caught here.
        for (final PathState curfile : files) {
            assert null != curfile.name;
            assert curfile.name.length() > 0;
            assert curfile.width > 0;
            assert curfile.height > 0;
            // Each matching property overwrites the flag, so the last one decides; a non-numeric
            // value throws NumberFormatException from Integer.parseInt and stops parsing the
            // source.
            boolean hidden = false;
            for (final KeyValue property : curfile.properties) {
                if (property.key.
                        equalsIgnoreCase(ItemRegistry.unscramble(""))) {
                    // Any non-zero integer counts as hidden, so "1" and "-1" both set it and only
                    // "0" clears it.
                    int iflag = Integer.parseInt(property.value);
                    if (0 != iflag) {
                        hidden = true;
                    } else {
                        hidden = false;
                        continue;
                    }
                } else {
                    DebugLog.debug(new StringBuilder().
                            insert(0,
                                    ItemDescriptor.unscramble("")).
                            append(curfile.name).
                            append(
                                    ItemRegistry.unscramble("")).
                            append(property.key).
                            append(
                                    ItemDescriptor.unscramble("")).toString());
                }
            }
            // Events and battles are collected per source and turned into arrays at the end, in
            // the order objects appear across all groups.
            final GridSize size =
                    new GridSize(curfile.width, curfile.height);
            final ArrayList<MessageEvent> events =
                    new ArrayList<MessageEvent>();
            final ArrayList<BattleGroup> battles =
                    new ArrayList<BattleGroup>();

            // Every object of every group is scaled by scaleBounds, and its type string decides
            // which branch, if any, turns it into an event or a battle.
            for (final ObjectGroup group : curfile.groups) {
                for (final MapObject item : group.items) {
                    // at is only used to make log messages identify where the object sits on the
                    // map.
                    final Animator live = scaleBounds(item, curfile);
                    final Point at = live.position;
                    // An object without a type is logged and skipped; the type is checked for null
                    // first so the equalsIgnoreCase calls below cannot throw.
                    if (null == item.type) {
                        DebugLog.debug(new StringBuilder().
                                insert(0,
                                        ItemRegistry.unscramble("")).
                                append(curfile.name).
                                append(
                                        ItemDescriptor.unscramble("")).
                                append(item.title).
                                append(ItemRegistry.unscramble("")).
                                append(at.toString()).
                                append(ItemDescriptor.unscramble("")).
                                toString());
                    } else if (item.type.equalsIgnoreCase(ItemRegistry.unscramble(""))) {
                        final String content = item.title;

                        // This object type takes no properties: each one is logged and ignored,
                        // and the event is still added with the object's title as its text.
                        for (final KeyValue layerProp : item.items) {
                            DebugLog.debug(new StringBuilder().
                                    insert(0,
                                            ItemDescriptor.unscramble("")).
                                    append(curfile.name).
                                    append(ItemRegistry.unscramble("")).
                                    append(item.title).
                                    append(ItemDescriptor.unscramble("")).
                                    append(at.toString()).
                                    append(ItemRegistry.unscramble("")).
                                    append(layerProp.key).
                                    append(ItemDescriptor.unscramble("")).
                                    toString());
                        }

                        events.add(MessageEvent.say(live, content));
                    } else if (item.type.equalsIgnoreCase(ItemRegistry.unscramble(""))) {
                        // Both callbacks stay null unless the matching property is present; an
                        // unrecognised property is logged and does not stop the event from being
                        // added.
                        String yesCallback = null;
                        String noCallback = null;
                        for (final KeyValue layerProp : item.items) {
                            if (layerProp.key.equalsIgnoreCase(ItemDescriptor.unscramble(""))) {
                                yesCallback = layerProp.value;
                            } else if (layerProp.key.equalsIgnoreCase(ItemRegistry.unscramble(""))) {
                                noCallback = layerProp.value;
                            } else {
                                DebugLog.debug(new StringBuilder().
                                        insert(0,
                                                ItemDescriptor.unscramble("")).
                                        append(curfile.name).
                                        append(ItemRegistry.unscramble("")).
                                        append(item.title).
                                        append(ItemDescriptor.unscramble("")).
                                        append(at.toString()).
                                        append(ItemRegistry.unscramble("")).
                                        append(layerProp.key).
                                        append(ItemDescriptor.unscramble("")).
                                        toString());
                            }
                        }
                        events.add(MessageEvent.choice(live, item.title, yesCallback, noCallback));
                    } else if (item.type.equalsIgnoreCase(ItemRegistry.unscramble(""))) {
                        // Looks up all registry entries matching the object's title, ignoring
                        // case; they become the enemy names of one battle group.
                        final ArrayList<BreakPoint> actors =
                                items.findByNameIgnoreCase(item.title);

                        // Defaults used when no property overrides them; a non-numeric override
                        // throws NumberFormatException from Integer.parseInt.
                        int minimum = 1;
                        int maximum = 496;
                        for (final KeyValue listEntry : item.items) {
                            // A property with an empty value is logged and skipped before its key
                            // is examined, so an empty override leaves the default in place.
                            if (listEntry.value.equals("")) {
                                DebugLog.debug(new StringBuilder().
                                        insert(0,
                                                ItemDescriptor.unscramble("")).
                                        append(curfile.name).
                                        append(ItemRegistry.unscramble("")).
                                        append(item.title).
                                        append(ItemDescriptor.unscramble("")).
                                        append(at.toString()).
                                        append(ItemRegistry.unscramble("")).
                                        append(listEntry.key).
                                        append(ItemDescriptor.unscramble("")).
                                        toString());
                            } else if (listEntry.key.equalsIgnoreCase("")) {
                                minimum = Integer.parseInt(listEntry.value);
                            } else if (listEntry.key.equalsIgnoreCase(ItemRegistry.unscramble(""))) {
                                maximum = Integer.parseInt(listEntry.value);
                            } else {
                                DebugLog.debug(new StringBuilder().
                                        insert(0,
                                                ItemDescriptor.unscramble("")).
                                        append(curfile.name).
                                        append(ItemRegistry.unscramble("")).
                                        append(item.title).
                                        append(ItemDescriptor.unscramble("")).
                                        append(at.toString()).
                                        append(ItemRegistry.unscramble("")).
                                        append(listEntry.key).
                                        append(ItemDescriptor.unscramble("")).
                                        toString());
                            }
                        }

                        // With no matching registry entries the object is logged and produces no
                        // battle group.
                        if (actors.isEmpty()) {
                            DebugLog.debug(new StringBuilder().
                                    insert(0,
                                            ItemRegistry.unscramble("")).
                                    append(curfile.name).
                                    append(ItemDescriptor.unscramble("")).
                                    append(item.title).
                                    append(ItemRegistry.unscramble("")).
                                    append(at.toString()).
                                    append(ItemDescriptor.unscramble("")).
                                    toString());
                        } else {
                            // Extract the names of the enemies in this battle.
                            int count = actors.size();
                            final String[] names = new String[count];
                            // The flag comes from the first matching entry alone; the other
                            // entries contribute only their names, in the order
                            // findByNameIgnoreCase returned them.
                            final boolean choices = actors.get(0).enabled;
                            for (int i = 0; i < count; ++i) {
                                names[i] = actors.get(i).label.text();
                            }
                            // minimum goes into the first ActorStats and maximum into the second,
                            // each beside a fixed value; the object's title is kept with the
                            // group.
                            battles.add(new BattleGroup(live,
                                    new ActorStats(minimum, 0),
                                    new ActorStats(1000, maximum),
                                    names,
                                    choices,
                                    item.title));
                        }
                    } else if (item.type.equalsIgnoreCase(ItemRegistry.unscramble(""))) {
                        // target starts as an empty string while state starts as null, so an
                        // object with no properties still yields an action event with action NONE
                        // and duration 0.
                        String target = "";
                        ScriptAction.ActionType action = ScriptAction.ActionType.NONE;
                        String state = null;
                        int duration = 0;
                        for (KeyValue eventProp : item.items) {
                            if (eventProp.key.equalsIgnoreCase(ItemDescriptor.unscramble(""))) {
                                target = eventProp.value;
                            } else if (eventProp.key.equalsIgnoreCase("")) {
                                // Enum.valueOf is case-sensitive and throws
                                // IllegalArgumentException for a value that names no constant,
                                // which stops parsing the source.
                                action = ScriptAction.ActionType.valueOf(eventProp.value);
                            } else if (eventProp.key.equalsIgnoreCase(ItemRegistry.
                                    unscramble(""))) {
                                state = eventProp.value;
                            } else if (eventProp.key.equalsIgnoreCase(ItemDescriptor.
                                    unscramble(""))) {
                                // A non-numeric duration throws NumberFormatException from
                                // Integer.parseInt.
                                duration = Integer.parseInt(eventProp.value);
                            } else {
                                DebugLog.debug(new StringBuilder().
                                        insert(0,
                                                ItemRegistry.unscramble("")).
                                        append(curfile.name).
                                        append(ItemDescriptor.unscramble("")).
                                        append(item.title).
                                        append(ItemRegistry.unscramble("")).
                                        append(at.toString()).
                                        append(ItemDescriptor.unscramble("")).
                                        append(eventProp.key).
                                        append(ItemRegistry.unscramble(""
                                        )).
                                        toString());
                            }
                        }
                        // The action, state and duration are bundled into a ScriptAction and
                        // attached to an event aimed at target.
                        events.add(MessageEvent.action(live, target, new ScriptAction(action, state, duration)));
                    } else if (item.type.equals("")) {
                        // Unlike the other branches, this one compares the type with equals, so
                        // the match is case-sensitive.
                        events.add(MessageEvent.marker(live, item.title));
                    } else if (!item.type.equals(
                            ItemDescriptor.unscramble(""))) {
                        // One further type is matched with equals and silently skipped; any other
                        // type is logged and produces nothing.
                        DebugLog.debug(new StringBuilder().
                                insert(0,
                                        ItemRegistry.unscramble("")).
                                append(curfile.name).
                                append(ItemDescriptor.unscramble("")).
                                append(item.type).
                                append(ItemRegistry.unscramble("")).
                                append(item.title).
                                append(ItemDescriptor.unscramble("")).
                                toString());
                    }
                }
            }

            // Sources whose objects produce nothing still get zero-length arrays, never null,
            // unlike the sub-area array in parseMap.
            final MessageEvent[] actions = events.toArray(
                    new MessageEvent[events.size()]);
            final BattleGroup[] enemies = battles.toArray(new BattleGroup[battles.size()]);
            // The zone keeps the source's index and name, which loadOverlay later passes back to
            // ResourceParser.loadTable to rebuild its tile overlay.
            final ZoneState content =
                    new ZoneState(curfile.index, curfile.name, size, actions, enemies, hidden);
            list.add(content);
        }

        return list;
    }

    /**
     * Loads and parses the resource immediately, then appends it to sources; duplicates are not
     * checked, so adding the same resource twice yields two zones from parseSources.
     */
    public void addSource(Resources res, int index, String name) {
        final PathState curfile = ResourceParser.
                load(res, index, name);
        sources.add(curfile);
    }
}
