/*
 * Immutable section with a key, a title and an array of script actions.
 */
package com.valledor;

public final class Section 
	{
	public final String key, title;
	public final ScriptAction[] fragments;

	public Section(String key, String title, ScriptAction[] fragments) 
		{
		this.key = key;
		this.title = title;
		this.fragments = fragments;
		}

	/**
	 * Checks only for null, so an empty array still counts as having fragments.
	 */
	public boolean hasFragments() 
		{
		return fragments != null;
		}
	}
