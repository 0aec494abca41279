/*
 * Holds one coin-account row in boxed fields. Its int getters read a missing number as 0, and
 * getisplay reads a missing flag as false. getUserid and getzusertypej return the raw field, which
 * may be null. username has a setter but no getter, and zusertypej has a getter but no setter, so
 * this class can write the name but can only read the check string.
 */
package com.dalrodex.jianrpg2.activity;

import cn.bmob.v3.BmobObject;

/**
 * A row of the cloud table userzhan102023: one device's "shusanbi" coin account, which the shusan screen
 * spends. shusanbi is the balance, zusertype how many purchases were made, qita and zusertypej the values
 * the screen checks before it unlocks, isplay marks an account that is shut. Unset fields stay null, so
 * that an update leaves them as they are in the cloud.
 */
public class userzhan102023 extends BmobObject {
    private String Userid;
    private String username;
    private Integer shusanbi;
    private Integer zusertype;
    private Integer qita;
    private Boolean isplay;
    private String zusertypej;

    public String getUserid() {
        // Returns null rather than "" when Userid was never set or loaded.
        return Userid;
    }

    public void setUserid(String userid) {
        Userid = userid;
    }

    public void setusername(String username) {
        this.username = username;
    }

    public int getshusanbi() {
        // The balance reads 0 both when the column holds 0 and when it was never filled, so
        // callers cannot tell those two cases apart.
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

    public int getqita() {
        return qita == null ? 0 : qita;
    }

    public void setqita(int qita) {
        this.qita = qita;
    }

    public boolean getisplay() {
        return isplay != null && isplay;
    }

    public void setisplay(boolean isplay) {
        this.isplay = isplay;
    }

    public String getzusertypej() {
        // May be null, so a caller comparing it with another string should call equals on the
        // non-null side.
        return zusertypej;
    }
}
