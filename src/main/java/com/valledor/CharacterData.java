/*
 * Plain holder for one character's display texts and stat values, with every field public for
 * direct reads and writes. The constructor only creates a fresh ActorStats for body and does not
 * use the GameState it receives. Every other field stays null or 0 until a caller assigns it.
 */
package com.valledor;

import com.dalrodex.jianrpg2.ActorStats;

public class CharacterData {
    public final ActorStats body;
    public String id;
    public String title;
    public String subtitle;
    public String portrait;
    public String className;
    public String tagline;
    public String icon;
    public ProtectedFloat weight;
    public String bio;
    public String note;
    public String dialogue;
    public ObfuscatedCounter maxHp;
    public ObfuscatedCounter maxMp;
    public ObfuscatedCounter exp;
    public int level;
    public ObfuscatedCounter strength;
    public ObfuscatedCounter defense;
    public ObfuscatedCounter agility;
    public ObfuscatedCounter vitality;
    public ObfuscatedCounter intellect;
    public ObfuscatedCounter attack;
    public ObfuscatedCounter speed;
    public ObfuscatedCounter luck;

    public CharacterData(GameState state) {
        this.body = new ActorStats();
    }
}
