/*
 * Holds one score row. Its numeric getters read a missing value as 0, and getisplay reads a
 * missing flag as false. getUserid, getusername and getwuping pass null through unchanged, so a
 * caller comparing wuping with a device id must allow for null. The numeric setters take
 * primitives, so once a number has been set it cannot be returned to null through this class.
 */
package com.dalrodex.jianrpg2.activity;

import cn.bmob.v3.BmobObject;

/**
 * A row of the cloud table userzhan2023: one device's score record, which the Paihang screen registers
 * and ranks. userscore and expnum are the scores, shusanbi and zusertype the coin balance and purchase
 * count copied along, wuping the value checked against the device id, isplay marks a record that is shut.
 * Unset fields stay null, so that an update leaves them as they are in the cloud.
 */
public class userzhan2023 extends BmobObject {
    private String Userid;
    private String username;
    private Integer userscore;
    private Integer expnum;
    private Integer shusanbi;
    private Integer zusertype;
    private Boolean isplay;
    private String wuping;

    public String getUserid() {
        return Userid;
    }

    public void setUserid(String userid) {
        Userid = userid;
    }

    public String getusername() {
        return username;
    }

    public void setusername(String username) {
        this.username = username;
    }

    public int getuserscore() {
        // For example, a row loaded without userscore reads 0 here and ranks like a zero score.
        return userscore == null ? 0 : userscore;
    }

    public void setuserscore(int userscore) {
        this.userscore = userscore;
    }

    public int getexpnum() {
        return expnum == null ? 0 : expnum;
    }

    public void setexpnum(int expnum) {
        this.expnum = expnum;
    }

    public int getshusanbi() {
        return shusanbi == null ? 0 : shusanbi;
    }

    public void setshusanbi(int shusanbi) {
        this.shusanbi = shusanbi;
    }

    public int getzusertype() {
        return zusertype == null ? 0 : zusertype;
    }

    public void setzusertype(int zusertype) {
        this.zusertype = zusertype;
    }

    public boolean getisplay() {
        return isplay != null && isplay;
    }

    public void setisplay(boolean isplay) {
        this.isplay = isplay;
    }

    public String getwuping() {
        // Returns the field as stored, with no default; null means the value was never written or
        // loaded.
        return wuping;
    }

    public void setwuping(String wuping) {
        this.wuping = wuping;
    }
}
