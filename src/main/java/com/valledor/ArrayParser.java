package com.valledor;

import com.dalrodex.jianrpg2.ItemDescriptor;

import java.lang.reflect.Array;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * An abstract class that can parse an array of objects from JSON. The array parser first checks if the given
 * JSON array is non-null before instantiating a new ArrayList().
 */
public abstract class ArrayParser<T> extends JsonArrayParser<T> {

	private final Class<T> type;

	/**
	 * Constructs an {@link ArrayParser} given type of the array elements.
	 * @param type The array element type.
	 */
	public ArrayParser(Class<T> type)
	{
		if (type == null) {
			throw new IllegalArgumentException(ItemDescriptor.decodeString(""));
		}

		this.type = type;
	}

	/**
	 * Parse an array of elements from JSON.
	 * @param jarr The JSON array.
	 * @return An array of elements, or <code>null</code> if the jarr is <code>null</code> or yields no elements.
	 */
	public T[] parseArray(JSONArray jarr) throws JSONException
	{
		// Check if the array is non-null.
		if (jarr == null) {
			return null;
		}

		final ArrayList<T> elementList = new ArrayList<>(jarr.length());

		// Parse the elements into the list.
		this.parseInto(jarr, elementList);

		if (elementList.isEmpty())
		{
			return null;
		}

		return elementList.toArray((T[])Array.newInstance(this.type, elementList.size()));
	}
}
