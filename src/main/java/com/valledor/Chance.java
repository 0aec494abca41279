package com.valledor;

import com.dalrodex.jianrpg2.ActorStats;

import java.security.MessageDigest;
import java.util.Random;

public final class Chance {
    public static final ObfuscatedCounter LARGE_ROLL = new ObfuscatedCounter(200);
    public static final ObfuscatedCounter PERCENT_ROLL = new ObfuscatedCounter(22);
    public static final ObfuscatedCounter ROLL_10 = new ObfuscatedCounter(10);
    public static final ObfuscatedCounter ROLL_22 = new ObfuscatedCounter(22);
    public static final ObfuscatedCounter ROLL_14 = new ObfuscatedCounter(14);
    /** The level-up boosts of attack damage, block chance and damage resistance (LevelUpActivity). */
    public static final ObfuscatedCounter DAMAGE_ROLL = ROLL_10;
    /**
     * BLOCK_ROLL and RESIST_ROLL, like DAMAGE_ROLL, are the very objects ROLL_22 and ROLL_14, not
     * copies with equal values.
     */
    public static final ObfuscatedCounter BLOCK_ROLL = ROLL_22;
    public static final ObfuscatedCounter RESIST_ROLL = ROLL_14;
    /**
     * Each hash is the md5Short of a text fetched at class load, so all six are fixed for the life
     * of the process.
     */
    public static final String ERROR_HASH_1 = md5Short(ErrorTexts.get(""));
    public static final String DECODER_HASH_1 = md5Short(TextDecoder.decode(""));
    public static final String ERROR_HASH_2 = md5Short(ErrorTexts.get(""));
    public static final String DECODER_HASH_2 = md5Short(TextDecoder.decode(""));
    public static final String ERROR_HASH_3 = md5Short(ErrorTexts.get(""));
    public static final String DECODER_HASH_3 = md5Short(TextDecoder.decode(""));

    public static final ObfuscatedCounter ROLL_2 = new ObfuscatedCounter(2);
    public static final ObfuscatedCounter ROLL_40 = new ObfuscatedCounter(40);
    public static final ObfuscatedCounter ROLL_100 = new ObfuscatedCounter(100);

    static {
        new ObfuscatedCounter(2);
        new ProtectedFloat(0.03F);
    }

    public static final ObfuscatedCounter ROLL_50 = new ObfuscatedCounter(50);
    public static final ObfuscatedCounter UNIT_800 = new ObfuscatedCounter(800);
    private static final ObfuscatedCounter UNIT_6000 = new ObfuscatedCounter(6000);
    private static final ObfuscatedCounter UNIT_30000 = new ObfuscatedCounter(30000);
    /**
     * Integer division truncates: 6000 / 800 gives 7 here, and 30000 / 800 gives 37 for
     * RATIO_HIGH. UNIT_800 must already exist, which its earlier declaration ensures.
     */
    public static final int RATIO_LOW = UNIT_6000.getValue() / UNIT_800.getValue();
    public static final int RATIO_HIGH = UNIT_30000.getValue() / UNIT_800.getValue();
    public static final ObfuscatedCounter UNIT_20000 = new ObfuscatedCounter(20000);
    public static final Modifier DEFAULT_MODIFIER = new Modifier(30, 4);
    /**
     * One Random, seeded by its default constructor, shared by every roll in this class; it is
     * public, so other code can draw from the same sequence.
     */
    public static final Random random = new Random();
    /**
     * baseChance is PERCENT_ROLL itself (22), and durationCounter is UNIT_20000 itself.
     */
    public static final ObfuscatedCounter baseChance = PERCENT_ROLL;
    public static final ObfuscatedCounter durationCounter = UNIT_20000;
    public static final ObfuscatedCounter fallbackCounter = new ObfuscatedCounter(66);

    /**
     * True when a uniform draw from 0 to bound-1 is below threshold, which is a chance of
     * threshold/bound for 0 ≤ threshold ≤ bound; for example, rollPercent(30) wins on 30 of 100
     * outcomes. A bound of zero or less makes Random.nextInt throw IllegalArgumentException.
     */
    private static boolean rollBelow(int bound, int threshold) {
        return random.nextInt(bound) < threshold;
    }

    /**
     * The stats' lowValue is the draw bound and highValue the threshold, so a low of 20 and a high
     * of 5 succeeds a quarter of the time.
     */
    public static boolean rollChance(ActorStats stats) {
        return rollBelow(stats.lowValue.getValue(), stats.highValue.getValue());
    }

    public static int rollDice(Modifier modifier) {
        return randomBetween(modifier.minimum.getValue(), modifier.maximum.getValue());
    }

    /**
     * The bonus is added only to the upper value passed to randomBetween.
     */
    public static int rollDiceWithBonus(Modifier modifier, int bonus) {
        return randomBetween(modifier.minimum.getValue(), modifier.maximum.getValue() + bonus);
    }

    /**
     * Returns the first six hex characters of a digest whose algorithm name is decoded on each
     * call. If that lookup fails, it prints the trace and returns an empty string. Each char is
     * cast to a byte, which keeps only its low 8 bits, so characters above 255 hash the same as
     * lower ones.
     */
    public static String md5Short(String input) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(TextDecoder.decode(""));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        char[] charArray = input.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }
        byte[] md5Bytes = md.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = ((int) md5Bytes[i]) & 0xff;
            if (val < 16) {
                hexValue.append("");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString().substring(0, 6);
    }

    public static int rollRange(ActorStats stats) {
        return randomBetween(stats.lowValue.getValue(), stats.highValue.getValue());
    }

    /**
     * Pass/fail form of rollDice: modifier.minimum is the draw bound and maximum plus bonus is the
     * threshold, so a larger bonus raises the success chance.
     */
    public static boolean rollDiceCheck(Modifier modifier, int bonus) {
        return rollBelow(modifier.minimum.getValue(), modifier.maximum.getValue() + bonus);
    }

    public static boolean rollPercent(int percent) {
        return rollBelow(100, percent);
    }

    private static int randomBetween(int low, int high) {
        if (low <= high) {
            return low;
        }
        // When low exceeds high, this picks uniformly from high to low inclusive: low 8 and high 5
        // give nextInt(4) + 5, one of 5 to 8.
        return random.nextInt(low - high + 1) + high;
    }
}
