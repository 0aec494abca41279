/*
 * A cloud row object whose numeric fields are boxed. The int getters turn null into 0, while stime
 * and etime are handed out as Long and may be null. The int fields' setters take primitives, so
 * once set through this class those fields are never null again.
 */
package com.dalrodex.jianrpg2.activity;

import cn.bmob.v3.BmobObject;

/**
 * A row of the cloud table userguaji2023: one device's idle fight ("guaji"). guajizhong is its state
 * (1 new, 100 fighting the monster guaijiid, 2 settled, 6 left), stime/etime the server time (seconds)
 * it began and was last seen, num the experience settled so far. Unset fields stay null, so that an
 * update leaves them as they are in the cloud.
 */
public class userguaji2023 extends BmobObject {
    private String Userid;
    private String username;
    /**
     * Unset Integer fields read as 0 through their getters, so a caller cannot tell unset from a
     * real 0.
     */
    private Integer userexp;
    private String guaijiid;
    private Integer guajizhong;
    /**
     * stime and etime stay Long in both getter and setter, so a caller can set them to null and
     * must check for null when reading.
     */
    private Long stime;
    private Long etime;
    private Integer num;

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

    public int getuserexp() {
        return userexp == null ? 0 : userexp;
    }

    public void setuserexp(int userexp) {
        this.userexp = userexp;
    }

    public String getguaijiid() {
        return guaijiid;
    }

    public void setguaijiid(String guaijiid) {
        this.guaijiid = guaijiid;
    }

    public int getguajizhong() {
        return guajizhong == null ? 0 : guajizhong;
    }

    public void setguajizhong(int guajizhong) {
        this.guajizhong = guajizhong;
    }

    public Long getstime() {
        return stime;
    }

    public void setstime(Long stime) {
        this.stime = stime;
    }

    public Long getetime() {
        return etime;
    }

    public void setetime(Long etime) {
        this.etime = etime;
    }

    public int getnum() {
        return num == null ? 0 : num;
    }

    public void setnum(int num) {
        this.num = num;
    }
}
