package com.valledor;

public class XorDecoderB {
		
		public static String decrypt(String encryptedString) {
			int xorKey1 = 0x54;
			int xorKey2 = 0x28;
		    char[] decryptedChars = new char[encryptedString.length()];
		    
		    // walks from the end: the last character uses xorKey2, the one before it xorKey1, and so on
		    for (int i = encryptedString.length()-1; i >= 0; i -= 2) {
		        char encryptedChar1 = encryptedString.charAt(i);
		        
		        decryptedChars[i] = (char) (encryptedChar1 ^ xorKey2);
		        if (i - 1 < 0) {
		            break;
		        }
		        char encryptedChar2 = encryptedString.charAt(i - 1);
		        decryptedChars[i - 1] = (char) (encryptedChar2 ^ xorKey1);

		        
		    }
		    
		    return new String(decryptedChars);
		}

	public static String decode(String s) { return decrypt(s); }
	}
