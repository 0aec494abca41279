package com.valledor;

/**
 * Class which encapsulates the width and height of a map.
 */
public final class GridSize {

	/**
	 * The map's width.
	 */
	public final int width;

	/**
	 * The map's height.
	 */
	public final int height;

	/**
	 * Constructs a map size object with the given width and height.
	 */
	public GridSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	/**
	 * Unscrambles an encoded string.
	 */
	public static String unscramble(String src)
	{
		int pos = src.length() - 1;
		char[] buf = new char[src.length()];

		while (pos >= 0) {
			buf[pos] = (char)(src.charAt(pos--) ^ 0x60);
			if (pos < 0) break;
			buf[pos] = (char)(src.charAt(pos--) ^ 0x65);
		}

		return new String(buf);
	}

	@Override
	public String toString()
	{
		return this.width + JsonArrayParser.unmask("") + this.height;
	}
}
