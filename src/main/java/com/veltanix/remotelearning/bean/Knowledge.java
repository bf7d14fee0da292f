/*
 * A chapter (knowledge point) with its number, name and answer accuracy.
 */
package com.veltanix.remotelearning.bean;

/**
 * 知识点（章节）
 */
public class Knowledge {
    private String chapterbh; // 章节编号
    private String chaptername; // 章节名称
    /**
     * A fraction from 0 to 1, so 0.85 means 85 percent correct.
     */
    private float accuracy; // 正确率 0-1

    public String getChapterbh() {
        return chapterbh;
    }

    public String getChaptername() {
        return chaptername;
    }

    public float getAccuracy() {
        return accuracy;
    }
}
