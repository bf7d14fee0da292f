/*
 * A Question plus the number of times it was answered wrong.
 */
package com.veltanix.remotelearning.bean;

/**
 * 错题
 */
public class WrongQue extends Question {
    private String wrongtimes; // 答错次数

    public String getWrongtimes() {
        return wrongtimes;
    }
}
