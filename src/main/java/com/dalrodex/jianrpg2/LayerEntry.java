/*
 * Adds nothing to TilePatch; it only passes the area, the layer data and the label to it.
 */
package com.dalrodex.jianrpg2;

import com.valledor.Animator;
import com.valledor.ChunkData;
import com.valledor.ItemStack;

/**
 * A {@link TilePatch} as the map parser builds it: an area, its layers and the condition label.
 */
public final class LayerEntry extends TilePatch {
    public LayerEntry(Animator area, ChunkData data, ItemStack label) {
        super(area, data, label);
    }
}
