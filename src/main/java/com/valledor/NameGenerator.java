/*
 * Holds four tables of name parts and builds strings from random picks out of them. The
 * constructor fills the tables by passing encoded literals to GameContext2.decode and
 * TextDecoder.decode. generateName joins a prefix with a middle part, and generateWord joins a
 * word with an ending. Each pick creates its own Random, so no random state carries over between
 * calls or between the two halves of one result.
 */
package com.valledor;

import java.util.Random;

// Builds random names by joining entries of the decoded part tables.
public class NameGenerator {
    /**
     * First half of generateName. Its 26 slots match the bound passed to nextInt there, so
     * changing this length means changing that bound too.
     */
    public String[] prefixes = new String[26];
    /**
     * Second half of generateName, picked by randomMiddle with a bound of 26 that must stay equal
     * to this length.
     */
    public String[] middles = new String[26];
    /**
     * First half of generateWord. The bound 47 used there must equal this length, since
     * nextInt(47) only yields 0 to 46.
     */
    public String[] words = new String[47];
    /**
     * Suffixes that generateWord appends through randomEnding, which draws indexes 0 to 34.
     */
    public String[] endings = new String[35];

   /**
    * Fills every slot of all four tables, so none is left null once construction ends. Entries
    * alternate between the two decoders: even indexes use GameContext2.decode and odd ones
    * TextDecoder.decode, except in endings, where the order is reversed.
    */
   public NameGenerator() {
       // Name parts are stored encoded and decoded once here.
       prefixes[0] = GameContext2.decode("\u627f");prefixes[1] = TextDecoder.decode("\u7d70");
       prefixes[2] = GameContext2.decode("\u5c07");prefixes[3] = TextDecoder.decode("\u65f2");
       prefixes[4] = GameContext2.decode("\u7369");prefixes[5] = TextDecoder.decode("\u51ad");
       prefixes[6] = GameContext2.decode("\u72a5");prefixes[7] = TextDecoder.decode("\u9b67");
       prefixes[8] = GameContext2.decode("\u9b33");prefixes[9] = TextDecoder.decode("\u59cd");
       prefixes[10] = GameContext2.decode("\u7853");prefixes[11] = TextDecoder.decode("\u8125");
       prefixes[12] = GameContext2.decode("\u5a66");prefixes[13] = TextDecoder.decode("\u975c");
       prefixes[14] = GameContext2.decode("\u5215");prefixes[15] = TextDecoder.decode("\u65f6");
       prefixes[16] = GameContext2.decode("\u595d");prefixes[17] = TextDecoder.decode("\u66ef");
       prefixes[18] = GameContext2.decode("\u8f9a");prefixes[19] = TextDecoder.decode("\u6bd0");
       prefixes[20] = GameContext2.decode("\u6c84");prefixes[21] = TextDecoder.decode("\u5e20");
       prefixes[22] = GameContext2.decode("\u6d90");prefixes[23] = TextDecoder.decode("\u5041");
       prefixes[24] = GameContext2.decode("\u8827");prefixes[25] = TextDecoder.decode("\u5a92");

       middles[0] = GameContext2.decode("\u8629");middles[1] = TextDecoder.decode("\u71d1");
       middles[2] = GameContext2.decode("\u7289");middles[3] = TextDecoder.decode("\u72a7");
       middles[4] = GameContext2.decode("\u9ca3");middles[5] = TextDecoder.decode("\u968e");
       middles[6] = GameContext2.decode("\u86b8");middles[7] = TextDecoder.decode("\u6753");
       middles[8] = GameContext2.decode("\u86b8");middles[9] = TextDecoder.decode("\u72aa");
       middles[10] = GameContext2.decode("\u90cd");middles[11] = TextDecoder.decode("\u6b3d");
       middles[12] = GameContext2.decode("\u6011");middles[13] = TextDecoder.decode("\u9fc2");
       middles[14] = GameContext2.decode("\u700c");middles[15] = TextDecoder.decode("\u9b19");
       middles[16] = GameContext2.decode("\u6582");middles[17] = TextDecoder.decode("\u6071");
       middles[18] = GameContext2.decode("\u9b23");middles[19] = TextDecoder.decode("\u869c");
       middles[20] = GameContext2.decode("\u6678");middles[21] = TextDecoder.decode("\u8759");
       middles[22] = GameContext2.decode("\u723c");middles[23] = TextDecoder.decode("\u728b");
       middles[24] = GameContext2.decode("\u4e5e");middles[25] = TextDecoder.decode("\u873b");

       // Each words literal holds two encoded characters, while every prefixes and middles literal
       // holds one.
       words[0] = GameContext2.decode("\u9028\u82aa");words[1] = TextDecoder.decode("\u8f09\u8fce");
       words[2] = GameContext2.decode("\u6dd9\u6ceb");words[3] = TextDecoder.decode("\u4e7c\u76dc");
       words[4] = GameContext2.decode("\u76f6\u5383");words[5] = TextDecoder.decode("\u4f6f\u7fe9");
       words[6] = GameContext2.decode("\u6628\u4eb6");words[7] = TextDecoder.decode("\u5c61\u5972");
       words[8] = GameContext2.decode("\u4e73\u594e");words[9] = TextDecoder.decode("\u73d2\u738a");
       words[10] = GameContext2.decode("\u8fd3\u6582");words[11] = TextDecoder.decode("\u5e1d\u702e");
       words[12] = GameContext2.decode("\u7ef3\u4e71");words[13] = TextDecoder.decode("\u4e3d\u5e26");
       words[14] = GameContext2.decode("\u88ef\u51d4");words[15] = TextDecoder.decode("\u51c5\u65be");
       words[16] = GameContext2.decode("\u9fb7\u65ac");words[17] = TextDecoder.decode("\u7854\u5972");
       words[18] = GameContext2.decode("\u9fb7\u6e6d");words[19] = TextDecoder.decode("\u83cb\u90f1");
       words[20] = GameContext2.decode("\u5034\u594e");words[21] = TextDecoder.decode("\u6580\u67da");
       words[22] = GameContext2.decode("\u5904\u67e6");words[23] = TextDecoder.decode("\u65c9\u6753");
       words[24] = GameContext2.decode("\u8fd3\u676f");words[25] = TextDecoder.decode("\u5271\u5972");
       words[26] = GameContext2.decode("\u781a\u9b23");words[27] = TextDecoder.decode("\u5949\u5d72");
       words[28] = GameContext2.decode("\u6dd9\u5124");words[29] = TextDecoder.decode("\u65c9\u59cd");
       words[30] = GameContext2.decode("\u91ff\u7bea");words[31] = TextDecoder.decode("\u9561\u5972");
       words[32] = GameContext2.decode("\u9729\u594e");words[33] = TextDecoder.decode("\u9b34\u5784");
       words[34] = GameContext2.decode("\u837c\u5383");words[35] = TextDecoder.decode("\u7854\u90f1");
       words[36] = GameContext2.decode("\u5e5c\u5c61");words[37] = TextDecoder.decode("\u6768\u4e50");
       words[38] = GameContext2.decode("\u8ff2\u5383");words[39] = TextDecoder.decode("\u9732\u51fe");
       words[40] = GameContext2.decode("\u972a\u6cd4");words[41] = TextDecoder.decode("\u9e8f\u8feb");
       words[42] = GameContext2.decode("\u617f\u594e");words[43] = TextDecoder.decode("\u6131\u9b0f");
       words[44] = GameContext2.decode("\u5ff6\u60a2");words[45] = TextDecoder.decode("\u6c58\u6009");
       words[46] = GameContext2.decode("\u5969\u8f9e");

       // Endings mix one-character literals, used in indexes 0 to 2, with two-character ones from
       // index 3 on.
       endings[0] = TextDecoder.decode("\u9b0f");endings[1] = GameContext2.decode("\u4ebe");
       endings[2] = TextDecoder.decode("\u7905");endings[3] = GameContext2.decode("\u7653\u8629");
       endings[4] = TextDecoder.decode("\u6751\u969b");endings[5] = GameContext2.decode("\u73aa\u6b01");
       endings[6] = TextDecoder.decode("\u6278\u7905");endings[7] = GameContext2.decode("\u9569\u9b25");
       endings[8] = TextDecoder.decode("\u8303\u805b");endings[9] = GameContext2.decode("\u8f42\u9b25");
       endings[10] = TextDecoder.decode("\u7173\u702e");endings[11] = GameContext2.decode("\u5904\u67e6");
       endings[12] = TextDecoder.decode("\u79db\u7030");endings[13] = GameContext2.decode("\u7134\u5ba5");
       endings[14] = TextDecoder.decode("\u6de5\u7683");endings[15] = GameContext2.decode("\u802e\u594e");
       endings[16] = TextDecoder.decode("\u4e3d\u5d85");endings[17] = GameContext2.decode("\u997b\u9949");
       endings[18] = TextDecoder.decode("\u8d04\u716b");endings[19] = GameContext2.decode("\u5907\u7f06");
       endings[20] = TextDecoder.decode("\u777f\u6b3d");endings[21] = GameContext2.decode("\u570d\u700c");
       endings[22] = TextDecoder.decode("\u5e1b\u8feb");endings[23] = GameContext2.decode("\u4e76\u9ffe");
       endings[24] = TextDecoder.decode("\u5fc1\u9895");endings[25] = GameContext2.decode("\u5e55\u8fd7");
       endings[26] = TextDecoder.decode("\u73e4\u51eb");endings[27] = GameContext2.decode("\u7970\u9ffe");
       endings[28] = TextDecoder.decode("\u700d\u4e82");endings[29] = GameContext2.decode("\u7fa0\u4edd");
       endings[30] = TextDecoder.decode("\u65ab\u9895");endings[31] = GameContext2.decode("\u7043\u6678");
       endings[32] = TextDecoder.decode("\u712c\u5972");endings[33] = GameContext2.decode("\u7d05\u7552");
       endings[34] = TextDecoder.decode("\u5e1b\u7036");
   }

    /**
     * Random.nextInt(35) returns 0 to 34 inclusive, which are exactly the valid indexes of
     * endings. A larger bound would throw ArrayIndexOutOfBoundsException, and a smaller one would
     * leave the last entries unreachable.
     */
    private String randomEnding() {
        return endings[new Random().nextInt(35)];
    }

    /**
     * Uses the same pattern for middles: bound 26 covers indexes 0 to 25.
     */
    private String randomMiddle() {
        return middles[new Random().nextInt(26)];
    }

    /**
     * Joins one of 47 words with one of 35 endings, giving 47 × 35 = 1645 possible index pairs.
     * For example, a draw of 3 followed by a draw of 0 returns words[3] followed by endings[0].
     */
    public String generateWord() {
        return words[new Random().nextInt(47)] + randomEnding();
    }

    /**
     * Joins a prefix and a middle part, each drawn from 26 entries, giving 26 × 26 = 676 possible
     * index pairs. The prefix is drawn before randomMiddle runs, so it always comes first in the
     * result.
     */
    public String generateName() {
        return prefixes[new Random().nextInt(26)] + randomMiddle();
    }
}
