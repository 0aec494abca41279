/*
 * Draws a map's tile layers into a bitmap that uses four pixels per tile side. The primary layer
 * is painted first, then the secondary and tertiary layers when present, so later layers cover
 * earlier ones. All drawing shares one color-filtered Paint and holds the tile set's lock.
 */
package com.valledor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Class that renders the map {@link Bitmap} on request.
 */
public final class BoardRenderer {

	private final BitmapTiles tiles;
	private final TileOverlay boardModel;
	private final ZoneState gameState;
	private final Paint paint = new Paint();

	private final int tileSize;
	private final float scale;

	public BoardRenderer(GameContext context, ZoneState session, TileOverlay model, BitmapTiles bitmaps)
	{
		this.gameState = session;
		this.boardModel = model;
		this.tiles = bitmaps;
		this.tileSize = context.loader.iconSizeDp;
		// Shrinks each tile to 4 pixels: with a tile size of 32 the scale is 4 / 32 = 0.125, and
		// 32 * 0.125 = 4. The float cast keeps the division from truncating to 0.
		this.scale = (float)4 / this.tileSize;

		// Apply color filter.
		model.applyColorFilter(this.paint);
	}

	private void drawLayer(Canvas canvas, IntGrid layer)
	{
		// Render current level map.
		int dx = 0, dy = 0;

		// cells is indexed [x][y], and each layer must cover the full bounds width and height,
		// with dx going back to 0 at the start of every row.
		for (int y = 0; y < this.gameState.bounds.height; ++y)
		{
			dx = 0;

			for (int x = 0; x < this.gameState.bounds.width; ++x)
			{
				// Get map tile id.
				final int tid = layer.cells[x][y];

				// Tile id 0 is left empty.
				if (tid != 0) {
					this.tiles.drawTile(canvas, tid, dx, dy, this.paint);
				}

				dx += this.tileSize;
			}

			dy += this.tileSize;
		}
	}

	private void drawLayerIfPresent(Canvas canvas, IntGrid layer)
	{
		if (layer != null) {
			this.drawLayer(canvas, layer);
		}
	}

	public Bitmap renderToBitmap()
	{
		final GridSize mapSize = this.gameState.bounds;
		Bitmap bitmap = Bitmap.createBitmap(mapSize.width * 4, mapSize.height * 4, Bitmap.Config.RGB_565);

		// Disable density scaling.
		bitmap.setDensity(Bitmap.DENSITY_NONE);

		final Canvas canvas = new Canvas(bitmap);
		canvas.scale(this.scale, this.scale);

		synchronized (this.tiles) {
			this.drawLayer(canvas, this.boardModel.passability.primary);
			this.drawLayerIfPresent(canvas, this.boardModel.passability.secondary);
			this.drawLayerIfPresent(canvas, this.boardModel.passability.tertiary);
		}

		return bitmap;
	}
}
