/*
 * Gathers the icon ids that a zone, a record, a bag list or a class needs, builds BitmapTiles for
 * them through cacheFactory, and binds the resulting bitmaps to ImageView and TextView widgets.
 * Two tile sets are in play: bitmapCache, a fixed store filled by preloadCache, and iconCache, an
 * assignable set read by setImageById and setTextById. A layout cache receives copies only of ids
 * already preloaded, so preloadCache should run before buildCacheFromLayout. Badge binding stacks
 * a bitmapCache icon under a small bitmap when the item's icon index is not -1. computeIconSize
 * must run before applyScale, which multiplies its result.
 */
package com.valledor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public final class BitmapLoader {
    public BitmapTiles iconCache;      // bitmaps used by setImageById and setTextById
    public int iconSizeDp;             // icon size in pixels, chosen from the display density in computeIconSize
    public float scale;                 // written by applyScale
    public int scaledIconSize;         // iconSizeDp * scale, written by applyScale
    public ButtonLabels cacheFactory = new ButtonLabels();

    /**
     * preloadCache throws when cacheFactory's count exceeds this store's size.
     */
    public final BitmapTiles bitmapCache = new BitmapTiles(128);
    /**
     * Holds ids 1 through count after preloadCache. buildCacheFromLayout copies each of them into
     * every layout cache, and reset empties the set.
     */
    private final HashSet<Integer> preloadIds = new HashSet<Integer>();
    private final HashMap<String, HashSet<Integer>> idsByKey = new HashMap<String, HashSet<Integer>>();

    // Ids of every bitmap referenced by the zone's groups, plus the ids held by the overlay.
    public HashSet<Integer> collectIdsFromLayout(ZoneState layout, TileOverlay overlay, GameContext game) {
        HashSet<Integer> ids = new HashSet<Integer>();
        // Because ids is a set, a bitmap used by several groups, encounters or the overlay is kept
        // only once.
        for (BattleGroup group : layout.npcs) {
            for (String n : group.names) {
                BreakPoint info = game.breakPoints.get(n);
                ids.add(info.id);
            }
            for (Encounter encounter : group.encounters) {
                ids.add(encounter.itemId);
            }
        }
        ids.addAll(overlay.occupiedIds);
        return ids;
    }

    /**
     * Takes the icon id of each record entry's item. Repeats collapse, so three entries of one
     * item yield one id.
     */
    public HashSet<Integer> collectIds(RecordStore record) {
        HashSet<Integer> ids = new HashSet<Integer>();
        Iterator<BagEntry> it = record.entries.iterator();
        while (it.hasNext())
            ids.add(it.next().itemRef.item.iconId);
        return ids;
    }

    /**
     * Entries with a null itemRef are skipped and add nothing.
     */
    public HashSet<Integer> collectIds(ArrayList<BagEntry> entries) {
        HashSet<Integer> ids = new HashSet<Integer>();
        for (BagEntry entry : entries)
            if (entry.itemRef != null)
                ids.add(entry.itemRef.item.iconId);
        return ids;
    }

    /**
     * Records every id from 1 to cacheFactory's count, inclusive, and fills bitmapCache with them.
     * For example, a count of 5 puts ids 1 through 5 into preloadIds and hands them to fill. The
     * ids stay in preloadIds across calls until reset.
     */
    public void preloadCache(Resources resources) {
        int maxId = cacheFactory.getCount();
        // The check runs before anything is added, so an oversized count leaves preloadIds and
        // bitmapCache unchanged.
        if (maxId > bitmapCache.size) {
            DebugLog.debug(new StringBuilder().append(TraitsInfoPanel.decryptString("")).append(maxId).append(HiddenText.decode("")).toString());
            throw new IndexOutOfBoundsException(new StringBuilder().append(TraitsInfoPanel.decryptString("")).append(maxId).append(HiddenText.decode("")).toString());
        }
        for (int i = 1; i <= maxId; i++)
            preloadIds.add(i);
        cacheFactory.fill(preloadIds, resources, bitmapCache);
    }

    /**
     * Takes the icons of the class's entries plus the item in each ClassSlot, skipping slots with
     * no item. It returns a new cache and does not touch bitmapCache.
     */
    public BitmapTiles buildCacheForClass(ClassSpec trainer, Resources resources) {
        HashSet<Integer> ids = collectIds(trainer.entries);
        for (ClassSpec.ClassSlot slot : ClassSpec.ClassSlot.values()) {
            ItemRef item = trainer.slotItem(slot);
            if (item != null)
                ids.add(item.item.iconId);
        }
        return cacheFactory.build(ids, resources);
    }

    /**
     * The small bitmap comes from the caller's cache, while the base icon comes from bitmapCache.
     */
    public void bindImageWithBadge(Resources resources, ImageView view, Item item, BitmapTiles cache) {
        setImageWithBadge(resources, view, item, cache.getBitmap(item.iconId));
    }

    public void bindTextWithBadge(Resources resources, TextView view, Item item, BitmapTiles cache) {
        setTextWithBadge(resources, view, item, cache.getBitmap(item.iconId));
    }

    public void setImageForIcon(ImageView view, IconRef iconRef) {
        view.setImageBitmap(bitmapCache.getBitmap(iconRef.iconId));
    }

    public void setImageForItem(ImageView view, Encounter encounter) {
        setImageById(view, encounter.itemId);
    }

    public void setTextForIcon(Resources resources, TextView view, IconRef iconRef) {
        setTextBitmap(resources, view, bitmapCache.getBitmap(iconRef.iconId));
    }

    public void setTextForItem(Resources resources, TextView view, Encounter encounter) {
        setTextById(resources, view, encounter.itemId);
    }

    /**
     * Drops the preloaded ids and replaces cacheFactory. bitmapCache and iconCache keep their
     * bitmaps.
     */
    public void reset() {
        preloadIds.clear();
        idsByKey.clear();
        cacheFactory = new ButtonLabels();
    }

    /**
     * Works like bindTextWithBadge, but takes the small bitmap straight from cacheFactory instead
     * of from a built cache.
     */
    public void bindTextBadgeDirect(Resources resources, TextView view, Item item) {
        setTextWithBadge(resources, view, item, cacheFactory.getBitmap(item.iconId, resources));
    }

    /**
     * An icon index of -1 means there is no base icon, so only the small bitmap is shown.
     * Otherwise the bitmapCache icon is the bottom layer and small is drawn on top, set as the
     * left compound drawable.
     */
    private void setTextWithBadge(Resources resources, TextView view, Item item, Bitmap small) {
        int iconId = item.getIconIndex();
        if (iconId != -1) {
            LayerDrawable layered = new LayerDrawable(new Drawable[] { new BitmapDrawable(resources, bitmapCache.getBitmap(iconId)), new BitmapDrawable(resources, small) });
            view.setCompoundDrawablesWithIntrinsicBounds(layered, null, null, null);
        } else {
            setTextBitmap(resources, view, small);
        }
    }

    /**
     * Same layering rule as setTextWithBadge, applied as the ImageView's content.
     */
    private void setImageWithBadge(Resources resources, ImageView view, Item item, Bitmap small) {
        int iconId = item.getIconIndex();
        if (iconId != -1) {
            LayerDrawable layered = new LayerDrawable(new Drawable[] { new BitmapDrawable(resources, bitmapCache.getBitmap(iconId)), new BitmapDrawable(resources, small) });
            view.setImageDrawable(layered);
        } else {
            view.setImageBitmap(small);
        }
    }

    /**
     * Sets only the left drawable, at the bitmap's intrinsic size, and clears the top, right and
     * bottom drawables.
     */
    private void setTextBitmap(Resources resources, TextView view, Bitmap bmp) {
        view.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(resources, bmp), null, null, null);
    }

    public BitmapTiles buildCache(HashSet<Integer> ids, Resources resources) {
        return cacheFactory.build(ids, resources);
    }

    public BitmapTiles buildCacheFromLayout(ZoneState layout, TileOverlay overlay, GameContext game, Resources resources) {
        HashSet<Integer> ids = collectIdsFromLayout(layout, overlay, game);
        BitmapTiles cache = cacheFactory.build(ids, resources);
        // Overwrites each preloaded id's entry with the shared bitmapCache bitmap. This happens
        // even when build already produced an entry for that id.
        for (Integer id : preloadIds) {
            cache.setBitmap(id, bitmapCache.getBitmap(id));
        }
        return cache;
    }

    /**
     * The ByIndex variants read bitmapCache, while the ById variants read iconCache, which must be
     * assigned first.
     */
    public void setTextByIndex(Resources resources, TextView view, int iconId) {
        setTextBitmap(resources, view, bitmapCache.getBitmap(iconId));
    }

    public void setTextById(Resources resources, TextView view, int id) {
        setTextBitmap(resources, view, iconCache.getBitmap(id));
    }

    public void setImageById(ImageView imageView, int iconId) {
        imageView.setImageBitmap(iconCache.getBitmap(iconId));
    }

    public void setImageByIndex(ImageView image, int index) {
        image.setImageBitmap(bitmapCache.getBitmap(index));
    }

    /**
     * Buckets the density: up to 2 gives 32, above 2 up to 3 gives 48, and above 3 gives density
     * times 16, truncated. For example, 3.5 gives 56, and 2.5 gives 48 rather than 40.
     */
    public void computeIconSize(Resources r) {
        float d = r.getDisplayMetrics().density;
        iconSizeDp = d <= 2f ? 32 : (d <= 3f ? 48 : (int) (d * 16f));
    }

    /**
     * With iconSizeDp 48 and scale 1.3, 62.4 truncates to a scaledIconSize of 62.
     */
    public void applyScale(ScreenSettings settings) {
        scale = settings.scale;
        scaledIconSize = (int) (iconSizeDp * scale);
    }

    /** A new bitmap of the drawable resource. */
    public static Bitmap load(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** A new bitmap of the drawable with this resource name, or null if the app has none. */
    public static Bitmap load(Context context, String name) {
        // getIdentifier returns 0 when no drawable has this name, and that case becomes null
        // instead of a decode attempt.
        int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        try {
        return resId == 0 ? null : load(context, resId);
        } catch (Resources.NotFoundException e) { return null; } // the frames' names are hidden: what is left is a number, read as an id
    }
}
