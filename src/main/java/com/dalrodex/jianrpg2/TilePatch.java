/*
 * Pairs an area, its layer data and a label, all final and set only in the constructor. apply
 * hands this patch's data and area to the target's applyTo, which does the copying.
 */
package com.dalrodex.jianrpg2;

import com.valledor.Animator;
import com.valledor.ChunkData;
import com.valledor.ItemStack;

/**
 * The layers of one labelled area of a map, laid over the main layers when the area's condition holds.
 */
public class TilePatch {
    public final Animator area;
    public final ChunkData data;
    public final ItemStack label;

    public TilePatch(Animator area, ChunkData data, ItemStack label) {
        this.area = area;
        this.data = data;
        this.label = label;
    }

    /** Copies this patch's layers into the given map layers at the patch's area. */
    public void apply(ChunkData target) {
        target.applyTo(data, area);
    }
}
