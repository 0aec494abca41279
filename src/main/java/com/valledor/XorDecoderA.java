package com.valledor;

public final class XorDecoderA {
	public static String decrypt(String encryptedString) {
		int xorKey2 = 0xf;
		int xorKey3 = 0x5d;
		
	    char[] decryptedChars = new char[encryptedString.length()];
	    
	    // walks from the end: the last character uses xorKey3, the one before it xorKey2, and so on
	    for (int i =  encryptedString.length()-1; i >= 0; i -= 2) {
	        char encryptedChar1 = encryptedString.charAt(i);
	        int decryptedChar3 = (xorKey3 ^ encryptedChar1);
	        decryptedChars[i] = (char) decryptedChar3;
	        if (i - 1 < 0) {
	            break;
	        }
	        char encryptedChar2 = encryptedString.charAt(i - 1);
	        decryptedChars[i - 1 ] = (char) (xorKey2 ^ encryptedChar2);

	    }
	    
	    return new String(decryptedChars);
	}


	public static String decode(String s) { return decrypt(s); }
}
