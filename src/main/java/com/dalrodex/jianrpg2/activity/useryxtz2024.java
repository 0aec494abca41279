/*
 * Keeps one cloud row in boxed, nullable fields that BmobObject stores. Every getter turns a null
 * into a neutral value: "" for text, 0 for numbers, false for the flag, or a new empty list for
 * the two lists. Callers therefore never need to test for null. Every setter takes a primitive or
 * a reference and stores it as given, so a number or flag that has been set can no longer be null.
 * Instances share no state, and the calls may come in any order.
 */
package com.dalrodex.jianrpg2.activity;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobObject;

/**
 * A row of the cloud table useryxtz2024: one device's hero on the 江湖 ranking. Userid is the device id,
 * username the hero, keyzhanli the power the list is sorted by, zno the rank tier, zuerdes and usershili
 * its texts, keyshuxing/keyjineng the uploaded stats, hun* the weapon (kind, title, amount, quality),
 * qita the check value, nandu a mark kept from the cloud, isplay a row taken off the list. Unset fields
 * stay null, so that an update leaves them as they are in the cloud; a column a row never got reads as
 * "", 0, false or an empty list (rows of the older 江湖 screen have no hun* columns).
 */
public class useryxtz2024 extends BmobObject {
    /**
     * Only this field is capitalised; its accessors are getUserid/setUserid, while every other
     * pair uses a lower-case name such as getusername.
     */
    private String Userid;
    private String username;
    private String zuerdes;
    private String usershili;
    private Integer keyzhanli;
    /**
     * A raw List: its element type is not checked here, and getkeyshuxing hands back whatever list
     * was stored or loaded.
     */
    private List keyshuxing;
    private List keyjineng;
    private String qita;
    private Integer nandu;
    private Integer zno;
    private Boolean isplay;
    private String hunid;
    private String hunname;
    private Integer hunyear;
    private Integer hunmin;
    private String ming;

    public String getUserid() {
        return Userid == null ? "" : Userid;
    }

    public void setUserid(String userid) {
        Userid = userid;
    }

    public String getusername() {
        return username == null ? "" : username;
    }

    public void setusername(String username) {
        this.username = username;
    }

    public String getzuerdes() {
        return zuerdes == null ? "" : zuerdes;
    }

    public void setzuerdes(String zuerdes) {
        this.zuerdes = zuerdes;
    }

    public String getusershili() {
        return usershili == null ? "" : usershili;
    }

    public void setusershili(String usershili) {
        this.usershili = usershili;
    }

    /**
     * A row that was loaded without a keyzhanli value reads 0 here, so it sorts as if it had zero
     * power.
     */
    public int getkeyzhanli() {
        return keyzhanli == null ? 0 : keyzhanli;
    }

    /**
     * After this call the field is a non-null Integer, so the value 0 is held as 0 rather than
     * left unset.
     */
    public void setkeyzhanli(int keyzhanli) {
        this.keyzhanli = keyzhanli;
    }

    public List getkeyshuxing() {
        // A null list gives a new ArrayList on every call, so items added to that result are not
        // kept in the row; only setkeyshuxing stores a list.
        return keyshuxing == null ? new ArrayList() : keyshuxing;
    }

    public void setkeyshuxing(List keyshuxing) {
        this.keyshuxing = keyshuxing;
    }

    public List getkeyjineng() {
        // Works like getkeyshuxing: while the field is null, each call returns a separate empty
        // list.
        return keyjineng == null ? new ArrayList() : keyjineng;
    }

    public void setkeyjineng(List keyjineng) {
        this.keyjineng = keyjineng;
    }

    public String getqita() {
        return qita == null ? "" : qita;
    }

    public void setqita(String qita) {
        this.qita = qita;
    }

    public int getnandu() {
        return nandu == null ? 0 : nandu;
    }

    public void setnandu(int nandu) {
        this.nandu = nandu;
    }

    public int getzno() {
        return zno == null ? 0 : zno;
    }

    public void setzno(int zno) {
        this.zno = zno;
    }

    public boolean getisplay() {
        // Null and Boolean.FALSE both read as false, so only an explicit true makes this return
        // true.
        return isplay != null && isplay;
    }

    public void setisplay(boolean isplay) {
        this.isplay = isplay;
    }

    public String gethunid() {
        return hunid == null ? "" : hunid;
    }

    public void sethunid(String hunid) {
        this.hunid = hunid;
    }

    public String gethunname() {
        return hunname == null ? "" : hunname;
    }

    public void sethunname(String hunname) {
        this.hunname = hunname;
    }

    public int gethunyear() {
        return hunyear == null ? 0 : hunyear;
    }

    public void sethunyear(int hunyear) {
        this.hunyear = hunyear;
    }

    public int gethunmin() {
        return hunmin == null ? 0 : hunmin;
    }

    public void sethunmin(int hunmin) {
        this.hunmin = hunmin;
    }

    public String getming() {
        return ming == null ? "" : ming;
    }

    public void setming(String ming) {
        this.ming = ming;
    }
}
