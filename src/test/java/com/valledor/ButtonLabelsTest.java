/*
 * Checks that ButtonLabels scales cells cut from an item sheet to the size the sheet is drawn at.
 * This holds both for one bitmap of a saved id and for a tile set built from several ids. Native
 * graphics mode gives the bitmaps real pixel sizes.
 */
package com.valledor;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.dalrodex.jianrpg2.ItemDescriptor;
import com.dalrodex.jianrpg2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ButtonLabelsTest {

    @Test
    public void aSheetDrawnSmallerThanItsCellsGivesEachCellAtTheDrawnSize() {
        // items_yao is 576 x 64: nine cells of 64 pixels, drawn at 32.
        ButtonLabels labels = new ButtonLabels();
        ItemDescriptor sheet = new ItemDescriptor(R.drawable.items_yao, "yao", new GridSize(9, 1), new GridSize(32, 32));
        // Cell 8 is the last of the nine and cell 0 the first, so both ends of the sheet are cut.
        labels.saveId(1, sheet, 8);
        labels.saveId(2, sheet, 0);
        labels.setLastId(2);
        Bitmap last = labels.getBitmap(1, RuntimeEnvironment.getApplication().getResources());
        assertEquals(32, last.getWidth());
        assertEquals(32, last.getHeight());
        HashSet<Integer> both = new HashSet<>();
        both.add(1);
        both.add(2);
        // Building both ids must keep the drawn 32-pixel size for each tile, not the 64-pixel
        // source cell.
        BitmapTiles tiles = labels.build(both, RuntimeEnvironment.getApplication().getResources());
        assertEquals(32, tiles.getBitmap(2).getWidth());
        assertEquals(32, tiles.getBitmap(1).getHeight());
    }
}
