/*
 * Exercise item with a title, an optional picture, options, correct picks, an explanation and a
 * type code. It is Serializable, so instances can go through Java serialization streams.
 */
package com.veltanix.remotelearning.bean;

import java.io.Serializable;

/**
 * 习题
 */
public class Question extends PageObject implements Serializable {
    private String questionBh; // 习题编号
    private String questionTitle; // 题目
    private String questionPic; // 题目图片地址
    /**
     * Options are split on commas, so "A,B,C,D" gives four options.
     */
    private String answerInfo; // 选项，逗号分隔
    /**
     * Picks are 1-based positions into answerInfo; "1,3" marks the first and third options, as in
     * a multiple-choice question.
     */
    private String answerPick; // 正确选项序号（1-4），逗号分隔
    private String answerDescribe; // 答案解析
    private String type; // 1单选 2判断 3多选

    public String getQuestionBh() {
        return questionBh;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public String getQuestionPic() {
        return questionPic;
    }

    public String getAnswerInfo() {
        return answerInfo;
    }

    public String getAnswerPick() {
        return answerPick;
    }

    public String getAnswerDescribe() {
        return answerDescribe;
    }

    public String getType() {
        return type;
    }
}
