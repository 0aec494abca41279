/*
 * Builds a single string key for a base item and two modifiers by joining, with no separator, the
 * base's decoded code, the first modifier's minimum and maximum, and the second modifier's
 * maximum. The second modifier's minimum is not part of the key.
 */
package com.valledor;

public class ComboKey
	{
	public final Item base;
	public final Modifier first;
	public final Modifier second;
	public final String key;
	
	public ComboKey(Item base, Modifier first, Modifier second)
		{
		this.base = base;
		this.first = first;
		this.second = second;
		StringBuilder sb = new StringBuilder();
		sb.append(base.code.decodeValue());
		sb.append(first.minimum.getValue());
		sb.append(first.maximum.getValue());
		sb.append(second.maximum.getValue());
		key = sb.toString();
		}
	
	/**
	 * Recomputes the same concatenation from the current field values rather than returning the
	 * stored key.
	 */
	public String buildKey()
		{
		StringBuilder sb = new StringBuilder();
		sb.append(base.code.decodeValue());
		sb.append(first.minimum.getValue());
		sb.append(first.maximum.getValue());
		sb.append(second.maximum.getValue());
		return sb.toString();
		}
	}
