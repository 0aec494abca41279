/*
 * User record that extends BmobUser with profile values: age, bio, tags, weight, height, avatar
 * file, nickname, level, rank, score and location. Every setter returns this, so calls can be
 * chained, as in new UserProfile().setAge(20).setNickname(name).
 */
package com.valledor;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.datatype.BmobGeoPoint;

import java.util.List;

public class UserProfile extends BmobUser {
    /**
     * The number fields are boxed Integer values, so an unset value stays null and can be told
     * apart from zero. Getters give null until the matching setter has been called.
     */
    private Integer age;
    private String bio;
    private List<String> tags;
    public Integer getAge() {
        return age;
    }
    public UserProfile setAge(Integer age) {
        this.age = age;
        return this;
    }
    public String getBio() {
        return bio;
    }
    public UserProfile setBio(String bio) {
        this.bio = bio;
        return this;
    }
    /**
     * The list is stored and returned as it is given, so changes made through either reference
     * show up in the profile.
     */
    public List<String> getTags() {
        return tags;
    }
    public UserProfile setTags(List<String> tags) {
        this.tags = tags;
        return this;
    }
    private Integer weight;
    private Integer height;
    /**
     * Holds a BmobFile reference for the avatar picture, and stays null until setAvatar is called.
     */
    private BmobFile avatar;
    public UserProfile setHeight(Integer height){
        this.height=height;
        return this;
    }
    public Integer getHeight(){
        return this.height;
    }

    public UserProfile setWeight(Integer weight){

        this.weight = weight;
        return this;
    }
    public Integer getWeight(){
        return this.weight;
    }
    public UserProfile setAvatar(BmobFile avatar){
        this.avatar = avatar;
        return this;
    }
    public BmobFile getAvatar(){
        return this.avatar;
    }

    private String nickname;
    public UserProfile setNickname(String nickname){
        this.nickname = nickname;
        return this;
    }
    public String getNickname(){
        return this.nickname;
    }

    private Integer level;
    public Integer getLevel() {
        return level;
    }
    public UserProfile setLevel(Integer level) {
        this.level = level;
        return this;
    }

    private Integer rank;
    public Integer getRank() {
        return rank;
    }
    public UserProfile setRank(Integer rank) {
        this.rank = rank;
        return this;
    }
    private Integer score;
    public Integer getScore() {
        return score;
    }
    public UserProfile setScore(Integer score) {
        this.score = score;
        return this;
    }
    /** 位置 */
    private BmobGeoPoint location;
    /**
     * The location is a BmobGeoPoint, and it is null when no position has been set.
     */
    public BmobGeoPoint getLocation() {
        return location;
    }
    public UserProfile setLocation(BmobGeoPoint location) {
        this.location = location;
        return this;
    }
}
