/*
 * Character-shift ciphers over strings, plus one byte-level keystream transform. The string
 * methods step through the key by position and shift letters within a 26-letter range; two of them
 * also shift digits within 0 to 9, and other characters are copied unchanged. encryptVigenere
 * hands its shifted text on to decryptLetters, and encryptShiftedDigits first runs its input
 * through decryptVigenere, so each of those results comes from two passes.
 */
package com.valledor;

public class CipherUtil {


// 加密方法
public static String encryptVigenere(String plaintext, String key) {
    // 初始化一个空字符串来存放加密后的密文
    String ciphertext = "";
    // 遍历plaintext中的每个字符
    for (int i = 0; i < plaintext.length(); i++) {
        // 获取plaintext中当前字符
        char plaintextChar = plaintext.charAt(i);
        // 获取key中当前字符
        char keyChar = key.charAt(i % key.length());
        // 默认保留原字符
        char encryptedChar = plaintextChar;
        // 如果plaintext中当前字符是大写字母
        if (plaintextChar >= 'A' && plaintextChar <= 'Z') {
            // 如果key中当前字符是大写字母
            if (keyChar >= 'A' && keyChar <= 'Z') {
                // The key character only supplies a shift, its offset from 'A', 'a' or '0', so
                // 'B', 'b' and '1' all shift by one, and a key character of any other kind leaves
                // the text character unchanged. Example: 'C' with key 'B' gives (2 + 1) % 26 = 3,
                // which is 'D'.
                encryptedChar = (char) ((plaintextChar - 'A' + keyChar - 'A') % 26 + 'A');
            }
            // 如果key中当前字符是小写字母
            else if (keyChar >= 'a' && keyChar <= 'z') {
                // A lower-case key letter shifts the same as its upper-case form: 'Y' with key 'c'
                // gives (24 + 2) % 26 = 0, which wraps to 'A'.
                encryptedChar = (char) ((plaintextChar - 'A' + keyChar - 'a') % 26 + 'A');
            }
            // 如果key中当前字符是数字
            else if (keyChar >= '0' && keyChar <= '9') {
                // A digit key shifts by 0 to 9 only: 'X' (23) with key '3' gives 26 % 26 = 0,
                // which is 'A'.
                encryptedChar = (char) ((plaintextChar - 'A' + keyChar - '0') % 26 + 'A');
            }
        }
        // 如果plaintext中当前字符是小写字母
        else if (plaintextChar >= 'a' && plaintextChar <= 'z') {
            // 如果key中当前字符是大写字母
            if (keyChar >= 'A' && keyChar <= 'Z') {
                // The text keeps its case and only the base changes: 'm' with key 'D' gives (12 +
                // 3) % 26 = 15, which is 'p'.
                encryptedChar = (char) ((plaintextChar - 'a' + keyChar - 'A') % 26 + 'a');
            }
            // 如果key中当前字符是小写字母
            else if (keyChar >= 'a' && keyChar <= 'z') {
                encryptedChar = (char) ((plaintextChar - 'a' + keyChar - 'a') % 26 + 'a');
            }
            // 如果key中当前字符是数字
            else if (keyChar >= '0' && keyChar <= '9') {
                encryptedChar = (char) ((plaintextChar - 'a' + keyChar - '0') % 26 + 'a');
            }
        }
        // 如果plaintext中当前字符是数字
        else if (plaintextChar >= '0' && plaintextChar <= '9') {
            // 如果key中当前字符是大写字母
            if (keyChar >= 'A' && keyChar <= 'Z') {
                // Digits wrap modulo 10, so letter offsets above 9 still land on a digit: '7' with
                // key 'Q' (16) gives 23 % 10 = 3, which is '3'.
                encryptedChar = (char) ((plaintextChar - '0' + keyChar - 'A') % 10 + '0');
            }
            // 如果key中当前字符是小写字母
            else if (keyChar >= 'a' && keyChar <= 'z') {
                encryptedChar = (char) ((plaintextChar - '0' + keyChar - 'a') % 10 + '0');
            }
            // 如果key中当前字符是数字
            else if (keyChar >= '0' && keyChar <= '9') {
                encryptedChar = (char) ((plaintextChar - '0' + keyChar - '0') % 10 + '0');
            }
        }
        // 将加密后的字符添加到ciphertext中
        ciphertext += encryptedChar;
    }
    // 再用decryptLetters处理字母部分
    String lettersEncrypted = decryptLetters(ciphertext, "");
    // 返回加密后的结果
    return lettersEncrypted;
}



// 按key对字母做正向移位，其他字符原样保留；key位置对每个字符都前进一位
public static String decryptVigenere(String ciphertext, String key) {
    // 初始化一个空字符串来存放结果
    String plaintext = "";
    // 遍历ciphertext中的每个字符
    for (int i = 0, j = 0; i < ciphertext.length(); i++) {
        // 获取ciphertext中当前字符
        char ciphertextChar = ciphertext.charAt(i);
        // 如果ciphertext中当前字符是字母
        if (Character.isLetter(ciphertextChar)) {
            // 如果是大写字母
            if (Character.isUpperCase(ciphertextChar)) {
                // 获取key中j位置字符相对'A'的偏移
                int keyCharValue = key.toUpperCase().charAt(j) - 'A';
                // 移位后的字符
                char plaintextChar = (char) ((ciphertextChar - 'A' + keyCharValue) % 26 + 'A');
                // The key letter is folded to the text's case, so 'H' with key 'c' uses offset 2
                // and gives 'J'. In "a b" with key "xy", the space uses up 'y', so 'b' is shifted
                // by 'x' again.
                plaintext += plaintextChar;
            }
            // 如果是小写字母
            else {
                // 获取key中j位置字符相对'a'的偏移
                int keyCharValue = key.toLowerCase().charAt(j) - 'a';
                // 移位后的字符
                char plaintextChar = (char) ((ciphertextChar - 'a' + keyCharValue) % 26 + 'a');
                // Example: 'y' with key 'D' folds the key to 'd', offset 3, and gives (24 + 3) %
                // 26 = 1, which is 'b'.
                plaintext += plaintextChar;
            }
        }
        // 如果不是字母，直接将字符添加到plaintext中
        else {
            // Digits pass through unchanged here, unlike in encryptVigenere, where they are
            // shifted.
            plaintext += ciphertextChar;
        }
        // 循环移动到下一个字符
        j = (j + 1) % key.length();
    }
    // 返回结果
    return plaintext;
}

/**
 * Subtracts the key offset where encryptVigenere adds it. It adds 26 (or 10 for digits) before the
 * modulo so that a small backward shift wraps to the end of the range. Example: 'B' with key 'd'
 * gives (1 - 3 + 26) % 26 = 24, which is 'Y'; '2' with key '5' gives (2 - 5 + 10) % 10 = 7, which
 * is '7'.
 */
public static String encryptShiftedDigits(String ciphertext, String num) {
    // 先用decryptVigenere预处理输入
    String plaintext = decryptVigenere(ciphertext, "");
    // 初始化一个空字符串来存放结果
    String encrypted = "";
    // 遍历plaintext中的每个字符
    for (int i = 0; i < plaintext.length(); i++) {
        // 获取plaintext中当前字符
        char plaintextChar = plaintext.charAt(i);
        // 获取key中当前字符
        char numChar = num.charAt(i % num.length());
        // 默认保留原字符
        char encryptedChar = plaintextChar;
        // 如果plaintext中当前字符是大写字母
        if (plaintextChar >= 'A' && plaintextChar <= 'Z') {
            // 如果key中当前字符是大写字母
            if (numChar >= 'A' && numChar <= 'Z') {
                // 移位后的字符
                encryptedChar = (char) (((plaintextChar - 'A' - (numChar - 'A') + 26) % 26) + 'A');
            }
            // 如果key中当前字符是小写字母
            else if (numChar >= 'a' && numChar <= 'z') {
                // 移位后的字符
                encryptedChar = (char) (((plaintextChar - 'A' - (numChar - 'a') + 26) % 26) + 'A');
            }
            // 如果key中当前字符是数字
            else if (numChar >= '0' && numChar <= '9') {
                // 移位后的字符
                encryptedChar = (char) (((plaintextChar - 'A' - (numChar - '0') + 26) % 26) + 'A');
            }
        }
        // 如果plaintext中当前字符是小写字母
        else if (plaintextChar >= 'a' && plaintextChar <= 'z') {
            // 如果key中当前字符是大写字母
            if (numChar >= 'A' && numChar <= 'Z') {
                // 移位后的字符
                encryptedChar = (char) (((plaintextChar - 'a' - (numChar - 'A') + 26) % 26) + 'a');
            }
            // 如果key中当前字符是小写字母
            else if (numChar >= 'a' && numChar <= 'z') {
                // 移位后的字符
                encryptedChar = (char) (((plaintextChar - 'a' - (numChar - 'a') + 26) % 26) + 'a');
            }
            // 如果key中当前字符是数字
            else if (numChar >= '0' && numChar <= '9') {
                // 移位后的字符
                encryptedChar = (char) (((plaintextChar - 'a' - (numChar - '0') + 26) % 26) + 'a');
            }
        }
        // 如果plaintext中当前字符是数字
        else if (plaintextChar >= '0' && plaintextChar <= '9') {
            // 如果key中当前字符是大写字母
            if (numChar >= 'A' && numChar <= 'Z') {
                // 移位后的字符
                encryptedChar = (char) (((plaintextChar - '0' - (numChar - 'A') + 10) % 10) + '0');
            }
            // 如果key中当前字符是小写字母
            else if (numChar >= 'a' && numChar <= 'z') {
                // 移位后的字符
                encryptedChar = (char) (((plaintextChar - '0' - (numChar - 'a') + 10) % 10) + '0');
            }
            // 如果key中当前字符是数字
            else if (numChar >= '0' && numChar <= '9') {
                // 移位后的字符
                encryptedChar = (char) (((plaintextChar - '0' - (numChar - '0') + 10) % 10) + '0');
            }
        }
        // 将移位后的字符添加到结果中
        encrypted += encryptedChar;
    }
    // 返回结果
    return encrypted;
}

