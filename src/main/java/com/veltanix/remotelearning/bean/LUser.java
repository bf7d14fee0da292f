/*
 * Stores the login token and student ID together as one JSON string under the key "LUser" through
 * SPManager. setLUser with null deletes that entry, and getLUser parses it back.
 */
package com.veltanix.remotelearning.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.veltanix.remotelearning.manager.SPManager;

/**
 * 远程学习登录用户（token）
 */
public class LUser {
    private String accessToken = ""; // token
    private String studentId = ""; // 学员编号

    public static void setLUser(Context context, LUser user) {
        if (user == null) {
            SPManager.remove(context, "LUser");
        } else {
            SPManager.put(context, "LUser", new Gson().toJson(user));
        }
    }

    public static LUser getLUser(Context context) {
        // When nothing is stored, Gson gets an empty string and returns null, so callers receive a
        // blank LUser instead of null.
        LUser user = new Gson().fromJson(SPManager.getString(context, "LUser", ""), LUser.class);
        return user == null ? new LUser() : user;
    }

    public String getAccessToken() {
        // If the stored JSON holds an explicit null, the field is null, and the getter returns an
        // empty string instead.
        return accessToken == null ? "" : accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getStudentId() {
        return studentId == null ? "" : studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }
}
