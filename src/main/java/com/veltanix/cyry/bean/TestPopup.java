/*
 * Pairs a String index with an answered flag; until set, they read as null and false.
 */
package com.veltanix.cyry.bean;

public class TestPopup {
    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public boolean isAnswered() {
        return isAnswered;
    }

    public void setAnswered(boolean answered) {
        isAnswered = answered;
    }

    private String index;
    private boolean isAnswered;
}
