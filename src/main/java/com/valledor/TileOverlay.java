/*
 * Answers tile queries over a fixed grid: whether a point is in bounds, whether a tile is
 * walkable, and whether an entity's whole rectangle fits. Walkability comes from the passability
 * chunk's mask, indexed [x][y]; a null mask makes every in-bounds tile walkable. A string key
 * unpacked from the chunk is cached at construction and rebuilt on each patch. The terrain string
 * selects one of four shared dimming filters for a Paint, or none.
 */
package com.valledor;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.util.Collection;

public final class TileOverlay
{
    private final GridSize map;
    public final ChunkData passability;
    public final com.dalrodex.jianrpg2.TilePatch[] units;
    public final String terrain;
    public final Collection<Integer> occupiedIds;
    /**
     * Must track passability; updateFrom rebuilds it after each patch, but changing passability
     * any other way leaves it stale.
     */
    private String cachedKey;
    
    public TileOverlay(GridSize map, ChunkData passability,
                       com.dalrodex.jianrpg2.TilePatch[] units,
                       String terrain,
                       Collection<Integer> occupiedIds)
    {
        this.map = map;
        this.passability = passability;
        this.units = units;
        this.terrain = terrain;
        this.occupiedIds = occupiedIds;
        cachedKey = passability.unpack();
    }
    
    /**
     * Every tile of the entity's width by height rectangle from its origin must be passable; any
     * blocked or out-of-bounds tile fails at once. A 2 by 2 entity at (3,4) checks (3,4), (4,4),
     * (3,5) and (4,5); zero width or height returns true.
     */
    public final boolean canFit(Animator entity)
    {
        for (int h = 0; h < entity.size.height; h++)
        {
            for (int w = 0; w < entity.size.width; w++)
            {
                if (!isPassable(entity.origin.x + w, entity.origin.y + h))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A 4 by 5 color matrix with factor on the R, G and B diagonal and 1 for alpha, so with 0.2 a
     * red of 200 becomes 40 and transparency is kept.
     */
    private static ColorMatrixColorFilter createDimFilter(float factor)
    {
        // Scales the RGB channels by factor, alpha unchanged
        return new ColorMatrixColorFilter(new float[] { factor, 0, 0, 0, 0, 0, factor,
                                                        0, 0, 0, // G
                                                        0, 0, factor, 0, 0, // B
                                                        0, 0, 0, 1, 0, });
    }

    /**
     * Built once and shared by all instances; createColorFilter returns these same objects.
     */
    private final static ColorFilter filter20 = createDimFilter(0.2f);
    private final static ColorFilter filter40 = createDimFilter(0.4f);
    private final static ColorFilter filter60 = createDimFilter(0.6f);
    private final static ColorFilter filter80 = createDimFilter(0.8f);

    /**
     * Upper bounds are exclusive: with width 10, x from 0 to 9 is inside and 10 is out.
     */
    public final boolean isOutOfBounds(int x, int y)
    {
        if (x < 0)
        {
            return true;
        }
        if (y < 0)
        {
            return true;
        }
        if (x >= map.width)
        {
            return true;
        }
        if (y >= map.height)
        {
            return true;
        }
        
        return false;
    }
    
    public String getCachedKey()
    {
        return cachedKey;
    }
    
    public void applyColorFilter(Paint paint)
    {
        paint.setColorFilter(createColorFilter());
    }
    
    /**
     * The patch writes into the shared passability chunk, then the key is rebuilt so it reflects
     * the new data.
     */
    public void updateFrom(com.dalrodex.jianrpg2.TilePatch partialTileData)
    {
        partialTileData.apply(passability);
        cachedKey = passability.unpack();
    }
    
    public final boolean isWalkable(Point tile)
    {
        if (isOutOfBounds(tile.x, tile.y))
        {
            return false;
        }
        return passability.mask == null || passability.mask[tile.x][tile.y];
    }
    
    public final boolean isPassable(int x, int y)
    {
        if (isOutOfBounds(x, y))
        {
            return false;
        }
        return passability.mask == null || passability.mask[x][y];
    }
    
    /**
     * Returns null for a null, empty or unmatched terrain. Comparisons run in order and the first
     * equal string wins, giving 0.2, 0.4, 0.6 or 0.8 brightness.
     */
    public ColorFilter createColorFilter()
    {
        if(terrain == null)
        {
            return null;
        }

        if (terrain.length() > 0)
        {
            if(terrain.equals(JsonArrayParser.decode("")))
            {
                return filter20;
            }
            else if(terrain.equals(TemplateRegistry.decodeXor("")))
            {
                return filter40;
            }
            else if(terrain.equals(JsonArrayParser.decode("")))
            {
                return filter60;
            }
            else if(terrain.equals(TemplateRegistry.decodeXor("")))
            {
                return filter80;
            }
            else
            {
                return null;
            }
        }
        return null;
    }
}
