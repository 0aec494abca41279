/*
 * A mutable bean filled through setters and read through getters whose names differ from the
 * setters, so getName reads what setSummary wrote and getDescription reads what setDetail wrote.
 */
package com.valledor;

/**
 * One permission the game asks for, as the explanation list shows it: a title, the permission's name
 * (summary), what it is used for (detail), an icon, and whether the game needs it to run.
 */
public class ScopedItem {
    private String title;
    private String summary;
    private String detail;
    /**
     * Kept as a plain int and returned unchanged by getIconResId; nothing here checks it.
     */
    private int icon;
    private boolean required;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDescription() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getIconResId() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}
