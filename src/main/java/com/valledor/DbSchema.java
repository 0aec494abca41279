package com.valledor;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

public final class DbSchema
	{
	/**
	 * Tables connues, par nom de zone
	 */
	private final HashMap<String,ZoneState> tables = new HashMap<String,ZoneState>();
	/**
	 * Cet index permet d'obtenir le nom du mod où l'on trouve une certaine entrée
	 */
	public final HashMap<String,ModRegistry> indexes = new HashMap<String,ModRegistry>();
	
	/**
	 * Remis à true par resetAll()
	 */
	public boolean needsRefresh = true;
	
	private static boolean shouldSync(GameContext gameData, ZoneState zoneInfo)
		{
		return zoneInfo.active || zoneInfo.hasUnsavedActiveState(gameData);
		}
	
	/**
	 * Obfuscation facile au Xor
	 */
	public static String unscrambleSql(String param)
		{
		int len = param.length();
		char[] into = new char[len];
		
		int i = len - 1;
		while (i >= 0)
			{
			char c = param.charAt(i);
			int prev = i - 1;
			into[i] = (char) (c ^ 0x66);
			
			if (prev < 0)
				break;

			i = prev - 1;
			into[prev] = (char) (param.charAt(prev) ^ 0x4f);
			}
		
		return new String(into);
		}
	
	
	public String findMatchingName(String fileName)
		{
		for (ModRegistry index : indexes.values())
			{
			if (index.hasItem(fileName))
				return index.modName;
			}
		return null;
		}
	
	
	public Collection<ZoneState> getTables()
		{
		return tables.values();
		}
	
	public void addTables(ArrayList<ZoneState> source)
		{
		for (ZoneState element : source)
			{
			tables.put(element.zoneName, element);
			}
		}
	
	/**
	 * Réécrit dans la base les tables à synchroniser
	 */
	public void upgrade(SQLiteDatabase database, GameContext gameData, int gameVersion)
		{
		database.execSQL(Animator.unscramble(""));
		
		// Filtre les tables à synchroniser
		ArrayList<ZoneState> copy = new ArrayList<ZoneState>();
		for (ZoneState element : getTables())
			{
			if (!shouldSync(gameData, element))
				continue;
			copy.add(element);
			}
		
		for (ZoneState element : copy)
			{
			database.execSQL(TraitsInfoPanel.decryptString("") + element.zoneName + Animator.unscramble(""));
			
			// Réécrit les infos
			element.saveToDatabase(database, gameData, gameVersion,element.zoneName);
			}
		}
	
	public void resetAll()
		{
		for (ZoneState element : getTables())
			element.reset();
		needsRefresh = true;
		}
	
	/**
	 * Charge les tables listées par la requête qui sont connues
	 */
	public void loadAll(SQLiteDatabase database, GameContext gameData, GameContext2 tileData, int gameVersion)
		{
		Cursor cursor = database.rawQuery(TraitsInfoPanel.decryptString(""), null);
		if (cursor != null)
			{
			while (cursor.moveToNext())
				{
				ZoneState zoneInfo = tables.get(cursor.getString(1));
				if (zoneInfo == null)
					{
					// Table inconnue
					DebugLog.debug(Animator.unscramble("") + cursor.getString(1) + TraitsInfoPanel.decryptString(""));
					continue;
					}
				
				// Charge les données de la zone
				zoneInfo.active = true;
				zoneInfo.loadFromDatabase(database, gameData, tileData, gameVersion);
				}
			cursor.close();
			}
		}
	
	public ZoneState getTable(String name)
		{
		if (!tables.containsKey(name))
			DebugLog.debug(TraitsInfoPanel.decryptString("") + name + Animator.unscramble(""));
		return tables.get(name);
		}

	public static String get(String s) { return unscrambleSql(s); }
	}
