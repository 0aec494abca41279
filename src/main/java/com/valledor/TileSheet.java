package com.valledor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public final class TileSheet {

	private final com.dalrodex.jianrpg2.ItemDescriptor sheet;
	private final Bitmap bitmap;
	private boolean ownsBitmap = true;

	public TileSheet(com.dalrodex.jianrpg2.ItemDescriptor sheet, Resources res) {
		this.sheet = sheet;
		bitmap = loadBitmap(res);
	}

	private Bitmap loadBitmap(Resources res) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false; /* Never let Android apply density scaling. */
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream stream = res.openRawResource(
				sheet.resId);
		Bitmap bitmap = BitmapFactory.decodeStream(stream, 
				null, opts);
		try {
			stream.close();
		} catch (IOException e) { }
		bitmap.setDensity(Bitmap.DENSITY_NONE);
		sheet.setSourceSize(bitmap.getWidth(),
				bitmap.getHeight());
		return bitmap;
	}

	public void release() {
		if (ownsBitmap) {
			bitmap.recycle();
		}
	}

	/**
	 * Cuts the cell at the given index out of the sheet, applying the sheet's matrix when
	 * it has one. If the result is the sheet bitmap itself, release() no longer recycles it.
	 */
	public Bitmap getFrame(int index) {
		int columns = sheet.gridSize.width;
		int col = index % columns;
		int row = (index - col) / columns;
		int sx = col * sheet.cellSize.width;
		int sy = row * sheet.cellSize.height;
		Bitmap frame;
		if (sheet.matrix != null) {
			frame = Bitmap.createBitmap(bitmap, sx, sy,
					sheet.cellSize.width, sheet.cellSize.height,
					sheet.matrix, true);
		} else {
			frame = Bitmap.createBitmap(bitmap, sx, sy,
					sheet.cellSize.width, sheet.cellSize.height);
		}
		if (frame == bitmap) {
			ownsBitmap = false;
		}
		return frame;
	}

}
