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
	 * Tile drawing hook; draws nothing.
	 */
	public void drawTile(Canvas canvas, int tileId, int x, int y, Paint paint)
	{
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
		if (tid > this.size) {
			return null;
		}

		return this.bitmaps[tid];
	}
}