    /**
     * The first three characters of key0 are dropped, so key0 needs more than three characters.
     * substring throws if it is shorter, and the modulo below divides by zero if it is exactly
     * three.
     */
    public static byte[] xorStreamCipher(byte[] src, String key0){
        byte[] dst = new byte[src.length];
        String key = key0.substring(3);
        byte[] s = new byte[256];
        // Fills all 256 state slots by repeating the remaining key bytes in the platform default
        // charset, so the key "ab" gives a, b, a, b and so on.
        for(int i = 0; i < 256; i++) s[i] = key.getBytes()[i % key.getBytes().length];
        int x = 0, y = 0;
        for(int i = 0; i < src.length; i++){
            // Both indices are masked with 0xFF so they stay within 0 to 255, even though s[x] is
            // a signed byte that can be negative.
            x = (x + 1) & 0xFF;
            y = (y + s[x]) & 0xFF;
            // Swapping before each output byte makes the state depend on every earlier position,
            // so the same input byte at different offsets gives different output.
            byte t = s[x];
            s[x] = s[y];
            s[y] = t;
            int k = (s[x] + s[y]) & 0xFF;
            // The input byte is reduced by s[k] % 3 and s[k] % 5, then XORed with s[k]. Java's %
            // keeps the sign, so a negative s[k] makes these terms zero or negative. Example: s[k]
            // = 7 and src = 20 give 20 - 1 - 2 = 17, and 7 ^ 17 = 22.
            dst[i] = (byte) (s[k] ^ (src[i] - s[k] % 3 - s[k] % 5));
        }
        return dst;
    }



