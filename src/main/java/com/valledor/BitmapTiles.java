package com.valledor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Class that stores tiled map sprites in their respective memory arrays,
 * permitting O(1) access.
 */
public final class BitmapTiles {

	private final Bitmap[] bitmaps;
	public final int size;

	public BitmapTiles(int size)
	{
		this.bitmaps = new Bitmap[size + 1];
		this.size = size;
	}

	/**
	 * Draws the bitmap of the tile with its top left corner at (x, y); a tile without a bitmap is
	 * left out.
	 */
	public void drawTile(Canvas canvas, int tileId, int x, int y, Paint paint)
	{
		Bitmap bitmap = getBitmap(tileId);
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, x, y, paint);
		}
	}

	/**
	 * Sets the bitmap at the specified tile index.
	 */
	public void setBitmap(int tileId, Bitmap bitmap)
	{
		this.bitmaps[tileId] = bitmap;
	}

	/**
	 * Gets the bitmap at the specified tile index from the array.
	 */
	public Bitmap getBitmap(int tid)
	{
		if (tid < 0 || tid > this.size) {
			return null;
		}

		return this.bitmaps[tid];
	}
}
