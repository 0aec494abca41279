/*
 * Stores a title, name, description and enabled flag as a Bmob SDK record, with plain getters and
 * setters and no checks.
 */
package com.valledor;

import cn.bmob.v3.BmobObject;

public class GameRecord extends BmobObject {
    private String title;
    private String name;
    private String description;
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public boolean isEnabled() {
        return enabled;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    /**
     * This field is declared after its accessors but behaves like the others, reading false until
     * it is set.
     */
    private boolean enabled;
}
