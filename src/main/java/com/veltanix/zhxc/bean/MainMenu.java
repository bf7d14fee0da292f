/*
 * Holds one menu entry's data as plain private fields, each reached through a matching getter and
 * setter with no checks or conversion. It extends the BaseObject in this package and carries a
 * name, area code, icon and image addresses, a jump target and jump type, a description and other
 * text values.
 */
package com.veltanix.zhxc.bean;

public class MainMenu extends BaseObject {
    private String bh;
    private String areaCode;
    private String name;
    private String iconUrl;
    /**
     * This is a boxed Integer, so it stays null when unset, and callers that unbox it must check
     * for null first.
     */
    private Integer iconNumber;
    private String jumpUrl;
    private String imgUrl;
    private String description;
    private String basic;
    private String canUse;
    /**
     * This is a primitive int, so an unset sequence reads as 0 rather than null.
     */
    private int imgSequence;
    private String type;
    private String jumpType;

    public void setBh(String bh) {
        this.bh = bh;
    }

    public String getBh() {
        return bh;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconNumber(Integer iconNumber) {
        this.iconNumber = iconNumber;
    }

    /**
     * May return null, since the field is a boxed Integer with no default.
     */
    public Integer getIconNumber() {
        return iconNumber;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setBasic(String basic) {
        this.basic = basic;
    }

    public String getBasic() {
        return basic;
    }

    public void setCanUse(String canUse) {
        this.canUse = canUse;
    }

    public String getCanUse() {
        return canUse;
    }

    public void setImgSequence(int imgSequence) {
        this.imgSequence = imgSequence;
    }

    public int getImgSequence() {
        return imgSequence;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setJumpType(String jumpType) {
        this.jumpType = jumpType;
    }

    public String getJumpType() {
        return jumpType;
    }
}
