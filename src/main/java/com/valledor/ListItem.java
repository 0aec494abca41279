/*
 * Record stored through the Bmob backend through its BmobObject superclass, holding an item ID, a
 * name, a quantity, a price and an on/off flag, each with a getter and setter. Score and blocked
 * are second names for quantity and enabled, not separate fields.
 */
package com.valledor;

import cn.bmob.v3.BmobObject;

public class ListItem extends BmobObject{
    private String itemId;   //商品id
    private String itemName; //商品名称
    private int quantity;      //数量
    private int price;      //价格
    private boolean enabled; //商品开关

    public int getQuantity() {
        return quantity;
    }

    public String getItemId() {
        return itemId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getPrice() {
        return price;
    }

    public String getItemName() {
        return itemName;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    // The ranking screens call the quantity column the score and the switch the blocked flag.
    public int getScore() { return quantity; }
    /**
     * Writes the same field as setQuantity, so a score change is also read back by getQuantity,
     * and setBlocked likewise overwrites enabled.
     */
    public void setScore(int score) { this.quantity = score; }
    public boolean isBlocked() { return enabled; }
    public void setBlocked(boolean blocked) { this.enabled = blocked; }
}
