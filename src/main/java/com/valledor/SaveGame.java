package com.valledor;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds the data of a saved game.
 */
public final class SaveGame {

	public final GameState database;

	public ZoneState player;
	public SessionState stats;
	public final CounterStore inventory;
	public TileOverlay shop;
	public final CommandHistory history = new CommandHistory();

	public Encounter currentKey = null;
	/** When saving asks before overwriting a slot: 0 always, 1 when it holds another hero, 2 never. */
	public int overwriteMode = 1;

	public SaveGame()
	{
		this.stats = new SessionState();
		this.inventory = new CounterStore();
		this.database = new GameState();
	}

	/**
	 * Loads a saved game from the given database.
	 */
	public SaveGame(GameContext game, GameContext2 map, int id, SQLiteDatabase db)
	{
		this.database = GameState.load(db, game, map, id);

		// Load the current zone name.
		Cursor c = db.rawQuery(XorText.unscrambleText(""), null);
		String location;

		if (c.moveToFirst()) {
			location = c.getString(1);
		}
		else {
			location = "";
		}

		c.close();
		this.player = game.zones.getTable(location);

		this.stats = new SessionState(db, game, id);
		this.inventory = new CounterStore(db, game, id);
		this.shop = null;
	}

	public void createTables(SQLiteDatabase db, int id)
	{
		db.execSQL(XorDecoder.xorDecode(""));
		db.execSQL(XorText.unscrambleText(""));

		// Store the current zone name.
		ContentValues row = new ContentValues();
		row.put(XorDecoder.xorDecode(""), this.player.zoneName);
		db.insertWithOnConflict(XorText.unscrambleText(""), null, row, SQLiteDatabase.CONFLICT_REPLACE);

		this.database.save(db, id);
		this.inventory.saveTo(db, id);
	}
}
