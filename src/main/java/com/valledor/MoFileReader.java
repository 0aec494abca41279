package com.valledor;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MoFileReader
	{
	private final byte[] buffer = new byte[8];
	private final BufferedInputStream input;
	private final InputStream rawStream;
	private final int count, originalOffset, translationOffset;
	
	public MoFileReader(InputStream input) throws IOException
		{
		this.rawStream = input;
		this.input = new BufferedInputStream(input, input.available());
		this.input.mark(9999999);

		if (readInt() != 0x950412de)
			throw new IOException(ButtonLabels.decode(""));
		this.input.skip(4);
		this.count = readInt();
		this.originalOffset = readInt();
		this.translationOffset = readInt();
		}
		
	/**
	 * Cherche une chaîne dans le fichier de langage
	 */
	private byte[] find(byte[] match) throws IOException
		{
        return binarySearch(match, 0, count);
        }
	
	private byte[] binarySearch(byte[] match, int start, int end) throws IOException
		{
		while (start != end)
			{
			int next = start + 1;
			int mid;
			if ((next == end) || (start + 2 == end))
				mid = start;
			else
				mid = (start + end) / 2;
			
			int comparison = compareKeyAt(match, mid);
			if (comparison == 0)
				return readEntryAt(mid);
			
			if (next == end)
				return null;
			if (comparison > 0)
				end = mid;
			else
				start = mid + 1; 
			}
		return null;
		}
		
	private void seekTo(int index) throws IOException
		{
		input.reset();
		input.skip(index);
		}
	
	/**
	 * Compare une clef à l'index x d'une chaîne dans le fichier de langage
	 * ( <0 si plus petit, >0 si plus gros)
	 */
	private int compareKeyAt(byte[] match, int i) throws IOException
		{
		// Va lire la longueur
		seekTo(originalOffset + 8 * i);
		int originalLength = readInt();
		
		seekTo(readInt()); // Position of the stored key
        int matchLength = match.length;
		// Unsigned compare of the bytes of both strings.
        for(int j = 0; j < originalLength; j++)
			{
			// The searched key is a prefix of the stored one
			if(j == matchLength)
				{
				return 1;
				}
			int ichar = input.read();
			if(ichar == (match[j] & 0xFF))
				{
				continue;
				}
			else if(ichar < (match[j] & 0xFF))
				{
				// The stored key is smaller
				return -1;
				}
			else
				{
				// The stored key is greater
				return 1;
				}
			}
		if(originalLength < matchLength)
			{// The stored key is a prefix of the searched one, so it is smaller.
			return -1;
			}
		else
			{// The two strings are same so returning 0 to denote that.
			return 0;
			}        
		}
		
	private byte[] readEntryAt(int i) throws IOException
		{
		seekTo(translationOffset + 8 * i);
		int length = readInt();
		seekTo(readInt());
		byte[] value = new byte[length];
		input.read(value, 0, length);
		return value;
		}
		
	public String translate(String key) throws IOException
		{
		if (count <= 0)
			return key;
		byte[] translated = find(key.getBytes("utf-8"));
		return (translated == null || translated.length <= 0)?
				key : new String(translated, "utf-8");
		}
	
	public void close() throws IOException
		{
		input.close();
		rawStream.close();
		}
	
	public final int readInt() throws IOException
		{
		input.read(buffer, 0, 4);
		// Le fichier étant en LITTLE ENDIAN, on inverse les octets
		return (buffer[3] & 0xFF)<<24 | (buffer[2] & 0xFF)<<16 | (buffer[1] & 0xFF)<<8 | (buffer[0] & 0xFF);
		}
	}
