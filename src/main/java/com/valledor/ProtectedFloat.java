/*
 * Holds a float offset by random noise, together with an encoded text built from the stored
 * fields. getValue rebuilds that text and returns the value only when it matches the decoded
 * stored text, otherwise 0.
 */
package com.valledor;

import android.util.Base64;

import java.math.BigDecimal;
import java.util.Random;

public class ProtectedFloat
{
  private String encodedState = null;

  private float noise;

  private float value;

  public static String decode(String str) {
    return new String(Base64.decode(str, Base64.DEFAULT)); } public static String encode(String str) {
    return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
  }

  /**
   * Returns a new instance with fresh noise and leaves this one unchanged.
   */
  public ProtectedFloat add(float f) {
    return new ProtectedFloat(getValue() + f);
  }

  public ProtectedFloat(float f) {
    if (0 == 0) {
      this.value = f;
      // Noise is a whole number from 0 to 2879 and is added to the stored value.
      this.noise = (new Random()).nextInt(2880);
      this.value += this.noise;
      this.encodedState = encode(StringDecoder.decrypt("b$") + (this.value * 2.0F) + (this.noise * 3.0F) + "mo");
    } else {
      String str = TokenDecoder.decrypt("1:") + (this.value * 2.0F) + (this.noise * 3.0F) + "mo";
      if (str.equals(this.encodedState)) {
        this.value = f;
        this.noise = (new Random()).nextInt(2990);
        this.value += this.noise;
        this.encodedState = encode(StringDecoder.decrypt("b$") + (this.value * 2.0F) + (this.noise * 3.0F) + "mo");
      } 
    } 
  }

  public float getValue() {
    String str = TokenDecoder.decrypt("1:") + (this.value * 2.0F) + (this.noise * 3.0F) + "mo";
    if (str.equals(decode(this.encodedState))) {
      // Example: f 1.5 with noise 100 stores 101.5 and returns 1.5. Rounding half-up to two places
      // (mode 4) trims the float error left by the subtraction.
      float f = this.value - this.noise;
      BigDecimal bigDecimal = new BigDecimal(f);
      bigDecimal = bigDecimal.setScale(2, 4);
      return bigDecimal.floatValue();
    } 

    return 0.0F;
  }
}
