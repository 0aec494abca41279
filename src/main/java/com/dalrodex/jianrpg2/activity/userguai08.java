/*
 * A cloud row object with three fields and their accessors.
 */
package com.dalrodex.jianrpg2.activity;

import cn.bmob.v3.BmobObject;

/**
 * A row of the cloud table userguai08: a monster the idle fight screen lists. Userid is the monster's id
 * in the game's registry, username the name shown, userjinbi the gold a minute of fighting it costs per
 * point of experience (times ten).
 */
public class userguai08 extends BmobObject {
    private String Userid;
    private String username;
    /**
     * Boxed so that an unset value stays null; getuserjinbi reports 0 for it, and setuserjinbi
     * stores the given int boxed.
     */
    private Integer userjinbi;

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

    public int getuserjinbi() {
        return userjinbi == null ? 0 : userjinbi;
    }

    public void setuserjinbi(int userjinbi) {
        this.userjinbi = userjinbi;
    }
}