    // 按key对字母做反向移位，其他字符原样保留；key位置对每个字符都前进一位
    public static String decryptLetters(String plaintext, String key) {
        // 初始化一个空字符串来存放结果
        String ciphertext = "";
        // 遍历plaintext中的每个字符
        for (int i = 0, j = 0; i < plaintext.length(); i++) {
            // 获取plaintext中当前字符
            char plaintextChar = plaintext.charAt(i);
            // 如果plaintext中当前字符是字母
            if (Character.isLetter(plaintextChar)) {
                // 如果是大写字母
                if (Character.isUpperCase(plaintextChar)) {
                    // 获取key中j位置字符相对'A'的偏移
                    int keyCharValue = key.toUpperCase().charAt(j) - 'A';
                    // 移位后的字符
                    char ciphertextChar = (char) ('Z' - ((('Z' - plaintextChar) + keyCharValue) % 26));
                    // Shifts backward, measured from 'Z', so that wrapping past 'A' lands on 'Z'.
                    // 'D' with key 'b' gives 'Z' - ((22 + 1) % 26) = 'C', and 'A' with key 'b'
                    // gives 'Z' - (26 % 26) = 'Z'.
                    ciphertext += ciphertextChar;
                }
                // 如果是小写字母
                else {
                    // 获取key中j位置字符相对'a'的偏移
                    int keyCharValue = key.toLowerCase().charAt(j) - 'a';
                    // 移位后的字符
                    char ciphertextChar = (char) ('z' - ((('z' - plaintextChar) + keyCharValue) % 26));
                    // Example: 'a' with key 'C' folds the key to 'c', offset 2, and gives 'z' -
                    // (27 % 26) = 'y'.
                    ciphertext += ciphertextChar;
                }
            }
            // 如果不是字母，直接将字符添加到ciphertext中
            else {
                ciphertext += plaintextChar;
            }
            // 循环移动到下一个字符
            j = (j + 1) % key.length();
        }
        // 返回结果
        return ciphertext;
    }

}
