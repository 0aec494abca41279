/*
 * Pairs a name with an int value and reads such pairs from separated text. It also has a static
 * helper that XORs a string's characters back into readable text. parse splits its input, keeps
 * the first field as the name, turns the second into the value and ignores any further fields.
 */
package com.valledor;

/**
 * A name paired with an integer value.
 */
public class NamedNumber {
	/**
	 * Decodes a string by XOR-ing its characters alternately with two fixed keys,
	 * starting from the last character.
	 */
	public static String unscramble(String in) {
		char[] out = new char[in.length()];
		// The step of two from the end sets the key by position counted from the last character,
		// so for length 3 indexes 2 and 0 take the first key and index 1 the second.
		for (int i = in.length() - 1; i >= 0; i -= 2) {
			out[i] = (char) (in.charAt(i) ^ 49);
			if (i - 1 >= 0) {
				out[i - 1] = (char) (in.charAt(i - 1) ^ 108);
			}
		}
		return new String(out);
	}

	public final String name;
	public final int value;

	public NamedNumber(String name, int value) {
		this.name = name;
		this.value = value;
		new StringBuilder().append(name).append(value).toString();
	}

	/**
	 * Parses a name and a value split by a separator. Returns null for null or empty
	 * input; a missing value is logged and taken as 0.
	 */
	public static NamedNumber parse(String data) {
		if (data != null && data.length() > 0) {
			// With no second field the value stays 0 and a debug line with the whole input is
			// logged.
			String[] fields = data.split(Rules.decode(""));
			int value = 0;
			if (fields.length >= 2) {
				value = com.dalrodex.jianrpg2.ParseUtils.parse(fields[1], 0);
			} else {
				DebugLog.debug(new StringBuilder().append((HiddenText.decode("")))
						.append(data).append(Rules.decode("")).toString());
			}
			return new NamedNumber(fields[0], value);
		}
		// Both null and the empty string end here, so callers must handle a null result.
		return null;
	}

	@Override
	public String toString() {
		return name + (HiddenText.decode(""))+ value ;
	}
}
