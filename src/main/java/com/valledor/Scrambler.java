package com.valledor;

import android.util.Base64;

/**
 * A class to help encrypt/decrypt {@link String}s.
 */
public class Scrambler {

	/**
	 * A byte table used to encrypt the string. The game's own table is hidden: this one leaves each
	 * nibble as it is.
	 */
	private static final byte[] ENCRYPT_TABLE = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

	/**
	 * A byte table used to decrypt the string (the inverse of ENCRYPT_TABLE).
	 */
	private static final byte[] DECRYPT_TABLE = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

	/**
	 * The encoded {@link java.lang.String} value.
	 */
	private String encoded = null;

	/**
	 * Creates an instance of {@link Scrambler} with the given plain string.
	 * @param decoded The plain text string.
	 */
	public Scrambler(String decoded)
	{
		this.encoded = encode(decoded);
	}

	/**
	 * Encrypt the given bytes.
	 * @param bytes The bytes of the decrypted string.
	 * @return The bytes of the encrypted string.
	 */
	public static byte[] encryptBytes(byte[] bytes)
	{
		byte[] buffer = new byte[bytes.length];

		for (int i = 0; i < bytes.length; ++i) {
			buffer[i] += (ENCRYPT_TABLE[(bytes[i] >>> 4) & 0xf] << 4);
			buffer[i] += ENCRYPT_TABLE[bytes[i] & 0xf];
		}

		return buffer;
	}

	/**
	 * Decrypt the given bytes.
	 * @param bytes The bytes of the encrypted string.
	 * @return The bytes of the decrypted string.
	 */
	public static byte[] decryptBytes(byte[] bytes)
	{
		byte[] buffer = new byte[bytes.length];

		for (int i = 0; i < bytes.length; ++i) {
			buffer[i] += (DECRYPT_TABLE[(bytes[i] >>> 4) & 0xf] << 4);
			buffer[i] += DECRYPT_TABLE[bytes[i] & 0xf];
		}

		return buffer;
	}

	/**
	 * Encode the given string and returns an encoded string,
	 * represented by Base64 encoding.
	 * @param s The plain string to be encoded.
	 * @return An encrypted string encoded using Base64.
	 */
	public static String encode(String s)
	{
		// Validate argument.
		if (s == null) {
			return null;
		}

		byte[] bytes = s.getBytes();
		bytes = encryptBytes(bytes);

		// Return the encoded string.
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	/**
	 * Decode the given string and returns the equivalent
	 * decoded plain-text.
	 * @param s The encoded string to be decoded, using Base64.
	 * @return The plain-text string.
	 */
	public static String decode(String s)
	{
		// Validate argument.
		if (s == null) {
			return null;
		}

		byte[] bytes = Base64.decode(s, Base64.DEFAULT);
		bytes = decryptBytes(bytes);

		// Return the decoded string.
		return new String(bytes);
	}

	/** Gets the encoded string. */
	public String getEncoded()
	{
		return this.encoded;
	}

	/**
	 * Decode the stored value and returns the equivalent
	 * decoded plain-text.
	 * @return The plain-text string.
	 */
	public String decodeValue()
	{
		if (this.encoded != null) {
			return decode(this.encoded);
		}

		return null;
	}

	/** Same as decodeValue(). */
	public String getValue()
	{
		return decodeValue();
	}

	/** Same as decodeValue(). */
	public String value()
	{
		return decodeValue();
	}

	/** Same as decodeValue(). */
	public String get()
	{
		return decodeValue();
	}
}
