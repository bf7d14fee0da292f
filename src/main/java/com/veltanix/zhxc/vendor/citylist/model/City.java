/*
 * Holds a city's display name and its pinyin as read from the city table.
 */
package com.veltanix.zhxc.vendor.citylist.model;

/**
 * 城市：名称和拼音
 */
public class City {
    private String name;
    private String pinyin;

    public City(String name, String pinyin) {
        this.name = name;
        this.pinyin = pinyin;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }
}
