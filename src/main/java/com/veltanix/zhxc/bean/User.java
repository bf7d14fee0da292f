/*
 * Keeps the signed-in user's profile as one JSON string in shared preferences under the key
 * "User", written with Gson through SPUtil. setUser serialises a whole User, and getUser restores
 * it and never returns null, falling back to an empty User. Each update method reads the stored
 * user, changes one field and writes the whole object back, so it relies on getUser and setUser
 * using the same key.
 */
package com.veltanix.zhxc.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.xuyang.devtools.util.SPUtil;

/**
 * Extends the common library's BaseObject, not the BaseObject in this package that MainMenu uses.
 */
public class User extends com.lannonor.common.base.BaseObject {
    private String recordBh; // 外键
    private String loginName; // 登录名
    private String nickName; // 用户名
    private String phone; // 手机号
    private String photo; // 头像地址
    private String areacode; // 区划
    private String personName; // 姓名
    private String personNum; // 证件号

    /**
     * Overwrites the whole stored record, and fields left null in the given user are dropped,
     * since Gson omits nulls by default.
     */
    public static void setUser(Context context, User user) {
        Gson gson = new Gson();
        String user_info = gson.toJson(user);
        SPUtil.put(context, "User", user_info);
    }

    public static User getUser(Context context) {
        Gson gson = new Gson();
        // A null default tells a missing key apart from a stored value, so a first run gets a
        // fresh empty User.
        if (SPUtil.getString(context, "User", null) == null) {
            return new User();
        } else {
            String user_info_str = SPUtil.getString(context, "User", "");
            User user = gson.fromJson(user_info_str, User.class);
            // Gson returns null for empty input, hence the fallback to a new User.
            return user == null ? new User() : user;
        }
    }

    /**
     * Read, change one field, write back, so the other fields keep their stored values.
     */
    public static void updateRecordBh(Context context, String recordBh) {
        User user = getUser(context);
        user.setRecordBh(recordBh);
        setUser(context, user);
    }

    public static void updateLoginName(Context context, String loginName) {
        User user = getUser(context);
        user.setLoginName(loginName);
        setUser(context, user);
    }

    public static void updateNickName(Context context, String nickName) {
        User user = getUser(context);
        user.setNickName(nickName);
        setUser(context, user);
    }

    public static void updatePhone(Context context, String phone) {
        User user = getUser(context);
        user.setPhone(phone);
        setUser(context, user);
    }

    public static void updatePhoto(Context context, String photo) {
        User user = getUser(context);
        user.setPhoto(photo);
        setUser(context, user);
    }

    public static void updateAreaCode(Context context, String areaCode) {
        User user = getUser(context);
        user.setAreacode(areaCode);
        setUser(context, user);
    }

    public static void updatePersonName(Context context, String personName) {
        User user = getUser(context);
        user.setPersonName(personName);
        setUser(context, user);
    }

    public static void updatePersonNum(Context context, String personNum) {
        User user = getUser(context);
        user.setPersonNum(personNum);
        setUser(context, user);
    }

    public String getRecordBh() {
        return recordBh;
    }

    public void setRecordBh(String recordBh) {
        this.recordBh = recordBh;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getAreacode() {
        return areacode;
    }

    public void setAreacode(String areacode) {
        this.areacode = areacode;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPersonNum() {
        return personNum;
    }

    public void setPersonNum(String personNum) {
        this.personNum = personNum;
    }
}
