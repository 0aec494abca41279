/*
 * Holds a StatSet next to two Slot arrays, stored as given.
 */
package com.valledor;

/**
 * Bundle de valeurs de stats
 */
public final class StatBundle
	{
	public final StatSet stats;
	public final Slot[] basics;
	public final Slot[] extras;
	
	public StatBundle(StatSet stats, Slot[] basics, Slot[] extras)
		{
		this.stats = stats;
		this.basics = basics;
		this.extras = extras;
		}
	
	/**
	 * Each stat getter returns 0 when no StatSet was supplied, instead of failing.
	 */
	public int getLevel()
		{
		return stats == null? 0 : stats.getLevel();
		}
	
	public int getSpeed()
		{
		return stats == null? 0 : stats.getSpeed();
		}
	
	public int getDefense()
		{
		return stats == null? 0 : stats.getDefense();
		}
	}
