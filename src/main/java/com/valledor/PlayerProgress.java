/*
 * Holds one player's stored progress as a BmobObject record: identity text, numeric standing, two
 * lists, a save time and an unlocked flag. Every field is private and is read or written only
 * through its own getter and setter, with no checks, defaults or derived values.
 */
package com.valledor;

import cn.bmob.v3.BmobObject;

import java.util.Date;
import java.util.List;

public class PlayerProgress extends BmobObject {
    /**
     * All text fields stay null until they are set; nothing here substitutes empty strings.
     */
    private String nickname,region,description,subtitle, note;
    private String accessCode;
    /**
     * Numeric fields read 0 until they are set.
     */
    private int score;
    private int rating;
    /**
     * These are raw Lists, so the element type is unchecked: the setters accept any list, and
     * callers must cast what they read.
     */
    private List entries, items;
    private int rank, count, level;
    private Date savedAt;
    private boolean unlocked;

    public int getLevel() {
        return level;
    }

    public String getNickname() {
        return nickname;
    }

    public Date getSavedAt() {
        return savedAt;
    }

    public List getItems() {
        return items;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSavedAt(Date savedAt) {
        this.savedAt = savedAt;
    }

    public void setEntries(List entries) {
        this.entries = entries;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public int getRank() {
        return rank;
    }

    public String getRegion() {
        return region;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getCount() {
        return count;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public int getRating() {
        return rating;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getDescription() {
        return description;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getScore() {
        return score;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    /**
     * The accessors for accessCode are named getCode and setCode, not after the field.
     */
    public String getCode() {
        return accessCode;
    }

    public void setCode(String code) {
        this.accessCode = code;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getNote() {
        return note;
    }

    public List getEntries() {
        return entries;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
