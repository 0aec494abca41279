/*
 * Keeps an int offset by a random salt, together with a Base64 check string built from the salted
 * value and the salt, so getValue returns the real value only while the fields still match that
 * string. Arithmetic methods never change an instance; each builds a new one from getValue's
 * result.
 */
package com.valledor;

import android.util.Base64;

import java.util.Random;

public class ObfuscatedCounter {
    private int value;
    private int salt;
    private String checksum = null;
    public ObfuscatedCounter(int  seed) {
        if (checksum == null) {
            // The salt is drawn from 0 to 2989; for example seed 5 with salt 100 stores value 105,
            // and getValue later returns 105 - 100 = 5.
            salt = new Random().nextInt(2990);
            value = seed + salt;
            checksum=encodeBase64(LookupText.decodeText("") + (value*2) + (salt * 3)+ ("") );
            
            return;
        }

        String computed = XorDecoderA.decrypt("") + (value*2) + (salt * 3)+ ("");
        if (computed.equals(checksum)) {
            salt = new Random().nextInt(2990);
            value = seed + salt;
            checksum=encodeBase64(LookupText.decodeText("") + (value*2) + (salt * 3)+ (""));
        }


    }

    public static String encodeBase64(String in) { 
        return Base64.encodeToString(in.getBytes(),
                android.util.Base64.DEFAULT);
    }

  
    public static String decodeBase64(String in) { 
        return new String(Base64.decode(in, Base64.DEFAULT));
    }
    
    /**
     * Sums the real values of both counters, so a counter whose check fails adds 0 to the total.
     */
    public ObfuscatedCounter plus(ObfuscatedCounter other) {
        int val = this.getValue() + other.getValue();
        return new ObfuscatedCounter(val);
    }

    public ObfuscatedCounter minus(int count) {
        return new ObfuscatedCounter(this.getValue() - count);
    }

    public ObfuscatedCounter increase(int count) {
        return add(count);
    }

    public ObfuscatedCounter add(int count) {
        return new ObfuscatedCounter(this.getValue() + count);
    }

    public int value() {
        return getValue();
    }

    public int getValue() {
        // Rebuilds the check text from the current value and salt and compares it with the decoded
        // stored checksum before removing the salt.
        String computed = XorDecoderA.decrypt("") + (value*2) + (salt * 3) + ("");
        if (computed.equals(decodeBase64(checksum))) {
            return value - salt;
        }
        return 0; // If checksum fails, return 0
    }
}
