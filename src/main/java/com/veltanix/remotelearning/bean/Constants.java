/*
 * Keys for stored remote-learning values such as the current subject and the avatar, plus a player
 * key string.
 */
package com.veltanix.remotelearning.bean;

/**
 * 远程学习常量
 */
public class Constants {
    public static final String SP_KEY_REMOTE_SUBJECT = "SP_KEY_REMOTE_SUBJECT"; // 当前科目
    public static final String SP_KEY_ORIGIN_AVATAR = "SP_KEY_ORIGIN_AVATAR"; // 头像base64
    public static final String NEU_PLAYER_API_KEY = "neutv-player-key"; // 播放器key
}
